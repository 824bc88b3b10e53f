package com.quatetro.openhr.rulesystem;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRExtractionSource;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.util.TString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p> Titre : HRBaseRuleSystemRepository.java </p>
 * <p> Description : Base class to access to the rule systems system information.<br>
 */
public abstract class HRBaseRuleSystemRepository {

    /**
     * The domain 1 index.
     */
    public static final byte DOMAIN_1_INDEX = 0;

    /**
     * The domain 2 index.
     */
    public static final byte DOMAIN_2_INDEX = 1;

    /**
     * The domain 3 index.
     */
    public static final byte DOMAIN_3_INDEX = 2;

    /**
     * The domain 4 index.
     */
    public static final byte DOMAIN_4_INDEX = 3;

    /**
     * The domain 5 index.
     */
    public static final byte DOMAIN_5_INDEX = 4;

    /**
     * The domain 6 index.
     */
    public static final byte DOMAIN_6_INDEX = 5;

    /**
     * The domain 7 index.
     */
    public static final byte DOMAIN_7_INDEX = 6;

    /**
     * The domain 8 index.
     */
    public static final byte DOMAIN_8_INDEX = 7;

    /**
     * The domain 9 index.
     */
    public static final byte DOMAIN_9_INDEX = 8;

    /**
     * The domain 10 index.
     */
    public static final byte DOMAIN_10_INDEX = 9;

    /**
     * The AAB active records constant .
     */
    public static final String DIRECTORY_AAB = "AAB";

    /**
     * The current session.
     */
    private IHRSession hrSession;

    /**
     * The initial rule systems name to load.
     */
    private String[] initialRuleSystemNames;

    /**
     * The rule systems models associations.
     */
    private Map<String, String[]> ruleSystemModels;

    /**
     * The constructor. Subclasses may call this constructor in
     * explicitly declared constructor.
     */
    protected HRBaseRuleSystemRepository() {
        // Starts with an empty model map; hrSession stays unset until an initRepository call, so
        // loading or dictionary lookups before that fail on a null session.
        reinit();
    }

    /**
     * Reinitializes the rule systems data structures.
     */
    public synchronized void reinit() {
        // Drops every loaded rule system; the session is kept.
        ruleSystemModels = new HashMap<String, String[]>();
        initialRuleSystemNames = null;
    }

    /**
     * Initializes the repository.<br>
     * <br>The parameterized rule systems are initially loaded into this repository.<br>
     * <br>If <i>ruleSystemNames</i> is null or empty then only the active rule systems are loaded.
     *
     * @param ruleSystemNames   the rule systems names to load
     * @param conversation      an HRConversation (tipically the main session conversation)
     * @param role              the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void initRepository(String[] ruleSystemNames, IHRConversation conversation, IHRRole role) {
        OPHRCLogger.rulesystem.info("1411",new Object[0]);
        // Checked before anything is stored, so a rejected call leaves the previous state.
        if (conversation == null || conversation.isClosed())
            throw new IllegalArgumentException("A connected conversation is mandatory");
        // The session is taken from the conversation's user so that later database and dictionary
        // lookups use it.
        hrSession = conversation.getUser().getSession();
        initialRuleSystemNames = ruleSystemNames;
        // Null or empty names load every AAB rule system, because no IN condition is added.
        loadRuleSystemModels(initialRuleSystemNames,conversation,role);
    }

    /**
     * Initializes the repository.<br>
     * <br>The parameterized rule systems are initially loaded into this repository.<br>
     * <br>If <i>ruleSystemNames</i> is null or empty then only the active rule systems are loaded.<br>
     * <br>The main session conversation is used to extract the rule systems models.
     *
     * @param ruleSystemNames   the rule systems names to load
     * @param session the current session
     */
    public synchronized void initRepository(String[] ruleSystemNames, IHRSession session) {
        OPHRCLogger.rulesystem.info("1411",new Object[0]);
        if (session == null || !session.isConnected())
            throw new IllegalArgumentException("A connected session is mandatory");
        hrSession = session;
        initialRuleSystemNames = ruleSystemNames;
        // The session user's main conversation and role are used for the extraction.
        loadRuleSystemModels(initialRuleSystemNames,hrSession.getSessionUser().getMainConversation()
                ,hrSession.getSessionUser().getRole());
    }

