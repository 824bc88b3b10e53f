package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRExtractionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This utility class is a helper to manage models associated with directories.
 */

@SuppressWarnings({"AccessToStaticFieldLockedOnInstance", "SynchronizeOnNonFinalField"})

public class ModelResolver
{
    /**
     * Logger.
     */

    private static final Log logger = OPHRCLogger.main;

    /**
     * Conversation.
     */

    private IHRConversation conversation;

    /**
     * Role.
     */

    private IHRRole role;

    /**
     * Rule system providers.
     */

    private Map<String, RuleSystemProvider> ruleSystemProviders = Collections.synchronizedMap(new HashMap<String, RuleSystemProvider>());

    /**
     * Domain resolver.
     */

    private DomainResolver domainResolver;

    /**
     * Models by rule system data structure, by domain, by name.
     */

    private Map<String, Map<Integer, Map<String, Model>>> models = Collections.synchronizedMap(new LinkedHashMap<String, Map<Integer, Map<String, Model>>>());

    /**
     * Rule system data structure resolver.
     */

    private RuleSystemDataStructureResolver ruleSystemDataStructureResolver;

    /**
     * Constructor.
     *
     * @param pConversation conversation
     * @param pRole         role
     */

    public ModelResolver(IHRConversation pConversation, IHRRole pRole)
    {
        // Checks are repeated in init because every constructor funnels through it; the session
        // constructors rely on init to reject a null main conversation or role.
        Validate.isTrue(pConversation != null, "The given conversation is null");
        Validate.isTrue(pRole != null, "The given role is null");

        init(pConversation, pRole);
    }

    private void init(IHRConversation pConversation, IHRRole pRole)
    {
        Validate.isTrue(pConversation != null, "The given conversation is null");
        Validate.isTrue(pRole != null, "The given role is null");

        conversation = pConversation;
        role = pRole;

        // Both resolvers are bound to the session of the conversation's user, so the cache they
        // hold is scoped to that session.
        domainResolver = new DomainResolver(conversation.getUser().getSession());
        ruleSystemDataStructureResolver = new RuleSystemDataStructureResolver(conversation.getUser().getSession());
    }

    /**
     * Constructor.
     *
     * @param pSession session
     */

