package com.quatetro.openhr.beans;

import com.quatetro.datasource.DataNodeAdapter;
import com.quatetro.dbnav.TNavDataNode;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.DataNodeEvent;
import com.quatetro.openhr.event.IHRDataSourceEvent;
import com.quatetro.openhr.impl.HRDataSourceEventImpl;
import com.quatetro.util.TVariantArray;

import java.util.Vector;

/**
 * Cette classe stocke et gere la liste des evenements intervenus sur un <code>HRDataSource</code>.
 * Ces evenements correspondent a des modifications de donnees (insertion, suppression, modification).
 * De plus elle maintient des points de sauvegarde partielle,
 * i.e. annulation de toutes les modifications correspondant au point de sauvegarde.
 * Elle etend <code>DataNodeAdapter</code> pour recuperer les actions de mise a
 * jour realisees sur les noeuds d'une <code>HRDataSource</code>.
 */
class Log extends DataNodeAdapter
{
	private static final com.quatetro.logging.Log logger = OPHRCLogger.main;
    /**
     * Classe interne pour stocker chaque evenement dans le log.
     */
    private final class LogEvent
    {
    	/**
    	 * Le point de sauvegarde correspondant.
    	 */
    	private int savePoint = 0;
    	/**
    	 * L'evenement stocke.
    	 */
    	private IHRDataSourceEvent event;

        /**
         * Constructeur.
         * @param _savePoint le point de sauvegarde de cet evenement.
         * @param _event evenement a stocker.
         */
        public LogEvent(int _savePoint, IHRDataSourceEvent _event)
        {
        	event = _event;
        	savePoint = _savePoint;
        }
    }

    /**
     * La liste des evenements (<code>LogEvent</code>) stockes.
     */
    private Vector<LogEvent> events = new Vector<LogEvent>();
    /**
     * Le point de sauvegarde courant.
     * Cet entier est incremente par la methode createSavePoint.
     */
    private int currentSavePoint = 0;
    /**
     * Dernier point de sauvegarde actif.
     * Meme chose que currentSavePoint sauf lorsque l'utilisateur fait au moins un undo.
     * Permet le redo.
     */
    private int maxSavePoint = 0;
    /**
     * L'index du dernier element de <code>events</code> correspondant a une modification.
     */
    private int currentIndex = -1;

    /**
     * Constructeur par defaut.
     * Pas d'argument. Pas d'action.
     */
    public Log()
    {
    }

    /**
     * Ajoute un evenement au log. Le cas echeant, ecrase les evenements precedents en conflit.
     * @param event
     */
    public void addEvent(IHRDataSourceEvent event)
    {
    	currentIndex++;
    	events.insertElementAt(new LogEvent(currentSavePoint, event), currentIndex);
    	resolveConflict(true);
    }

    /**
     * Supprime tous les evenementa du log correspondant a l'etat <i>undone</i> (cf. redo).
     *
     */
    public void clearNextSavePoints(HRDataSource dataSource)
    {
    	// Everything after the current index is a redone-able event; dropping it makes the current
    	// point the new latest save point.
    	int lowerBound = currentIndex;
    	currentIndex = events.size()-1;
    	// Walks backwards from the end so removals never shift indexes still to be visited.
    	while(currentIndex>=0 && currentIndex>lowerBound)
    	{
    		events.removeElementAt(currentIndex--);
    	}
    	maxSavePoint = currentSavePoint;
    }

    /**
     * Annule les modifications correspondant au point de sauvegarde courant
     * et supprime du log les evenements correspondants.
     */
    public void clearSavePoint(HRDataSource dataSource)
    {
    	// The undo calls below move currentIndex down; it is restored so the same events can then
    	// be removed from the log.
    	int backup = currentIndex;
    	boolean firstSavePoint = false;
    	// Save point 1 has its own undo, and with it every event still at or below the current
    	// index is removed, whatever its save point.
    	if(currentSavePoint == 1)
    	{
    		firstSavePoint = true;
    		if(!undoFirstSavePoint(dataSource)) return;
    	} 
    	else if(currentSavePoint > 1)
    		if(!undoSavePoint(dataSource)) return;
    	currentIndex = backup;
    	int savePoint = 0;
    	if(currentIndex>-1)	
    		savePoint = events.elementAt(currentIndex).savePoint;    	
    	// After undoSavePoint, currentSavePoint has already dropped by one, so the events to
    	// remove carry currentSavePoint + 1.
    	while(currentIndex>-1 && (savePoint==currentSavePoint + 1 || firstSavePoint)){
			// Conflicts are resolved before each removal, with inserting false, while currentIndex
			// still points at the event being removed.
			resolveConflict(false);			
			events.removeElementAt(currentIndex--);
			if(currentIndex>-1)	
				savePoint = events.elementAt(currentIndex).savePoint;    	
		}
		// Undoing the save point decremented it; incrementing here returns to the same number, now
		// with its events gone.
		if(!firstSavePoint)
			currentSavePoint++;
    }    
    