    /**
     * Initializes the repository.<br>
     * <br>Only the active rule systems are loaded.
     *
     * @param conversation      an HRConversation (tipically the main session conversation)
     * @param role              the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void initRepository(IHRConversation conversation, IHRRole role) {
        initRepository(null,conversation,role);
    }

    /**
     * Initializes the repository.<br>
     * <br>Only the active rule systems are loaded.<br>
     * <br>The main session conversation is used to extract the rule system models.
     *
     * @param session the current session
     */
    public synchronized void initRepository(IHRSession session) {
        initRepository(null,session);
    }

    /**
     * Loads the rule system models into the repository.
     *
     * @param ruleSystemName   the rule system name to load.
     * @param conversation  an HRConversation (tipically the main session conversation)
     * @param role          the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void loadRuleSystemModels(String ruleSystemName, IHRConversation conversation, IHRRole role) {
        if (ruleSystemName == null)
            throw new IllegalArgumentException("Rule system name is mandatory");
        // Wraps the single name so it goes through the same IN clause path.
        String[] ruleSystemNames = new String[] {ruleSystemName};
        loadRuleSystemModels(ruleSystemNames,conversation,role);
    }

    /**
     * Loads the rule system models into the repository.<br>
     * <br>Only AAB active rule systems are loaded.
     *
     * @param conversation  an HRConversation (tipically the main session conversation)
     * @param role          the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void loadRuleSystemModels(IHRConversation conversation, IHRRole role) {
        String[] ruleSystemNames = null;
        loadRuleSystemModels(ruleSystemNames,conversation,role);
    }

    /**
     * Loads the rule systems models into the repository.<br>
     * <br>If <i>ruleSystemNames</i> is null or empty then only the active rule systems are loaded.
     *
     * @param ruleSystemNames   the rule systems names to load.
     * @param conversation  an HRConversation (tipically the main session conversation)
     * @param role          the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void loadRuleSystemModels(String[] ruleSystemNames, IHRConversation conversation, IHRRole role) {
        OPHRCLogger.rulesystem.info("1408",new Object[0]);
        // The last argument is false here and true in the delta load, where it is used to exclude
        // loaded names.
        String inClause = getDatabase().buildINClause("CDCODE",ruleSystemNames,false);
        // With no names the clause is empty and the query keeps only the CDSTCO filter.
        if (!TString.isEmpty(inClause))
            inClause =  " AND " + inClause;
        doLoadRuleSystemModels("SELECT * FROM ZD00 where CDSTCO = " + getDatabase().enquote(DIRECTORY_AAB) + inClause
                ,conversation,role);
    }

    /**
     * Loads the delta rule systems models into the repository.<br>
     * <br>Only AAB active rule systems are loaded.<br>
     * <br>Delta corresponds to the rule systems not yet loaded.
     *
     * @param conversation  an HRConversation (tipically the main session conversation)
     * @param role          the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void loadDeltaRuleSystemModels(IHRConversation conversation, IHRRole role) {
        OPHRCLogger.rulesystem.info("1408",new Object[0]);
        String[] ruleSystemNames = getLoadedRuleSystemNames();
        // Passes the loaded names with the other flag, so only rule systems not in the map are
        // fetched.
        String inClause = getDatabase().buildINClause("CDCODE",ruleSystemNames,true);
        if (!TString.isEmpty(inClause))
            inClause =  " AND " + inClause;
        doLoadRuleSystemModels("SELECT * FROM ZD00 where CDSTCO = " + getDatabase().enquote(DIRECTORY_AAB) + inClause
                ,conversation,role);
    }

    /**
     * Loads the delta rule systems models into the repository.<br>
     * <br>Delta corresponds to the rule systems not yet loaded.
     *
     * @param ruleSystemNames   the rule systems names to load
     * @param conversation      an HRConversation (tipically the main session conversation)
     * @param role              the HRRole to use to extract the rule systems (tipically the current session role).
     */
    public synchronized void loadDeltaRuleSystemModels(String[] ruleSystemNames, IHRConversation conversation, IHRRole role) {
        // Names already in the map are skipped; a null array here throws before any load.
        ArrayList<String> al = new ArrayList<String>();
        for (int i = 0;i < ruleSystemNames.length;i++) {
            String ruleSystemName = ruleSystemNames[i];
            if (!isRuleSystemLoaded(ruleSystemName))
                al.add(ruleSystemName);
        }
        // Nothing is queried when every name is already loaded.
        if (!al.isEmpty()) {
            ruleSystemNames = new String[al.size()];
            loadRuleSystemModels(al.toArray(ruleSystemNames),conversation,role);
        }
    }

