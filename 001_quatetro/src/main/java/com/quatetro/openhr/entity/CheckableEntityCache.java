package com.quatetro.openhr.entity;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * An abstract implementation of a checkable cache for entities.<p>
 * 
 * When entity validity checking is enabled, cached entries older than the configured lifetime are checked
 * against the server: entries whose publishing timestamp still matches are renewed, the others are removed
 * from the cache.<br/>
 * Derivees must provide implementations for the getCheckedEntity and putCheckedEntity methods. These
 * are the cache specific areas of the derivee and so this policy makes it possible to use any cache implementation
 * available for the task.<br/>
 * This class is not thread safe. You need to synchronize entire methods or proper areas of the code by yourself.
 */
public abstract class CheckableEntityCache implements ICheckableEntityCache
{
	/**
	 * A cached entity together with the timestamp of its last check.
	 */
	public static class CheckedEntity implements Serializable
	{
		private static final long serialVersionUID = -4486553231217262539L;
		
		private Entity entity;
		/**
		 * Set when the entity is put. The remaining lifetime is measured from this instant, not
		 * from the entity's publishing timestamp.
		 */
		private Timestamp lastCheckTimestamp;
		
		public CheckedEntity(Entity entity, Timestamp lastCheckTimestamp)
		{
			this.entity = entity;
			this.lastCheckTimestamp = lastCheckTimestamp;
		}

		/**
		 * Gets the cached entity.
		 * @return The entity
		 */
		public Entity getEntity() { return this.entity; }

		/**
		 * Gets the lastCheckTimestamp.
		 * @return The lastCheckTimestamp
		 */
		public Timestamp getLastCheckTimestamp() {return this.lastCheckTimestamp;}
	}
	
	
	private static final Log logger = OPHRCLogger.main;
	
	private IHRSession session;
	/**
	 * Must be positive, because it is the divisor when expired entries are split into statements;
	 * a value of 0 throws ArithmeticException.
	 */
	private int packetSize = 100;
	private boolean checkEntityValidity = false;
	/**
	 * Milliseconds. With the default of 0 and checking enabled, every cached entry counts as
	 * expired on each lookup and is rechecked against the server.
	 */
	private long lifeTime = 0;
	
	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#setSession(IHRSession)
	 */
	public CheckableEntityCache(IHRSession session)
	{
		this.session = session;
	}
	
	
	/**
	 * Creates a cache without a session; the session must be set before use.
	 */
	public CheckableEntityCache() {}
	

	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#get(Entity.ID)
	 */
	public final Entity get(Entity.ID id)
	{
		// Looks up a single ID. Returns null when the entity is not cached or fails its validity
		// check.
		Map mapResult = this.getEntityMap(Arrays.asList(new Entity.ID[]{id}));
		// The result map is keyed by the cached entity's own ID, so this finds it only if that ID
		// equals the requested one.
		return (Entity)mapResult.get(id);
	}


	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#getEntityMap(Collection)
	 */
	public final Map<Entity.ID, Entity> getEntityMap(Collection<Entity.ID> ids)
	{
		// This is checked even when validity checking is off, so a cache without a session fails
		// on every lookup.
		Validate.isTrue(this.session != null, "session must not be null");
		
		// Fresh hits are added first, in request order. Entries renewed after the server check are
		// appended after them.
		Map<Entity.ID, Entity> result = new LinkedHashMap<Entity.ID, Entity>();
		List<CheckedEntity> toCheckEntities = new ArrayList<CheckedEntity>();
		for(Iterator<Entity.ID> i=ids.iterator(); i.hasNext();){
			Entity.ID id = (Entity.ID)i.next();
			CheckedEntity checkedEntity = this.getCheckedEntity(id);
			if(checkedEntity != null){
				if(logger.isDebugEnabled()){
					logger.debug("Found entity <"+id.getName()+"> ("+id.getType().getLabel()+") in cache");
				}
				Entity curEntity = checkedEntity.getEntity();
				if(this.checkEntityValidity){
					// Example: with a lifetime of 60000 ms and a last check 90000 ms ago, the
					// result is -30000, so the entry expired 30 s ago.
					long remainingLifeTime = this.getRemainingLifeTime(checkedEntity);
					// Zero counts as expired, so a lifetime of 0 always triggers a check.
					if(remainingLifeTime <= 0){ // cache entity expired
						toCheckEntities.add(checkedEntity);
						if(logger.isDebugEnabled()){
							long duration = Math.abs(remainingLifeTime);
							logger.debug(
								"Cached entity <"+curEntity.getName()+"> ("+curEntity.getType().getLabel()+") "+
								"expired (since "+TString.formatDuration(duration)+" ("+duration+" ms))");
						}
					} else { // add entity to the result map
						result.put(curEntity.getId(), curEntity);
						if(logger.isDebugEnabled()){
							logger.debug(
								"Cached entity <"+curEntity.getName()+"> ("+curEntity.getType().getLabel()+") "+
								"hasn't expired (expires in "+TString.formatDuration(remainingLifeTime)+" ("+remainingLifeTime+" ms))");
						}
					}
				} else {
					result.put(curEntity.getId(), curEntity);
				}
			}
		}
		
		// The server is queried only when at least one entry has expired.
		Set<Entity.ID> validEntityIDs = null;
		if(!toCheckEntities.isEmpty()){
			// process expired cache entities
			validEntityIDs = this.checkEntityValidity(toCheckEntities);
		} else {
			validEntityIDs = Collections.emptySet();
		}
		
		for(Iterator<CheckedEntity> iter = toCheckEntities.iterator(); iter.hasNext();){
			CheckedEntity curCheckedEntity = (CheckedEntity)iter.next();
			Entity curEntity = curCheckedEntity.getEntity();
			Entity.ID curId = curEntity.getId();
			// An entry survives only if a row with the same type, name and publishing timestamp
			// came back. Any other result drops it from the cache and from the result.
			if(!validEntityIDs.contains(curId)){
				if(logger.isDebugEnabled()){
					logger.debug(
						"Entity <"+curId.getName()+"> ("+curId.getType().getLabel()+") "+
						"is out-of-sync. Removing entry from cache ...");
				}
				this.remove(curId);
			} else {
				// Putting the entity again stamps a new check time, so its next check is a full
				// lifetime away.
				if(logger.isDebugEnabled()){
					logger.debug(
						"Entity <"+curId.getName()+"> ("+curId.getType().getLabel()+") is up-to-date");
				}
				// renew the cache entity
				this.put(curEntity);
				// add entity to the result map
				result.put(curId, curEntity);
			}
		}
		
		return result;
	}