    public ModelResolver(IHRSession pSession)
    {
        // Only the session is checked here; a null session user from getSessionUser would fail
        // with a NullPointerException on the next line, not a validation message.
        Validate.isTrue(pSession != null, "The given session is null");

        IHRSessionUser sessionUser = pSession.getSessionUser();

        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Constructor.
     *
     * @param pSession session
     * @param pUser    user
     */

    public ModelResolver(IHRSession pSession, IHRUser pUser)
    {
        Validate.isTrue(pSession != null, "The given session is null");
        Validate.isTrue(pUser != null, "The given user is null");

        // The user-specific session user is used, so models are resolved with that user's main
        // conversation and role.
        IHRSessionUser sessionUser = pSession.getSessionUser(pUser);

        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Gets the session.
     *
     * @return session
     */

    public IHRSession getSession()
    {
        return conversation.getUser().getSession();
    }

    /**
     * Gets the model matching the given parameters.
     *
     * @param pRuleSystem              rule system to use (can be equal to <code>"   "</code>)
     * @param pDataStructure           data structure
     * @param pRuleSystemDataStructure rule system data structure
     * @param pDirectory               directory
     * @return the model matching the given parameters
     */

    public synchronized String getModel(String pRuleSystem, String pDataStructure, String pRuleSystemDataStructure, String pDirectory)
    {
        // Unlike the three-argument overload, arguments are validated only inside doGetModel,
        // under the same lock.
        return doGetModel(pRuleSystem, pDataStructure, pRuleSystemDataStructure, pDirectory);
    }

    /**
     * Gets the model matching the given parameters.
     *
     * @param pRuleSystem    rule system to use (can be equal to <code>"   "</code>)
     * @param pDataStructure data structure
     * @param pDirectory     directory
     * @return the model matching the given parameters
     */

    public synchronized String getModel(String pRuleSystem, String pDataStructure, String pDirectory)
    {
        // Data validation

        Validate.isTrue("   ".equals(pRuleSystem) ||
                !StringUtils.isBlank(pRuleSystem), "The given rule system <" + pRuleSystem + "> isn't valid");
        Validate.isTrue(!StringUtils.isBlank(pDataStructure), "The given data structure <" + pDataStructure + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(pDirectory), "The given directory <" + pDirectory + "> is blank");

        // The rule system data structure is derived from the data structure before the lookup, so
        // callers need not know it.
        String ruleSystemDataStructure = ruleSystemDataStructureResolver.getRuleSystemDataStructure(pDataStructure);

        return doGetModel(pRuleSystem, pDataStructure, ruleSystemDataStructure, pDirectory);
    }

    /**
     * Gets the model matching the given parameters.
     *
     * @param pRuleSystem              rule system
     * @param pDataStructure           data structure
     * @param pRuleSystemDataStructure rule system data structure
     * @param pDirectory               directory
     * @return the model matching the given parameters
     */

    private String doGetModel(String pRuleSystem, String pDataStructure, String pRuleSystemDataStructure, String pDirectory)
    {
        // Data validation

        Validate.isTrue("   ".equals(pRuleSystem) ||
                !StringUtils.isBlank(pRuleSystem), "The given rule system <" + pRuleSystem + "> isn't valid");
        Validate.isTrue(!StringUtils.isBlank(pDataStructure), "The given data structure <" + pDataStructure + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(pRuleSystemDataStructure), "The given rule system data structure <" + pRuleSystemDataStructure + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(pDirectory), "The given directory <" + pDirectory + "> is blank");

        // The directories "AAA" and "AAB" have no domain or model

        if ("AAA".equals(pDirectory) || "AAB".equals(pDirectory))
            return "   ";

        // Providers are cached per rule system data structure, not per data structure; two data
        // structures sharing one rule system data structure share one provider.
        RuleSystemProvider ruleSystemProvider = ruleSystemProviders.get(pRuleSystemDataStructure);

        if (ruleSystemProvider == null)
        {
            // Lazy creation

            ruleSystemProvider = new RuleSystemProvider(conversation, role);

            // The synchronized map alone does not make get-then-put atomic; the method lock on the
            // public callers is what prevents two providers for one key.
            ruleSystemProviders.put(pRuleSystemDataStructure, ruleSystemProvider);
        }

        RuleSystem ruleSystem = ruleSystemProvider.getRuleSystem(pDataStructure, pRuleSystem);

        // A missing rule system is logged and yields an empty string, not a three-space model, so
        // callers can tell it apart from the directories without models.
        if (ruleSystem == null)
        {
            logger.warn("2030", new Object[]{pRuleSystem});
            return "";
        }

        int domain = domainResolver.getDomain(pRuleSystemDataStructure, pDirectory);

        // A domain of -1 means the directory has no domain; the empty string is returned instead
        // of querying the rule system.
        if (domain == -1)
            return "";

        return ruleSystem.getModel(domain);
    }

    /**
     * Gets the models matching the given domain.
     *
     * @param pRuleSystemDataStructure rule system data structure
     * @param pDomain                  domain (strictly greater than zero)
     * @return a sorted list of {@link Model}
     */

    public synchronized List<Model> getModels(String pRuleSystemDataStructure, int pDomain)
    {
        // Data validation

        Validate.isTrue(!StringUtils.isBlank(pRuleSystemDataStructure), "The given rule system data structure <" + pRuleSystemDataStructure + "> is blank");
        // Zero and negative domains are rejected; the directory overload handles the -1 that getDomain
        // returns for an unknown directory before calling this method.
        Validate.isTrue(pDomain > 0, "The given domain <" + pDomain + "> must be positive");

        Map<Integer, Map<String, Model>> modelsByDomain = getModels(pRuleSystemDataStructure);

        if (modelsByDomain != null)
        {
            Map<String, Model> domainModels = modelsByDomain.get(pDomain);

            if (domainModels != null)
            {
                // A copy is sorted so the cached map is never reordered or exposed to callers.
                List<Model> list = new ArrayList<Model>(domainModels.values());

                Collections.sort(list);

                return list;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Gets the models of the given rule system data structure. The map is empty if no model was found.
     * The retrieved map is an unmodifiable view on the internal map.
     *
     * @param pRuleSystemDataStructure rule system data structure
     * @return the models (from domains to names to models) matching the rule system data structure
     */

    public synchronized Map<Integer, Map<String, Model>> getModels(String pRuleSystemDataStructure)
    {
        // Data validation

        Validate.isTrue(!StringUtils.isBlank(pRuleSystemDataStructure), "The given rule system data structure <" + pRuleSystemDataStructure + "> is blank");

        // An empty result is cached too, so a structure with no models is queried only once until
        // clear is called.
        if (!models.containsKey(pRuleSystemDataStructure))
            // Lazy loading

            models.put(pRuleSystemDataStructure, loadModels(pRuleSystemDataStructure));

        // The caller gets a read-only view of the outer map only; the inner per-domain maps remain
        // the live cached maps.
        return Collections.unmodifiableMap(models.get(pRuleSystemDataStructure));
    }

    /**
     * Loads the models for the given rule system data structure.
     *
     * @param pRuleSystemDataStructure rule system data structure (can't be blank)
     * @return the models (from domains to names to models) for the given rule system data structure
     */

    private Map<Integer, Map<String, Model>> loadModels(String pRuleSystemDataStructure)
    {
        Map<Integer, Map<String, Model>> models = null;

        if (logger.isDebugEnabled())
            logger.debug("Loading models for (rule system) data structure <" + pRuleSystemDataStructure + "> ...");

        HRExtractionSource extractionSource = new HRExtractionSource();

        extractionSource.setConversation(conversation);
        extractionSource.setRole(role);
        // The table names are built by suffixing 00 and 01 to the rule system data structure, so
        // it must be a valid table prefix. The ORDER BY on domain then code is required: the loop
        // below groups rows by detecting when these values change.
        extractionSource.setSQLExtraction(
                new StringBuilder().
                        append("SELECT A.TEREGX, A.CDCODE, B.CDLANG, B.LIBLON, B.LIBABR, A.PGPDOS FROM ").
                        append(pRuleSystemDataStructure).append("00 A, ").append(pRuleSystemDataStructure).append("01 B ").
                        append("WHERE A.NUDOSS = B.NUDOSS AND A.CDSTCO = <QB>").append("AAA").append("<QE> ").
                        append("ORDER BY TEREGX, CDCODE, CDLANG").
                        toString());
        extractionSource.setActive(true);

        int modelCount = 0;

        try
        {
            TDataNode node = extractionSource.getDataNode();

            if (node.first())
            {
                // The record count is only a capacity hint; there are usually fewer domains than
                // rows because each model has one row per language.
                models = new LinkedHashMap<Integer, Map<String, Model>>(node.getRecordCount());

                int prevDomain = -1;
                String prevName = null;
                Map<String, Model> curModels = new HashMap<String, Model>();
                Model curModel = null;

                do
                {
                    // TEREGX must hold an integer; a non-numeric value throws
                    // NumberFormatException and aborts the whole load.
                    int curDomain = Integer.parseInt(node.getStringByName("TEREGX"));
                    String curName = node.getStringByName("CDCODE");
                    String curLanguage = node.getStringByName("CDLANG");
                    String curShortLabel = node.getStringByName("LIBABR");
                    String curLongLabel = node.getStringByName("LIBLON");

                    // -1 marks the first row; it works because valid domains are positive.
                    if (prevDomain == -1)
                    {
                        curModel = new Model(curDomain, curName);
                    }
                    else if (curDomain != prevDomain)
                    {
                        // A domain change closes the previous domain: its map is stored and a
                        // fresh one started. Example: rows (1,A),(1,B),(2,A) store domain 1 with A
                        // and B when the third row is read.
                        if (logger.isDebugEnabled())
                            logger.debug("Loaded " + Integer.toString(curModels.size()) + " model(s) for domain <" + prevDomain + ">");

                        models.put(prevDomain, curModels);
                        modelCount += curModels.size();
                        curModels = new HashMap<String, Model>();
                        curModel = new Model(curDomain, curName);
                    }
                    else if (!curName.equals(prevName))
                    {
                        // A new name in the same domain starts a new model; consecutive rows with
                        // the same name only add more language labels to it.
                        curModel = new Model(curDomain, curName);
                    }

                    curModel.addLabels(curLanguage, curShortLabel, curLongLabel);

                    // Re-putting the same model for each language row is harmless since the key
                    // and value do not change.
                    curModels.put(curModel.getName(), curModel);

                    prevDomain = curDomain;
                    prevName = curName;
                }
                while (node.next());

                // The last domain is never closed inside the loop, so it is stored here;
                // prevDomain is always set once at least one row was read.
                if (prevDomain != -1)
                {
                    if (logger.isDebugEnabled())
                        logger.debug("Loaded " + Integer.toString(curModels.size()) + " model(s) for domain <" + prevDomain + ">");

                    models.put(prevDomain, curModels);
                    modelCount += curModels.size();
                }
            }
        }
        finally
        {
            // The source is closed even when parsing or the query fails.
            if (extractionSource.isActive())
                extractionSource.setActive(false);
        }

        if (logger.isDebugEnabled())
            logger.debug("Successfully loaded " + Integer.toString(modelCount) + " model(s) for (rule system) data structure <" + pRuleSystemDataStructure + ">");

        // With no rows the map was never created, so an immutable empty map is returned instead of
        // null.
        if (models == null)
            return Collections.emptyMap();

        return models;
    }

    /**
     * Gets the models matching the given directory.
     *
     * @param pRuleSystemDataStructure rule system data structure
     * @param pDirectory               directory
     * @return a sorted list of {@link Model}
     */

    public synchronized List<Model> getModels(String pRuleSystemDataStructure, String pDirectory)
    {
        // Data validation

        Validate.isTrue(!StringUtils.isBlank(pRuleSystemDataStructure), "The given rule system data structure <" + pRuleSystemDataStructure + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(pDirectory), "The given directory <" + pDirectory + "> is blank");

        // The directories "AAA" and "AAB" have no domain or model

        if ("AAA".equals(pDirectory) || "AAB".equals(pDirectory))
            return Arrays.asList(new Model(1, "   "));

        int domain = domainResolver.getDomain(pRuleSystemDataStructure, pDirectory);

        if (domain == -1)
            return Collections.emptyList();

        return getModels(pRuleSystemDataStructure, domain);
    }

    /**
     * Gets the accessed user.
     *
     * @return user
     */

    public IHRUser getUser()
    {
        return conversation.getUser();
    }

    /**
     * Gets the conversation.
     *
     * @return conversation
     */

    public IHRConversation getConversation()
    {
        return conversation;
    }

    /**
     * Gets the role.
     *
     * @return role
     */

    public IHRRole getRole()
    {
        return role;
    }

    /**
     * Clears any temporary business data.
     */

    @SuppressWarnings({"CallToNativeMethodWhileLocked"})

    public synchronized void clear()
    {
        // All four caches are cleared together so a provider or model is never left built from
        // stale domain or structure data.
        domainResolver.clear();
        models.clear();
        ruleSystemDataStructureResolver.clear();
        ruleSystemProviders.clear();
    }
}