    /**
     * Loads the rule system models into the repository.
     *
     * @param sql                   the SQL statement
     * @param conversation          an HRConversation (tipically the main session conversation)
     * @param role                  the HRRole to use to extract the rule systems (tipically the current session role).
     */
    private synchronized void doLoadRuleSystemModels(String sql, IHRConversation conversation, IHRRole role) {
        // A null conversation falls back to the session user's main conversation and role, which
        // needs an earlier initRepository call.
        if (conversation == null) {
            conversation = hrSession.getSessionUser().getMainConversation();
            role = hrSession.getSessionUser().getRole();
        }
        HRExtractionSource extractSource = new HRExtractionSource(conversation,role);
        extractSource.setSQLExtraction(sql);
        extractSource.setActive(true);
        TDataNode node = extractSource.getDataNode();
        // An empty result leaves the map unchanged.
        if (node.first()) {
            do {
                // Keys are trimmed codes, so lookups must use the trimmed name; a row loaded again
                // replaces the earlier entry.
                String code = node.getValueAsStringByName("CDCODE").trim();
                // Index i holds the model for domain i + 1, and domain 10 sits at index 9.
                String[] modelPerDomains = new String[10];
                modelPerDomains[DOMAIN_1_INDEX] = node.getValueAsStringByName("CDRG01");
                modelPerDomains[DOMAIN_2_INDEX] = node.getValueAsStringByName("CDRG02");
                modelPerDomains[DOMAIN_3_INDEX] = node.getValueAsStringByName("CDRG03");
                modelPerDomains[DOMAIN_4_INDEX] = node.getValueAsStringByName("CDRG04");
                modelPerDomains[DOMAIN_5_INDEX] = node.getValueAsStringByName("CDRG05");
                modelPerDomains[DOMAIN_6_INDEX] = node.getValueAsStringByName("CDRG06");
                modelPerDomains[DOMAIN_7_INDEX] = node.getValueAsStringByName("CDRG07");
                modelPerDomains[DOMAIN_8_INDEX] = node.getValueAsStringByName("CDRG08");
                modelPerDomains[DOMAIN_9_INDEX] = node.getValueAsStringByName("CDRG09");
                modelPerDomains[DOMAIN_10_INDEX] = node.getValueAsStringByName("CDRG10");
                ruleSystemModels.put(code,modelPerDomains);
            } while (node.next());
        }
        // Deactivated only after a normal pass; an exception while reading leaves the source
        // active.
        extractSource.setActive(false);
    }