	/**
	 * Checks the given cached entities against the server, in packets of at most getPacketSize() entities
	 * per statement.
	 * @param collection the checked entities to verify
	 * @return the IDs of the entities whose publishing timestamp is still up-to-date
	 * @throws IllegalArgumentException if the given collection is null
	 */
	private Set<Entity.ID> checkEntityValidity(Collection<CheckedEntity> collection)
	{
		Validate.isTrue(collection != null, "The given collection is null");
		if(collection.isEmpty()){return Collections.emptySet();}
		
		if(logger.isDebugEnabled()){
			if(collection.size() > 1){
				logger.debug("Checking validity of "+Integer.toString(collection.size())+" entities ...");
			} else if(collection.size() == 1){
				logger.debug("Checking validity of "+Integer.toString(collection.size())+" entity ...");
			}
		}
		
		// Each kind lives in its own table with its own key columns, so each gets separate
		// statements. Everything that is not a guided process or role template is looked up in
		// EM10.
		List<CheckedEntity> emEntities = new ArrayList<CheckedEntity>(); // all entities except the definable entities (BPs, RMs)
		List<CheckedEntity> bpEntities = new ArrayList<CheckedEntity>(); // all business processes
		List<CheckedEntity> rmEntities = new ArrayList<CheckedEntity>(); // all role templates
		
		for(Iterator<CheckedEntity> iter = collection.iterator(); iter.hasNext();){
			CheckedEntity curCheckedEntity = (CheckedEntity)iter.next();
			if(curCheckedEntity.getEntity().getType().equals(Entity.Type.GUIDED_PROCESS)){
				bpEntities.add(curCheckedEntity);
			} else if(curCheckedEntity.getEntity().getType().equals(Entity.Type.ROLE_TEMPLATE)){
				rmEntities.add(curCheckedEntity);
			} else {
				emEntities.add(curCheckedEntity);
			}
		}
		
		Set<Entity.ID> validIDs = new HashSet<Entity.ID>();
		
		// Handle entities from EM10
		if(!emEntities.isEmpty()){
			// Example: 250 entities with a packet size of 100 give 2 full packets plus a
			// remainder, so 3 statements cover indexes 0-99, 100-199 and 200-249.
			int statementCount = (int)(emEntities.size() / this.getPacketSize());
			if(emEntities.size() % this.getPacketSize() > 0){
				statementCount++;
			}
			List<CheckedEntity> entities = new ArrayList<CheckedEntity>(emEntities);
			for(int i=0; i<statementCount; i++){
				// get packet size elements
				int lowerBound = (int)(i * this.getPacketSize());
				// Caps the last packet at the end of the list.
				int upperBound = Math.min(entities.size(), lowerBound + this.getPacketSize());
				List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
				// create the statement for that requests
				StringBuffer buffer = new StringBuffer(1024); 
				boolean first = true;
				for(Iterator<CheckedEntity> iter = subList.iterator(); iter.hasNext();){
					CheckedEntity curCheckedEntity = (CheckedEntity)iter.next();
					if(!first){
						buffer.append(" OR ");
					} else {
						first = false;
					}
					// The publishing timestamp is compared as text in the SQL timestamp format, so
					// it must match the stored value exactly at that format's precision.
					buffer.
					append("(A.TYENTI=<QB>").append(curCheckedEntity.getEntity().getType().getValue()).append("<QE> AND ").
					append("A.CDENTI=<QB>").append(curCheckedEntity.getEntity().getName()).append("<QE> AND ").
					append("A.TIMEXP=<QB>").append(TFormatter.getSqlTimestampFormat().format(curCheckedEntity.getEntity().getPublishingTimestamp())).append("<QE>)");
				}
				String statement = "SELECT A.TYENTI, A.CDENTI FROM EM10 A WHERE (" + buffer.toString()+ ")";
				// IDs from all packets and all three tables accumulate in one set.
				validIDs.addAll(this.getValidIDs(statement, "TYENTI", "CDENTI"));
			}
		}
		
		// Handle business processes
		if(!bpEntities.isEmpty()){
			int statementCount = (int)(bpEntities.size() / this.getPacketSize());
			if(bpEntities.size() % this.getPacketSize() > 0){
				statementCount++;
			}
			List<CheckedEntity> entities = new ArrayList<CheckedEntity>(bpEntities);
			for(int i=0; i<statementCount; i++){
				// get packet size elements
				int lowerBound = (int)(i * this.getPacketSize());
				int upperBound = Math.min(entities.size(), lowerBound + this.getPacketSize());
				List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
				// create the statement for that requests
				StringBuffer buffer = new StringBuffer(1024); 
				boolean first = true;
				for(Iterator<CheckedEntity> iter = subList.iterator(); iter.hasNext();){
					CheckedEntity curCheckedEntity = (CheckedEntity)iter.next();
					if(!first){
						buffer.append(" OR ");
					} else {
						first = false;
					}
					// Business processes are matched on IDBPPR and TIMCRE, without a type column.
					buffer.
					append("(A.IDBPPR=<QB>").append(curCheckedEntity.getEntity().getName()).append("<QE> AND ").
					append("A.TIMCRE=<QB>").append(TFormatter.getSqlTimestampFormat().format(curCheckedEntity.getEntity().getPublishingTimestamp())).append("<QE>)");
				}
				// The constant type value must be the one Entity.Type.byValue maps to
				// GUIDED_PROCESS. Otherwise no returned ID equals a cached one, and every checked
				// business process is dropped.
				String statement = "SELECT <QB>GP<QE> AS TYENTI, A.IDBPPR FROM BP05 A WHERE (" + buffer.toString()+ ")";
				validIDs.addAll(this.getValidIDs(statement, "TYENTI", "IDBPPR"));				
			}
		}
	
		// Handle roles
		if(!rmEntities.isEmpty()){
			int statementCount = (int)(rmEntities.size() / this.getPacketSize());
			if(rmEntities.size() % this.getPacketSize() > 0){
				statementCount++;
			}
			List<CheckedEntity> entities = new ArrayList<CheckedEntity>(rmEntities);
			for(int i=0; i<statementCount; i++){
				// get packet size elements
				int lowerBound = (int)(i * this.getPacketSize());
				int upperBound = Math.min(entities.size(), lowerBound + this.getPacketSize());
				List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
				// create the statement for that requests
				StringBuffer buffer = new StringBuffer(1024); 
				boolean first = true;
				for(Iterator<CheckedEntity> iter = subList.iterator(); iter.hasNext();){
					CheckedEntity curCheckedEntity = (CheckedEntity)iter.next();
					if(!first){
						buffer.append(" OR ");
					} else {
						first = false;
					}
					buffer.
					append("(A.ROLMOD=<QB>").append(curCheckedEntity.getEntity().getName()).append("<QE> AND ").
					append("A.TIMEXP=<QB>").append(TFormatter.getSqlTimestampFormat().format(curCheckedEntity.getEntity().getPublishingTimestamp())).append("<QE>)");
				}
				// Same rule: the constant must map to ROLE_TEMPLATE, or every checked role
				// template is dropped.
				String statement = "SELECT <QB>RT<QE> AS TYENTI, A.ROLMOD FROM RM10 A WHERE (" + buffer.toString()+ ")";
				validIDs.addAll(this.getValidIDs(statement, "TYENTI", "ROLMOD"));				
			}
		}
		
		return validIDs;
	}