    /**
     * retourne l'index du savepoint courant
     * @return currentSavePoint
     */
        
    public int getCurrentSavePoint(){
    	return currentSavePoint;	
    }
    
    public int getLastestSavePoint(){
    	return maxSavePoint;	
    }
    
    /**
     * teste s'il existe un redo a faire au niveau evenement
     */
    public boolean isRedoAvailable(){
    	// A redo exists only if an event follows the current index and belongs to the current save
    	// point; for example index 2 in a log of 4 events checks the event at index 3.
    	if(currentIndex <= events.size()-2){
    		int savePoint = events.elementAt(currentIndex+1).savePoint;
    		if(savePoint == currentSavePoint)
    			return true;
    	}
    	return false;	
    }

    /**
     * teste s'il existe un redo a faire au niveau savepoint
     */
    public boolean isRedoSavePointAvailable(){
    	// Save point 1 is excluded; redoSavePoint replays it separately.
    	return (maxSavePoint > 1 && currentSavePoint < maxSavePoint);	
    }
    
    /**
     * teste s'il existe un undo a faire au niveau evenement
     */
    public boolean isUndoAvailable(){
    	if(currentIndex >= 0){
    		int savePoint = events.elementAt(currentIndex).savePoint;
    		if(savePoint == currentSavePoint)
    			return true;
    	}	
    	return false;	
    }

    /**
     * teste s'il existe un undo a faire au niveau savepoint
     */
    public boolean isUndoSavePointAvailable(){
    	// Undo by save point needs at least one event at or below the current index that belongs
    	// to the current save point.
    	if(maxSavePoint > 1 && currentSavePoint>0 && currentIndex >= 0)
    	{
    		int savePoint = events.elementAt(currentIndex).savePoint;
    		if(savePoint == currentSavePoint)
    			return true;
    	}	
    	return false;	
    }

    /**
     * Incremente le point de sauvegarde courant, s'il est egal au dernier point de sauvegarde.
     */
    public void createSavePoint()
    { 
    	// While events are undone (current below latest), no new save point is opened, so they
    	// keep the number they were logged with.
    	if(currentSavePoint == maxSavePoint) 
    	{
	        currentSavePoint++;
	        maxSavePoint++;
    	}  
    }

    /**
     * Surcharge de la methode <code>onCursorDeleteRecord</code> de la classe <code>DataNodeAdapter</code>.
     * Ajoute l'evenement de type <code>DataSourceEvent</code> au log.
     * @param e evenement DataNodeEvent a ajouter au log.
     */
    @Override
    public void onCursorDeleteRecord(DataNodeEvent e)
    {
    	HRDataSourceEventImpl event = new HRDataSourceEventImpl();
		TNavDataNode node = (TNavDataNode)e.getDataNode();
		// Changes on node "00" are not logged.
		if (!node.getName().equals("00"))
		{
			event.setNudoss(((TNavDataNode)node.getDataSource().getDataNode()).getUserData());
			event.setNodeName(node.getName());	
			if (e.getValues()!=null)
			{
				event.setInitialValues(e.getValues());
				// suppression d'un enregistrement
				event.setType(IHRDataSourceEvent.TYPE_DELETE);
				// The variant holds four addresses in this order: nulign, current record, record
				// address, insert record address.
				Integer[] addresses = (Integer[])e.getVariant().getObject();
				//addresses={nulign, courant_rec, record_addr, insert_record_addr}
				event.setNulign(addresses[0].intValue());
				event.setCurrentRecord(addresses[1].intValue());
				event.setRecordAddr(addresses[2].intValue());
				event.setInsertRecordAddr(addresses[3].intValue());
			}
			else
			{
				// suppression de tous les enregistrements
				event.setType(IHRDataSourceEvent.TYPE_MASK);
				// With no values the event deletes every record of the line, so only the nulign is
				// needed.
				int nulign = e.getVariant().getInteger();
				event.setNulign(nulign);
			}
			addEvent(event);
		}
    }