    /**
     * Returns the loaded rule systems names.
     * 
     * @return  String[]
     */
    public String[] getLoadedRuleSystemNames() {
        Iterator<String> it = ruleSystemModels.keySet().iterator();
        // Order follows the HashMap and is not stable.
        String[] rsNames = new String[ruleSystemModels.size()];
        int count = 0;
        while (it.hasNext()) {
            rsNames[count] = it.next();
            count++;
        }
        return rsNames;
    }
    
    /**
     * Indicates if the specified rule system is loaded in the repository.
     *
     * @param ruleSystemName    the rule system name to test
     * @return                  boolean
     */
    public boolean isRuleSystemLoaded(String ruleSystemName) {
        if (ruleSystemModels.containsKey(ruleSystemName))
            return true;
        return false;
    }

    /**
     * Returns the domain number corresponding to the specified directory.
     *
     * @param directory                 the corresponding directory
     * @return                          int
     * @throws HRException              if the directory or its domain is not found
     */
    public int domainNumber(String directory) throws HRException {
        IHRDossierType dt = getDictionary().getDataStructureByName("ZD").getDossierTypeByName(directory);
        // Test l'existence du dossier
        if (dt == null)
            throw new HRException(TString.format("Directory %1 does not exist in the local dictionnary. Not able to find the corresponding domain number.",directory));
        // Récupère le numéro de domaine
        String dn = dt.getDomainNumber();
        if (TString.isEmpty(dn))
            throw new HRException(TString.format("No domain found for directory %1",directory));
        // A non numeric domain number throws NumberFormatException here.
        int domain = Integer.parseInt(dn);
        // Domain 0 is stored in the tenth slot, so the result is always in 1 to 10 when the stored
        // value is a digit.
        if (domain == 0) domain = 10;
        return domain;
    }

    /**
     * Returns the directory names of the ZD data structure.
     *
     * @return  String[]
     */
    public String[] getDirectories() {
        IHRDataStructure zd = getDictionary().getDataStructureByName("ZD");
        String[] dossiertypes = new String[zd.getDossierTypeCount()];
        int i = 0;
        Iterator<IHRDossierType> iter = zd.getDossierTypes().iterator();
        IHRDossierType curDossierType;
        while (iter.hasNext()) {
            curDossierType = iter.next();
            dossiertypes[i] = curDossierType.getName();
            i++;
        }
        return dossiertypes;
    }

    /**
     * Returns all models of the loaded rule systems corresponding to the specified directory.
     *
     * @param directory                 the corresponding directory
     * @return                      String[]
     * @throws HRException          if the domain number of the directory is not found
     */
    public String[] models(String directory) throws HRException {
        int domain = domainNumber(directory);
        // Recherche de tous les modèles de composant application
        List<String> models = new ArrayList<String>();
        // One entry per loaded rule system, unlike the other models overloads, which drop repeats.
        Iterator<String> itRS = ruleSystemModels.keySet().iterator();
        while (itRS.hasNext()) {
            String rs = itRS.next();
            String[] domMod = ruleSystemModels.get(rs);
            // Domain numbers start at 1 while the array starts at 0.
            models.add(domMod[domain - 1]);
        }
        String[] mods = new String[models.size()];
        System.arraycopy(models.toArray(),0,mods,0,models.size());
        return mods;
    }

    /**
     * Returns the model corresponding to the specified rule system name and directory.
     *
     * @param ruleSystemName                the rule system
     * @param directory                     the corresponding directory
     * @return                              String
     * @throws HRException                  if the domain number is not found or the rule system is not loaded
     */
    public String model(String ruleSystemName, String directory) throws HRException {
        int domain = domainNumber(directory);
        // Utilise le numéro de domaine pour trouver le modèle correspondant
        String[] domMod = ruleSystemModels.get(ruleSystemName);
        // Names are matched as loaded, after trimming.
        if (domMod == null)
            throw new HRException(TString.format("Correspondancies between domain numbers and models not yet loaded for the rule system %1",ruleSystemName));
        return domMod[domain - 1];
    }