	/**
	 * Determines if the checked entity validation should be done.
	 * @param checkedEntity The checked entity to be checked
	 * @return true if the check is necessary, otherwise - false
	 * @throws IllegalArgumentException if the given checked entity is null
	 */
	private boolean isEntityCheckRequired(CheckedEntity checkedEntity)
	{
		Validate.isTrue(checkedEntity != null, "The given checked entity is null");
		Timestamp timestamp = (Timestamp)checkedEntity.getLastCheckTimestamp();
		return (System.currentTimeMillis() - timestamp.getTime()) >= this.lifeTime;
	}

	/**
	 * Gets the remaining lifetime in millis for a checked entity. This method returns the number of milliseconds
	 * that passed until the cache entity expires. If the cache entity expired the returned milliseconds will be
	 * negative.
	 * @param checkedEntity The checked entity to be checked
	 * @return The number of milliseconds that passed until the cache entity expires. Negative if entity expired
	 * @throws IllegalArgumentException if the given checked entity is null
	 */
	private long getRemainingLifeTime(CheckedEntity checkedEntity)
	{
		Validate.isTrue(checkedEntity != null, "The given checked entity is null");
		Timestamp timestamp = (Timestamp)checkedEntity.getLastCheckTimestamp();
		// Example: with a lifetime of 60000 ms and a last check 20000 ms ago, 40000 ms remain.
		long remainingLifeTime = this.lifeTime - (System.currentTimeMillis() - timestamp.getTime());
		return remainingLifeTime;
	}