    /**
     * Surcharge de la methode <code>onCursorInsertRecord</code> de la classe <code>DataNodeAdapter</code>.
     * Ajoute l'evenement de type <code>DataSourceEvent</code> au log.
     * @param e evenement DataNodeEvent a ajouter au log.
     */
    @Override
    public void onCursorInsertRecord(DataNodeEvent e)
    {
		TNavDataNode node = (TNavDataNode)e.getDataNode();
		if (!node.getName().equals("00"))
		{
			HRDataSourceEventImpl event = new HRDataSourceEventImpl();
			event.setNudoss(((TNavDataNode)node.getDataSource().getDataNode()).getUserData());
			event.setNodeName(node.getName());
			event.setNulign(node.getUserData());
			// Final values are read from the cursor; if reading fails the error is logged and the
			// event keeps an empty array.
			TVariantArray variant = new TVariantArray(node.getColumnCount());
			try 
			{
				node.getNavCursor().getValues(variant);
			} 
			catch (Exception e1) 
			{
				logger.error("3035", e1);				
			}
			event.setFinalValues(variant);
			// For an insert the variant holds two addresses: current record, then record address.
			Integer[] addresses = (Integer[])e.getVariant().getObject();
			event.setCurrentRecord(addresses[0].intValue());
			event.setRecordAddr(addresses[1].intValue());
			// insertion d'un enregistrement
			event.setType(IHRDataSourceEvent.TYPE_INSERT);
			addEvent(event);
		}
    }

    /**
     * Surcharge de la methode <code>onCursorModifyRecord</code> de la classe <code>DataNodeAdapter</code>.
     * Ajoute l'evenement de type <code>DataSourceEvent</code> au log.
     * @param e evenement DataNodeEvent a ajouter au log.
     */
    @Override
    public void onCursorModifyRecord(DataNodeEvent e)
    {
		TNavDataNode node = (TNavDataNode)e.getDataNode();
		HRDataSourceEventImpl event = new HRDataSourceEventImpl();
		event.setNudoss(((TNavDataNode)node.getDataSource().getDataNode()).getUserData());
		event.setNodeName(node.getName());
		event.setNulign(node.getUserData());
		int currentRecord = e.getVariant().getInteger();
		Object[] values = node.getLastHistoryValues();
		// Without history values the initial state cannot be restored, so the modification is not
		// logged.
		if (values!=null)
		{
			// The initial values reuse the node's value array layout, filled with the history
			// values.
			TVariantArray initialValues = node.getValues();
			initialValues.setAsObjects(values);
			event.setInitialValues(initialValues);
		}
		else
		{
			logger.error("3036");			
			return;
		}
		// Final values come from the node after the modification.
		event.setFinalValues(node.getValues());
		event.setCurrentRecord(currentRecord);
		// modification d'un enregistrement
		event.setType(IHRDataSourceEvent.TYPE_MODIFY);
		addEvent(event);
    }  
    
    /**
     * Test si il y a conflit entre deux evenements du log a partir de l'evenement courant (s'il precede),
     * et, le cas echeant, supprime l'evenement lui succedant.
     *
     */
    private void resolveConflict(boolean inserting) 
    {
    	// No event follows the current one, so there is nothing to conflict with.
    	if(currentIndex==events.size()-1) return;
		IHRDataSourceEvent currentEvent = events.elementAt(currentIndex).event;
		for(int i = currentIndex+1; i < events.size(); i++)
		{
		    IHRDataSourceEvent nextEvent = events.elementAt(i).event;
			// Both directions are checked: the later event may remove itself because of the
			// current one, or the current one may remove the later one.
			if(nextEvent.mustBeDeletedIf(currentEvent, inserting) || 
			currentEvent.mustDelete(nextEvent, inserting))
			{
				events.removeElementAt(i);
				// Stepping back keeps the element shifted into slot i from being skipped.
				i--;
			}
		}
    }  
    