    /**
     * Returns the HRDatabase object associated with this repository.
     *
     * @return                              HRDatabase
     */
    public HRDatabase getDatabase() {
        // Requires a prior initRepository call; otherwise hrSession is null.
        return hrSession.getDatabase();
    }

    /**
     * Returns the HRDictionary.
     *
     * @return      HRDictionary
     */
    protected IHRDictionary getDictionary() {
        return hrSession.getDictionary();
    }

    /**
     * Returns the application model names corresponding to the specified
     * rule system name and directories.
     *
     * @param ruleSystemName    the rule system name
     * @param directories       the directories to resolve
     * @return                  the corresponding application model names.
     * @throws HRException      if a domain number is not found or the rule system is not loaded
     */
    public String[] models(String ruleSystemName, String[] directories) throws HRException {
        List<String> al = new ArrayList<String>();
        for (int i = 0;i < directories.length;i++) {
            String directory = directories[i];
            al.add(model(ruleSystemName, directory));
        }
        String[] models = new String[al.size()];
        if (!al.isEmpty())
            models = al.toArray(models);
        return models;
    }

    /**
     * Returns the application model names corresponding to the specified
     * rule system names and directories.
     *
     * @param ruleSystemNames   the rule systems names
     * @param directories       the directories to resolve
     * @return                  the corresponding application model names.
     * @throws HRException      if a domain number is not found or a rule system is not loaded
     */
    public String[] models(String[] ruleSystemNames, String[] directories) throws HRException {
        List<String> al = new ArrayList<String>();
        for (int i = 0;i < ruleSystemNames.length;i++) {
            String ruleSystemName = ruleSystemNames[i];
            for (int j = 0;j < directories.length;j++) {
                String model = model(ruleSystemName,directories[j]);
                // Repeated models are added once and the first seen order is kept.
                if (!al.contains(model))
                    al.add(model);
            }
        }
        String[] models = new String[al.size()];
        if (!al.isEmpty())
            models = al.toArray(models);
        return models;
    }

    /**
     * Returns the application model names corresponding to the specified
     * rule system names.
     *
     * @param ruleSystemNames   the rule systems names
     * @return                  the corresponding application model names.
     * @throws HRException      if a rule system is not loaded
     */
    public String[] models(String[] ruleSystemNames) throws HRException {
        List<String> al = new ArrayList<String>();
        for (int i = 0;i < ruleSystemNames.length;i++) {
            String ruleSystemName = ruleSystemNames[i];
            String[] domMod = ruleSystemModels.get(ruleSystemName);
            if (domMod == null)
                throw new HRException(TString.format("Correspondancies between domain numbers and models not yet loaded for the rule system %1",ruleSystemName));
            // Takes all ten domain slots, including null values read from the row.
            for (int j = 0;j < domMod.length;j++) {
                String model = domMod[j];
                if (!al.contains(model))
                    al.add(model);
            }
        }
        String[] models = new String[al.size()];
        if (!al.isEmpty())
            models = al.toArray(models);
        return models;
    }

    /**
     * Returns the in clause for the specified parameters.
     *
     * @param column                the column name
     * @param values                the values for the in clause
     * @return  String
     * @deprecated                  Replaced by method HRDatabase.buildINClause().
     */
    @Deprecated
    public static String buildINClause(String column,String[] values) {
        StringBuffer sb = new StringBuffer();
        String quote= "'";
        String blank= " ";
        sb.append(blank).append(column).append(" IN (");
        for (int i = 0;i < values.length;i++) {
            String value = values[i];
            // Quotes inside values are doubled to keep the SQL literal intact
            sb.append(blank).append(quote).append(value == null ? null : value.replace("'", "''")).append(quote);
            // No comma after the last value; an empty array gives an empty IN list.
            if (i !=(values.length-1))
                sb.append(",");
            sb.append(blank);
        }
        sb.append(") ");
        return sb.toString();
    }

}
