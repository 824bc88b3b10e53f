/*
 * Decodes the reply to a population selection, which holds a more-available flag, an elapsed time,
 * a counted list of signed dossier numbers, and then the messages meant for the client.
 * getPopulation turns those numbers into an HRPopulation of integer keys under the data structure
 * name taken from the request.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HRResultSelectPopulation extends HRResult {

    private static final long serialVersionUID = -5022215763905845016L;

    private boolean moreDossiersAvailable;

    private int elapsed;

    private List<Integer> dossiers;

    private String dataStructure;

    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SELECT_POPULATION;
    }

    @Override
    public String getDescription() {
	StringBuffer buffer = new StringBuffer(resume());
	TString.appendLine(buffer);
	// Elapsed
	TString.appendIndent(buffer, "Elapsed time = ", 1).append(TString.toString(elapsed)).append(" second(s)");
	TString.appendLine(buffer);
	// More dossier
	TString.appendIndent(buffer, "More dossier available ? ", 1).append(TString.toString(moreDossiersAvailable));
	TString.appendLine(buffer);
	// Dossier(s)
	int index = 0;
	// Requires doRead to have run: dossiers is null until then, and only getDossierCount allows
	// for that.
	Iterator<Integer> it = dossiers.iterator();
	while (it.hasNext()) {
	    Integer key = it.next();
	    TString.appendIndent(buffer, "Nudoss #", 2).append(index++).append(" = ").append(key.intValue());
	    TString.appendLine(buffer);
	}
	TString.appendIndent(buffer, getMessageToClientDescription(), 0);
	TString.appendLine(buffer);
	return buffer.toString();
    }

    public int getDossierCount() {
	return dossiers != null ? dossiers.size() : 0;
    }

    public List<Integer> getDossiers() {
	return dossiers;
    }

    public Integer getDossier(int index) {
	return dossiers.get(index);
    }

    @Override
    public String resume() {
	// Adds the dossier count to the base summary, for example ", 3 dossier(s)" for three numbers.
	// getDescription starts from this text.
	return (super.resume() + ", " + Integer.toString(getDossierCount()) + " dossier(s)");
    }
    
    protected void doRead(HRMessage message) throws IOException {

	// Look if the result return a error code.
	checkCode(MessageDescription.R_SELECT_POPULATION.getCode());

	// Without a request the data structure name stays null, and getPopulation passes that null on.
	if (message != null)
	    dataStructure = ((HRMsgSelectPopulation) message).getDataStructure();

	// Get has_more_pkeys
	moreDossiersAvailable = getBoolean();
	// Get elapsed
	elapsed = getUInt(4);
	// Get count value
	int dossierCount = getUInt(5);
	// Sized from the reply count. After the loop the list holds exactly that many numbers, in
	// reply order.
	dossiers = new ArrayList<Integer>(dossierCount);
	for (int i = 0; i < dossierCount; i++)
	    dossiers.add(new Integer(getSInt(9)));
	// The client messages follow the dossier numbers in the reply, so this call must stay after
	// the loop.
	readMessagesToClient();
    }

    public int getElapsed() {
	return elapsed;
    }

    public boolean isMoreDossiersAvailable() {
	return moreDossiersAvailable;
    }

    public String getDataStructure() {
	return dataStructure;
    }

    public HRPopulation<IntegerPrimaryKey> getPopulation() {
	HRPopulation<IntegerPrimaryKey> population = new HRPopulation<IntegerPrimaryKey>();
	population.setDataStructureName(dataStructure);
	for (Integer dossierNumber : dossiers) {
	    population.addPrimaryKey(new IntegerPrimaryKey(dossierNumber));
	}
	return population;
    }
}