	/**
	 * Executes the given SQL statement against the database specified through <code>this.session</code>.
	 * @param statement the SQL statement to execute
	 * @param typeItemName the name of the item containing the type of the entities
	 * @param idItemName the name of the item containing the identifier of the entities
	 * @return a Set containing a {@link Entity.ID} for each matching entity returned by the given SQL statement 
	 */
	private Set<Entity.ID> getValidIDs(String statement, String typeItemName, String idItemName)
	{
		Set<Entity.ID> validIDs = new HashSet<Entity.ID>();
		
		// A new extraction source is created per statement. It is deactivated in finally, so a
		// failing read does not leave it active.
		HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(this.session);
		extractionSource.setSQLExtraction(statement);
		extractionSource.setActive(true);
		try{
			TDataNode node = extractionSource.getDataNode();
			// An empty result leaves the set empty, which marks every entity of that packet as out
			// of date.
			if(node.first()){
				do{
					String type = node.getStringByName(typeItemName);
					String name = node.getStringByName(idItemName);
					validIDs.add(new Entity.ID(Entity.Type.byValue(type), name));
				} while(node.next());
			}
		}finally{
			if(extractionSource.isActive()){
				extractionSource.setActive(false);
			}
		}
		return validIDs;
	}


	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#put(Entity)
	 */
	public final void put(Entity entity)
	{
		// The entry is stamped with the current time, so a newly put entity gets a full lifetime
		// before its first check.
		this.putCheckedEntity(new CheckedEntity(entity, new Timestamp(System.currentTimeMillis())));
	}
	

	/**
	 * Gets the checked entity stored in the underlying cache for the given ID.
	 * @param id the entity ID
	 * @return the checked entity, or null if not cached
	 */
	protected abstract CheckedEntity getCheckedEntity(Entity.ID id);
	
	/**
	 * Stores the given checked entity in the underlying cache.
	 * @param entity the checked entity to store
	 */
	protected abstract void putCheckedEntity(CheckedEntity entity);

	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#getSession()
	 */
	public IHRSession getSession() { return session; }

	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#setSession(IHRSession)
	 */
	public void setSession(IHRSession session)
	{
		// The session can be set only once. A second call, even with the same session, throws
		// IllegalArgumentException.
		Validate.isTrue(this.session == null, "session is already set");
		this.session = session;
	}


	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#isCheckEntityValidity()
	 */
	public boolean isCheckEntityValidity() { return checkEntityValidity; }

	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#setCheckEntityValidity(boolean)
	 */
	public void setCheckEntityValidity(boolean checkEntityValidity) { this.checkEntityValidity = checkEntityValidity; }

	
	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#getLifeTime()
	 */
	public long getLifeTime() { return lifeTime; }

	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#setLifeTime(long)
	 */
	public void setLifeTime(long lifeTime) { this.lifeTime = lifeTime; }


	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#getPacketSize()
	 */
	public int getPacketSize() { return this.packetSize; }
	
	/**
	 * @see com.quatetro.openhr.entity.ICheckableEntityCache#setPacketSize(int)
	 */
	public void setPacketSize(int packetSize) { this.packetSize = packetSize; }
}