    /**
     * Annule l'evenement courant et decremente <code>currentIndex</code>
     * @return <code>true</code> si l'evenement a ete annule correctement.
     * <code>false</code> sinon.
     */
    public boolean undo(HRDataSource dataSource)
    {
    	if(isUndoAvailable()) //on fait le undo dans la source
    	{
	    	IHRDataSourceEvent logEvent = events.elementAt(currentIndex).event;
	    	if(logEvent.undo(dataSource))
			{			
				if(logger.isDebugEnabled())
					logger.debug("Undid change upon data #" + (currentIndex+1));//$NON-NLS-1$ //$NON-NLS-2$
				// The index moves only after a successful undo; on failure the log stays where it
				// was.
				currentIndex--; //mise a jour de l'index courant
				return true;
			}
			else
			{
				logger.error("3038"); //$NON-NLS-1$				
			}	    	
    	}
		return false;
    }    
    
    /**
     * Undo au niveau savepoint
     */
    public boolean undoSavePoint(HRDataSource dataSource)
    {
    	if(currentSavePoint > 1)
    	{
    		int savePoint = 0;
    		if(currentIndex > -1)
    			savePoint = events.elementAt(currentIndex).savePoint;
    		// Undoes events backwards while they belong to the current save point; a failure stops
    		// midway, leaving currentIndex on the event that failed and currentSavePoint
    		// unchanged.
    		while(savePoint == currentSavePoint && currentIndex>=0)
    		{
    	    	IHRDataSourceEvent logEvent = events.elementAt(currentIndex).event;
    	    	if(logEvent.undo(dataSource))
    			{			
    				currentIndex--; //mise a jour de l'index courant
    				if(currentIndex>=0)
    					savePoint = events.elementAt(currentIndex).savePoint;
    			}
    			else
    			{
    				logger.error("3038"); //$NON-NLS-1$
    				return false;
    			}	    	    		
    		}
    		currentSavePoint--;
    		if(logger.isDebugEnabled())
    			logger.debug("Undid save point #" + (currentSavePoint+1));//$NON-NLS-1$
    		return true;
    	}
    	else return false;
    }
    
   /**
     * Execute l'evenement suivant du log.
     * @param dataSource La <code>HRDataSource</code> sur laquelle on execute la requete.
     * @return <code>true</code> si l'evenement a ete execute correctement.
     * <code>false</code> sinon.
     */
    public boolean redo(HRDataSource dataSource)
    {
    	if(isRedoAvailable())
    	{
	    	// The index moves forward first so the event being redone is the one at currentIndex;
	    	// it is stepped back if the redo fails.
	    	currentIndex++; //mise a jour de l'index courant
	    	IHRDataSourceEvent logEvent = events.elementAt(currentIndex).event;
	    	if(logEvent.redo(dataSource))
			{			
				if(logger.isDebugEnabled())
					logger.debug("Redid change upon data #" + (currentIndex+1));//$NON-NLS-1$  //$NON-NLS-2$
				return true;
			}
			else
			{
				logger.error("3037"); //$NON-NLS-1$			
				currentIndex--;
			}
    	}
		return false;
    }
    
    /**
     * Execute les mises a jours de donnees pour le save point courant
     * @param dataSource
     * @return <code>true</code> si tout s'est bien passe.
     * <code>false</code> sinon.
     */
    public boolean redoSavePoint(HRDataSource dataSource)
    {
    	if(currentSavePoint < maxSavePoint)
    	{
	    	// Starts at the first event after the current one; the loop replays every event tagged
	    	// currentSavePoint + 1.
	    	currentIndex++;
	    	int savePoint = 0;
	    	if(currentIndex < events.size())
	    		savePoint = events.elementAt(currentIndex).savePoint;
    		while((savePoint==currentSavePoint+1) && currentIndex<events.size())
    		{
		    	LogEvent event = events.elementAt(currentIndex);
		    	if(event.event.redo(dataSource))
				{			
					currentIndex++; //mise a jour de l'index courant
					if(currentIndex < events.size())
						savePoint = events.elementAt(currentIndex).savePoint;
				}
				else
				{
					logger.error("3037"); //$NON-NLS-1$			
					currentIndex--;
					return false;
				}
    		}
	    	currentSavePoint++;
			// The loop leaves currentIndex one past the last event replayed; this brings it back
			// onto it.
			currentIndex--;
	    	if(logger.isDebugEnabled())
	    		logger.debug("Redid save point #" + (currentSavePoint+1));//$NON-NLS-1$
    		return true;
    	}
    	//si le currentSavePoint = le maxSavePoint = 1
    	//on rejoue tous les evenements du log
    	else if(maxSavePoint == 1 && currentSavePoint==1)
    	{
    	    // mise a jour de la datasource.
    	   if (currentIndex==-1) return true;
    	   // Replays the whole log from the start, since every event belongs to save point 1.
    	   currentIndex = 0;
    	   while(currentIndex < events.size())
    	   {
	    	   	LogEvent event = events.elementAt(currentIndex);
		    	if(event.event.redo(dataSource))
				{			
					currentIndex++; //mise a jour de l'index courant
				}
				else
				{
					logger.error("3037"); //$NON-NLS-1$			
					currentIndex--;
					return false;
				}
    	   }
    	   currentIndex--;
    	   return true;   		
    	}
    	else return false;
    }
    
    /**
     * Execute les mises à jour de donnees pour le save point donne
     * @param dataSource
     * @param _savePoint le niveau du savepoint a valider
     * @return <code>true</code> si tout s'est bien passe.
     * <code>false</code> sinon.
     */
    public boolean redoSavePoint(HRDataSource dataSource, int _savePoint)
    {
    	if(currentSavePoint < _savePoint)
    	{
	    	currentIndex++;
	    	int savePoint = 0;
	    	if(currentIndex < events.size())
	    		savePoint = events.elementAt(currentIndex).savePoint;
    		// Replays every following event tagged at or below the target save point, so several
    		// save points can be redone at once.
    		while(savePoint<=_savePoint && currentIndex<events.size())
    		{
		    	LogEvent event = events.elementAt(currentIndex);
		    	if(event.event.redo(dataSource))
				{			
					currentIndex++; //mise a jour de l'index courant
					if(currentIndex < events.size())
					{
						if(savePoint != events.elementAt(currentIndex).savePoint && logger.isDebugEnabled())
							logger.debug("Redid save point #" + (savePoint+1));//$NON-NLS-1$
						savePoint = events.elementAt(currentIndex).savePoint;
					}
				}
				else
				{
					logger.error("3037"); //$NON-NLS-1$			
					currentIndex--;
					return false;
				}
    		}
    		// currentSavePoint jumps straight to the target even if fewer events were replayed.
    		currentSavePoint = _savePoint;
			currentIndex--;
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Undo du premier savePoint
     * @param dataSource
     * @return <code>true</code> si tout s'est bien passe.
     * <code>false</code> sinon.
     */
    private boolean undoFirstSavePoint(HRDataSource dataSource)
    {
    	if(currentSavePoint == 1)
    	{
    		int savePoint = 0;
    		if(currentIndex > -1)
    			savePoint = events.elementAt(currentIndex).savePoint;
    		while(savePoint == currentSavePoint && currentIndex>=0)
    		{
    	    	IHRDataSourceEvent logEvent = events.elementAt(currentIndex).event;
    	    	if(logEvent.undo(dataSource))
    			{			
    				currentIndex--; //mise a jour de l'index courant
    				if(currentIndex>=0)
    					savePoint = events.elementAt(currentIndex).savePoint;
    			}
    			else
    			{
    				logger.error("3038"); //$NON-NLS-1$
    				return false;
    			}	    	    		
    		}
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Undo au niveau savepoint
     */
    public boolean undoSavePoint(HRDataSource dataSource, int _savePoint)
    {
    	if(currentSavePoint >= _savePoint)
    	{
    		int savePoint = 0;
    		if(currentIndex > -1)
    			savePoint = events.elementAt(currentIndex).savePoint;
    		// Undoes events backwards until it reaches one tagged at or below the target save
    		// point.
    		while(savePoint > _savePoint && currentIndex>=0)
    		{
    	    	IHRDataSourceEvent logEvent = events.elementAt(currentIndex).event;
    	    	if(logEvent.undo(dataSource))
    			{			
    				
    				currentIndex--; //mise a jour de l'index courant
    				if(currentIndex>=0){
    					if(savePoint != events.elementAt(currentIndex).savePoint && logger.isDebugEnabled())
    						logger.debug("Undid save point #" + (savePoint+1));//$NON-NLS-1$
    					
    					savePoint = events.elementAt(currentIndex).savePoint;
    				}
    			}
    			else
    			{
    				logger.error("3038"); //$NON-NLS-1$
    				return false;
    			}	    	    		
    		}
    		// currentIndex is not adjusted here: the loop already leaves it on the last event
    		// kept.
    		currentSavePoint = _savePoint;
    		
    		return true;
    	}
    	else return false;
    }
    
}
