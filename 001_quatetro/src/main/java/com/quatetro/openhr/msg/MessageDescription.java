package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRSessionUser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Une description de message, demande ou réponse.
 * Les seules instances disponibles sont "statiques". En particulier ce
 * ne sont pas des messages.
 */
public class MessageDescription implements Serializable, Comparable<MessageDescription> {

  /**
   * The identity used by equals, hashCode and the classification sets is the code field, so
   * changing a constant's code changes how it behaves after deserialization too.
   */
  private static final long serialVersionUID = 894904743512945880L;

  /** Requests which need roles in the session. */
  private static final Set<MessageDescription> ROLE_MESSAGES = new HashSet<MessageDescription>();
  /** Requests sent by the client. */  
  private static final Set<MessageDescription> CLIENT_MESSAGES = new HashSet<MessageDescription>();
  /** Requests sent by the server. */  
  private static final Set<MessageDescription> SERVER_MESSAGES = new HashSet<MessageDescription>();
  /** Requests which need a user in the session; used to compute whether a message is privileged or not. */  
  private static final Set<MessageDescription> USER_MESSAGES = new HashSet<MessageDescription>();

  
  /**
   * Both dispatcher descriptions share the code "<>". They differ only in their labels and
   * therefore in isRequest.
   */
  public static final MessageDescription S_DISPATCHER = new MessageDescription("<>", "S_DISPATCHER");
  public static final MessageDescription R_DISPATCHER = new MessageDescription("<>", "R_DISPATCHER");
  
  /** 
   * Utilisé pour invoquer un connecteur (serveur d'évènement).
   */
  public static final MessageDescription S_OPEN_INSTANCE = new MessageDescription("02", "S_OPEN_INSTANCE");
  /**
   * Réponse à la demande d'ouverture de connexion (serveur d'évènement OpenHR Connector). 
   */
  public static final MessageDescription R_OPEN_INSTANCE = new MessageDescription("52", "R_OPEN_INSTANCE");
  /** 
   * Utilisé pour indiquer au serveur d'évènements (OpenHR Connector) la fermeture de la connexion. 
   */
  public static final MessageDescription S_CLOSE_INSTANCE = new MessageDescription("41", "S_CLOSE_INSTANCE");
  /**
   *  Réponse reçue lors de la fermeture de la connexion vers le connecteur. 
   */
  public static final MessageDescription R_CLOSE_INSTANCE = new MessageDescription("91", "R_CLOSE_INSTANCE");
  
  /** Authentification UC10. */
  public static final MessageDescription S_AUTHENTIFY_UC10_USER = new MessageDescription("14", "S_AUTHENTIFY_UC10_USER");
  /**
   * Réponse.
   */
  public static final MessageDescription R_AUTHENTIFY_UC10_USER = new MessageDescription("64", "R_AUTHENTIFY_UC10_USER");
  /** 
   * Utilisé pour ouvrir une session virtuelle sur une session OpenHR Connector.
   */
  public static final MessageDescription S_OPEN_VIRTUAL_SESSION = new MessageDescription("01", "S_OPEN_VIRTUAL_SESSION");
  /** 
   * Réponse.
   */
  public static final MessageDescription R_OPEN_VIRTUAL_SESSION = new MessageDescription("51", "R_OPEN_VIRTUAL_SESSION");
  
  /** 
   * Vérification des sessions virtuelles.
   */
  public static final MessageDescription S_CHECK_VIRTUAL_SESSIONS = new MessageDescription("05", "S_CHECK_VIRTUAL_SESSIONS");
  /**
   * Follows the usual pairing in which the response code is the request code plus 50: "05" pairs
   * with "55".
   */
  public static final MessageDescription R_CHECK_VIRTUAL_SESSIONS = new MessageDescription("55", "R_CHECK_VIRTUAL_SESSIONS");
  /**
   * Letter codes often pair by reversing the two characters, as "R3" with "3R". This is a
   * convention only; nothing in the code checks it.
   */
  public static final MessageDescription S_LIST_VIRTUAL_SESSIONS = new MessageDescription("R3", "S_LIST_VIRTUAL_SESSIONS");
  public static final MessageDescription R_LIST_VIRTUAL_SESSIONS = new MessageDescription("3R", "R_LIST_VIRTUAL_SESSIONS");

  /** 
   * Demande de description d'un utilisateur.
   */
  public static final MessageDescription S_GET_USER_DESCRIPTION = new MessageDescription("17", "S_GET_USER_DESCRIPTION");
  /**
   * Request "17" answers with "67", the same offset of 50 as the other numeric pairs.
   */
  public static final MessageDescription R_GET_USER_DESCRIPTION = new MessageDescription("67", "R_GET_USER_DESCRIPTION");
  
  /** 
   * Utilisé pour fermer la session virtuelle ouverte auprès de la session OpenHR Connector.
   */
  public static final MessageDescription S_CLOSE_VIRTUAL_SESSION = new MessageDescription("48",
      "S_CLOSE_VIRTUAL_SESSION");
  /** 
   * Réponse.
   */
  public static final MessageDescription R_CLOSE_VIRTUAL_SESSION = new MessageDescription("92",
      "R_CLOSE_VIRTUAL_SESSION");
  
  /** Demande de liste d'utilisateurs. */
  public static final MessageDescription S_GET_USERS = new MessageDescription("2U", "S_GET_USERS");
  /** Réponse : liste des utilisateurs. */
  public static final MessageDescription R_GET_USERS = new MessageDescription("U2", "R_GET_USERS");
  /** Demande de liste de rôles. */
  public static final MessageDescription S_GET_ROLES = new MessageDescription("R0", "S_GET_ROLES");
  /** Réponse : liste des rôles. */
  public static final MessageDescription R_GET_ROLES = new MessageDescription("0R", "R_GET_ROLES");
  /** Demande pour changer les attributs de l'utilisateur. */
  public static final MessageDescription S_SET_USER_ATTRIBUTES = new MessageDescription("1Y", "S_SET_USER_ATTRIBUTES");
  /** Réponse. */
  public static final MessageDescription R_SET_USER_ATTRIBUTES = new MessageDescription("6Y", "R_SET_USER_ATTRIBUTES");
  /** Demande les attributs liés aux rôles. */
  public static final MessageDescription S_GET_ROLE_ATTRIBUTES = new MessageDescription("R1", "S_GET_ROLE_ATTRIBUTES");
  /** Réponse contenant la liste des attributs de rôles. */
  public static final MessageDescription R_GET_ROLE_ATTRIBUTES = new MessageDescription("1R", "R_GET_ROLE_ATTRIBUTES");
  
  /** Ouverture d'une conversation. */
  public static final MessageDescription S_OPEN_CONVERSATION = new MessageDescription("11", "S_OPEN_CONVERSATION");
  /** Réponse. */
  public static final MessageDescription R_OPEN_CONVERSATION = new MessageDescription("61", "R_OPEN_CONVERSATION");
  /** Demande de fermeture de conversation. */
  public static final MessageDescription S_CLOSE_CONVERSATION = new MessageDescription("04", "S_CLOSE_CONVERSATION");
  /** Réponse. */
  public static final MessageDescription R_CLOSE_CONVERSATION = new MessageDescription("54", "R_CLOSE_CONVERSATION");
  
  /** Demande version serveur. */
  public static final MessageDescription S_VERSION = new MessageDescription("08", "S_VERSION");
  /** Réponse : version module serveur. */
  public static final MessageDescription R_VERSION = new MessageDescription("58", "R_VERSION");
  /** Demande des correctifs serveurs. */
  public static final MessageDescription S_GET_SERVER_FIXES = new MessageDescription("06", "S_GET_SERVER_FIXES");
  /** Réponse : correctifs serveurs. */
  public static final MessageDescription R_GET_SERVER_FIXES = new MessageDescription("56", "R_GET_SERVER_FIXES");
  /** Demande des correctifs programmes. */
  public static final MessageDescription S_GET_PROGRAM_FIXES = new MessageDescription("09", "S_GET_PROGRAM_FIXES");
  /** Réponse : correctifs programmes. */
  public static final MessageDescription R_GET_PROGRAM_FIXES = new MessageDescription("59", "R_GET_PROGRAM_FIXES");
  
  /** Demande de rafraîchir l'instance. */
  public static final MessageDescription S_REFRESH_INSTANCE = new MessageDescription("03", "S_REFRESH_INSTANCE");
  /** Réponse. */
  public static final MessageDescription R_REFRESH_INSTANCE = new MessageDescription("53", "R_REFRESH_INSTANCE");
  
  /** Demande de mise à jour du référentiel. */
  public static final MessageDescription S_GET_DICTIONARY_TIMESTAMPS = new MessageDescription("10",
      "S_GET_DICTIONARY_TIMESTAMPS");
  /** Réponse de demande de mise à jour du référentiel. */
  public static final MessageDescription R_GET_DICTIONARY_TIMESTAMPS = new MessageDescription("60",
      "R_GET_DICTIONARY_TIMESTAMPS");
  /** Demande d'entité (table). */
  public static final MessageDescription S_GET_ENTITY = new MessageDescription("3E", "S_GET");
  /** Réponse de demande liste des structures de données. */
  public static final MessageDescription R_GET_DATASTRUCTURES = new MessageDescription("9B", "R_GET_DATASTRUCTURES");
  /** Réponse de demande table des entités. */
  public static final MessageDescription R_GET_XML_ENTITIES = new MessageDescription("9E", "R_GET_XML_ENTITIES");
  /** Réponse de demande de table des sections de données. */
  public static final MessageDescription R_GET_DATASECTIONS = new MessageDescription("9I", "R_GET_DATASECTIONS");
  /** Réponse de demande de table des types de dossier. */
  public static final MessageDescription R_GET_DOSSIER_TYPES = new MessageDescription("9J", "R_GET_DOSSIER_TYPES");
  /** Réponse de demande de table des fichiers liés. */
  public static final MessageDescription R_GET_LINKS = new MessageDescription("9M", "R_GET_LINKS");
  /**
   * No matching request with a "4O" code is declared here; this response stands on its own, like
   * the other "9x" entity responses.
   */
  public static final MessageDescription R_GET_PROCESSES = new MessageDescription("9O", "R_GET_PROCESSES");
  
  /** Request used to get the labels of entities. */
  public static final MessageDescription S_GET_ENTITY_LABELS = new MessageDescription("3L", "S_GET_ENTITY_LABELS");
  /** Answer used to get the labels of entities. */
  public static final MessageDescription R_GET_ENTITY_LABELS = new MessageDescription("8L", "R_GET_ENTITY_LABELS");
  
  /** Demande d'informations sur le système. */
  public static final MessageDescription S_GET_SYSTEM_TOPOLOGY = new MessageDescription("3F",
      "S_GET_SYSTEM_TOPOLOGY");
  /**
   * Pairs with S_GET_SYSTEM_TOPOLOGY: "3F" becomes "8F", with the leading digit raised by 5.
   */
  public static final MessageDescription R_GET_SYSTEM_TOPOLOGY = new MessageDescription("8F",
      "R_GET_SYSTEM_TOPOLOGY");
  /** Demande des devises. */
  public static final MessageDescription S_GET_CURRENCIES = new MessageDescription("R2", "S_GET_CURRENCIES");
  /** Réponse des devises.*/
  public static final MessageDescription R_GET_CURRENCIES = new MessageDescription("2R", "R_GET_CURRENCIES");

  /**
   * S_SEND_MESSAGES and R_SEND_MESSAGES use reversed letter codes: "SM" and "MS".
   */
  public static final MessageDescription S_SEND_MESSAGES = new MessageDescription("SM", "S_SEND_MESSAGES");
  public static final MessageDescription R_SEND_MESSAGES = new MessageDescription("MS", "R_SEND_MESSAGES");
  
  /** Demande de sélection d'une population. */
  public static final MessageDescription S_SELECT_POPULATION = new MessageDescription("1P", "S_SELECT_POPULATION");
  /** Réponse. */
  public static final MessageDescription R_SELECT_POPULATION = new MessageDescription("6P", "R_SELECT_POPULATION");
  /** Demande de compte d'une population. */
  public static final MessageDescription S_COUNT_POPULATION = new MessageDescription("1D", "S_COUNT_POPULATION");
  /** Réponse. */
  public static final MessageDescription R_COUNT_POPULATION = new MessageDescription("6D", "R_COUNT_POPULATION");
  /** Demande de stockage d'une population. */
  public static final MessageDescription S_STORE_POPULATION = new MessageDescription("2P", "S_STORE_POPULATION");
  /** Réponse. */
  public static final MessageDescription R_STORE_POPULATION = new MessageDescription("7P", "R_STORE_POPULATION");
  /** Demande de suppression d'une population. */
  public static final MessageDescription S_DELETE_POPULATION = new MessageDescription("12", "S_DELETE_POPULATION");
  /** Réponse. */
  public static final MessageDescription R_DELETE_POPULATION = new MessageDescription("62", "R_DELETE_POPULATION");
  /** Demande de liste des populations. */
  public static final MessageDescription S_LIST_POPULATIONS = new MessageDescription("18", "S_LIST_POPULATIONS");
  /** Réponse : la liste des populations. */
  public static final MessageDescription R_LIST_POPULATIONS = new MessageDescription("68", "R_LIST_POPULATIONS");
  /** Demande de sélection et stockage d'une population. */
  public static final MessageDescription S_SELECT_AND_STORE_POPULATION = new MessageDescription("1U",
      "S_SELECT_AND_STORE_POPULATION");
  /** Réponse. */
  public static final MessageDescription R_SELECT_AND_STORE_POPULATION = new MessageDescription("6U",
      "R_SELECT_AND_STORE_POPULATION");
  
  /** Demande d'extraction des données d'une population. */
  public static final MessageDescription S_EXTRACT_POPULATION_DATA = new MessageDescription("44",
      "S_EXTRACT_POPULATION_DATA");
  /** Réponse : les données de la population. */
  public static final MessageDescription R_EXTRACT_POPULATION_DATA = new MessageDescription("94",
      "R_EXTRACT_POPULATION_DATA");
  
  /** Demande d'extraction des données de la population en cours. */
  public static final MessageDescription S_EXTRACT_DATA = new MessageDescription("46", "S_EXTRACT_DATA");
  /** Réponse contenant les données extraites de la population. */
  public static final MessageDescription R_EXTRACT_DATA = new MessageDescription("96", "R_EXTRACT_DATA");
  /** Demande d'extraction de données techniques. */
  public static final MessageDescription S_EXTRACT_TECHNICAL_DATA = new MessageDescription("45",
      "S_EXTRACT_TECHNICAL_DATA");
  /** Réponse contenant les données techniques. */
  public static final MessageDescription R_EXTRACT_TECHNICAL_DATA = new MessageDescription("95",
      "R_EXTRACT_TECHNICAL_DATA");

  /** Demande de sélection des dossiers d'un employé. */
  public static final MessageDescription S_GET_DOSSIER_TIMESTAMPS = new MessageDescription("21",
      "S_GET_DOSSIER_TIMESTAMPS");
  /** Réponse de demande de sélection des dossiers d'un employé. */
  public static final MessageDescription R_GET_DOSSIER_TIMESTAMPS = new MessageDescription("71",
      "R_GET_DOSSIER_TIMESTAMPS");
  /** Demande d'extraction des données d'un dossier. */
  public static final MessageDescription S_GET_DOSSIER_DATA = new MessageDescription("2X", "S_GET_DOSSIER_DATA");
  /** Réponse de demande d'extraction des données d'un dossier. */
  public static final MessageDescription R_GET_DOSSIER_DATA = new MessageDescription("7X", "R_GET_DOSSIER_DATA");
  /** Demande de résolution de codification d'un dossier. */
  public static final MessageDescription S_RESOLVE_NUDOSS = new MessageDescription("26", "S_RESOLVE_NUDOSS");
  /** Réponse. */
  public static final MessageDescription R_RESOLVE_NUDOSS = new MessageDescription("76", "R_RESOLVE_NUDOSS");
  /** Demande de mise à jour d'un dossier. */
  public static final MessageDescription S_UPDATE_DOSSIER = new MessageDescription("3X", "S_UPDATE_DOSSIER");
  /** Réponse. */
  public static final MessageDescription R_UPDATE_DOSSIER = new MessageDescription("8X", "R_UPDATE_DOSSIER");
  /** Demande de duplication de dossier. */
  public static final MessageDescription S_DUPLICATE_DOSSIER = new MessageDescription("4A", "S_DUPLICATE_DOSSIER");
  /** Réponse. */
  public static final MessageDescription R_DUPLICATE_DOSSIER = new MessageDescription("9A", "R_DUPLICATE_DOSSIER");

  /** Demande de lecture de donnée persistante. */
  public static final MessageDescription S_GET_USER_PERSISTENT_DATA = new MessageDescription("R5",
      "S_GET_USER_PERSISTENT_DATA");
  /** Réponse de demande de lecture de donnée persistante. */
  public static final MessageDescription R_GET_USER_PERSISTENT_DATA = new MessageDescription("5R",
      "R_GET_USER_PERSISTENT_DATA");
  /** Demande d'écriture de donnée persistante. */
  public static final MessageDescription S_SET_USER_PERSISTENT_DATA = new MessageDescription("R4",
      "S_SET_USER_PERSISTENT_DATA");
  /** Réponse de demande d'écriture de donnée persistante. */
  public static final MessageDescription R_SET_USER_PERSISTENT_DATA = new MessageDescription("4R",
      "R_SET_USER_PERSISTENT_DATA");

  /** Demande d'ajout de compteurs. */
  public static final MessageDescription S_ADD_MONITORING_ACTIONS = new MessageDescription("LB",
      "S_ADD_MONITORING_ACTIONS");
  /** Réponse de Demande d'ajout de compteurs. */
  public static final MessageDescription R_ADD_MONITORING_ACTIONS = new MessageDescription("LP",
      "R_ADD_MONITORING_ACTIONS");

  /** Demande de service. */
  public static final MessageDescription S_SERVICE = new MessageDescription("2B", "S_SERVICE");
  /** Réponse de demande de service. */
  public static final MessageDescription R_SERVICE = new MessageDescription("7B", "R_SERVICE");
  
  /** Demande via le portail. */
  public static final MessageDescription S_SELF_SERVICE = new MessageDescription("BP", "S_SELF_SERVICE");
  /** Réponse via le portail. */
  public static final MessageDescription R_SELF_SERVICE = new MessageDescription("HY", "R_SELF_SERVICE");

  /** Demande d'utilisation d'un WF (snapshot). */
  public static final MessageDescription S_TRIGGER_WORKFLOW_BR = new MessageDescription("BR", "S_TRIGGER_WORKFLOW_BR");
  /** Demande d'utilisation d'un WF (Liste doss.). */
  public static final MessageDescription S_TRIGGER_WORKFLOW_BS = new MessageDescription("BS", "S_TRIGGER_WORKFLOW_BS");
  /** Demande d'utilisation d'un WF (Nom). */
  public static final MessageDescription S_TRIGGER_WORKFLOW_BT = new MessageDescription("BT", "S_TRIGGER_WORKFLOW_BT");
  
  /** Demande de liste des évènements. */
  public static final MessageDescription S_EVENT_LIST = new MessageDescription("L0", "S_EVENT_LIST");
  /** Réponse de liste des évènements. */
  public static final MessageDescription R_EVENT_LIST = new MessageDescription("L5", "R_EVENT_LIST");
  /** Demande de détails sur un évènement. */
  public static final MessageDescription S_EVENT_DETAIL = new MessageDescription("L1", "S_EVENT_DETAIL");
  /** Réponse de détails sur un évènement. */
  public static final MessageDescription R_EVENT_DETAIL = new MessageDescription("L6", "R_EVENT_DETAIL");
  /** Demande de création d'un évènement. */
  public static final MessageDescription S_EVENT_CREATE = new MessageDescription("L2", "S_EVENT_CREATE");
  /** Réponse de création d'un évènement. */
  public static final MessageDescription R_EVENT_CREATE = new MessageDescription("L7", "R_EVENT_CREATE");
  /** Demande de suppression d'un évènement. */
  public static final MessageDescription S_EVENT_DELETE = new MessageDescription("L3", "S_EVENT_DELETE");
  /** Réponse de suppression d'un évènement. */
  public static final MessageDescription R_EVENT_DELETE = new MessageDescription("L8", "R_EVENT_DELETE");
  /** Demande d'initialisation des évènements. */
  public static final MessageDescription S_EVENT_FLUSH = new MessageDescription("L4", "S_EVENT_FLUSH");
  /** Réponse d'initialisation des évènements. */
  public static final MessageDescription R_EVENT_FLUSH = new MessageDescription("L9", "R_EVENT_FLUSH");
  /** Demande de mises à jour d'indices d'évènement. */
  public static final MessageDescription S_EVENT_INDICS = new MessageDescription("LA", "S_EVENT_INDICS");
  /** Réponse de mises à jour d'indices d'évènement. */
  public static final MessageDescription R_EVENT_INDICS = new MessageDescription("LN", "R_EVENT_INDICS");

  /** Réponse : erreur de traitement du dossier. */
  public static final MessageDescription R_DOSSIER_ERROR = new MessageDescription("97", "R_DOSSIER_ERROR");
  /** Réponse : message système. */
  public static final MessageDescription R_SYSTEM_ERROR = new MessageDescription("98", "R_SYSTEM_ERROR");

  /*
   * Attributs.
   */
  
  /** Indique si le type de message est une demande (libellé commençant par "S_"). */
  private final boolean request;
  /** Code du type de message sur l'ordinateur distant. */
  private final String code;
  /** Libellé court du type de message. Il peut éventuellement ne pas être unique. */
  private final String label;
  
  /*
   * Constructeurs.
   */
  
  // Le sens (demande ou réponse) est déduit du préfixe du libellé
  private MessageDescription(String code, String label) {
    // The fields are final and set once here. Instances exist only as the static constants because
    // the constructor is private.
    super();
    // Whether a description is a request comes only from the "S_" prefix of the label, so renaming
    // a label can flip isRequest and disable the user and role checks.
    this.request = label.startsWith("S_");
    this.code = code;
    this.label = label;
  }

  /*
   * Accesseurs.
   */
  
  public String getCode() {
    return this.code;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public boolean isRequest() {
    return request;
  }
  
  /*
   * Redéfinitions.
   */

  /**
   * Redéfinition de la méthode <code>equals</code> du type de message. Des types de message sont considérés égaux quand ils
   * possèdent un même code.
   */
  public final boolean equals(Object other) {
    // A null or foreign type gives false; identity is checked first as a shortcut.
    if (other != null) {
      if (this == other) {
        return true;
      } else if (other instanceof MessageDescription) {
        MessageDescription description = (MessageDescription) other;
        // Equality rests on the code alone, so S_DISPATCHER and R_DISPATCHER, which share "<>",
        // are equal. Set lookups, and the equals checks in isPrivilegied and isSensitive, cannot
        // tell them apart.
        return (code.equals(description.code));
      }
    }
    return false;
  }
  
  /**
   * Indique si le type de message est soumis à la précence d'un utilisateur dans la session pour pouvoir être envoyé.
   */
  public final boolean isUserRequired() {
    // Responses are never user-bound, even one whose code equals a registered request, such as
    // R_DISPATCHER, which shares a code with S_DISPATCHER.
    if (request) {
      return USER_MESSAGES.contains(this);
    } else {
      return false;
    }
  }
  
  /**
   * Indique si le type de message est soumis à la précence de rôles dans la session pour pouvoir être envoyé.
   */
  public final boolean isRoleRequired() {
    // Same guard as isUserRequired: only requests can require roles, so a response that shares a
    // code with a registered request still returns false.
    if (request) {
      return ROLE_MESSAGES.contains(this);
    } else {
      return false;
    }
  }
  
  /**
   * Redéfinition de la méthode <code>hashCode</code> du type de message. La méthode <code>hashCode</code> de la superclasse
   * <code>Object</code> est appelée si le code n'est pas défini.
   */
  public final int hashCode() {
    // Consistent with equals: equal codes give equal hash codes. The fallback to the identity hash
    // only applies if code is null, and no constant here has a null code.
    return code != null ? code.hashCode() : super.hashCode();
  }

  /**
   * Redéfinition de la méthode <code>toString</code> du type de message.
   */
  public String toString() {
    // The output shows the computed userRequired and roleRequired flags as well as the stored
    // fields, so it reflects set membership at call time.
    final ToStringBuilder builder = new ToStringBuilder(this)
        .append("code", code)
        .append("label", label)
        .append("request", request)
        .append("userRequired", this.isUserRequired())
        .append("roleRequired", this.isRoleRequired());
    return builder.toString();
  }

  /**
   * Set membership uses equals, so any description whose code matches a registered one counts. No
   * isRequest check is made here, so R_DISPATCHER also answers true because it shares its code
   * with S_DISPATCHER.
   */
  public final boolean isClientMessage() {
    return CLIENT_MESSAGES.contains(this);
  }
  
  /**
   * No request check is made here either. Membership is by code through equals.
   */
  public final boolean isServerMessage() {
    return SERVER_MESSAGES.contains(this);
  }
  
  /*
   * Méthodes.
   */

  /**
   *  Check wether or not this message code is valid.
   *  
   *  @return True if a message description is registered for this code. Otherwise returns false. 
   */
  public static final boolean isValidMessageCode(final String code) {
    // This checks the repository lookup, not the constants declared here, so a code is valid only
    // if it is registered there.
    return MessageDescriptionRepository.getRepository().getDescription(code) != null;
  }
  
  /**
   * Remplit les ensembles utilisés pour classer les types de message.
   */
  static {
    // Every role message is also listed in USER_MESSAGES and CLIENT_MESSAGES. Keep the lists in
    // step when adding a role message.
    ROLE_MESSAGES.add(S_DELETE_POPULATION);
    ROLE_MESSAGES.add(S_DUPLICATE_DOSSIER);
    ROLE_MESSAGES.add(S_EXTRACT_DATA);
    ROLE_MESSAGES.add(S_RESOLVE_NUDOSS);
    ROLE_MESSAGES.add(S_GET_DOSSIER_DATA);
    ROLE_MESSAGES.add(S_GET_DOSSIER_TIMESTAMPS);
    ROLE_MESSAGES.add(S_LIST_POPULATIONS);
    ROLE_MESSAGES.add(S_COUNT_POPULATION);
    ROLE_MESSAGES.add(S_SELECT_AND_STORE_POPULATION);
    ROLE_MESSAGES.add(S_SELECT_POPULATION);
    ROLE_MESSAGES.add(S_STORE_POPULATION);
    ROLE_MESSAGES.add(S_UPDATE_DOSSIER);
    ROLE_MESSAGES.add(S_EXTRACT_POPULATION_DATA);
    ROLE_MESSAGES.add(S_SELF_SERVICE);
    ROLE_MESSAGES.add(S_GET_USER_PERSISTENT_DATA);
    ROLE_MESSAGES.add(S_SET_USER_PERSISTENT_DATA);
    
    // A request may be both a server and a client message; S_CLOSE_INSTANCE, S_GET_DOSSIER_DATA
    // and S_EVENT_CREATE appear in both sets.
    SERVER_MESSAGES.add(S_AUTHENTIFY_UC10_USER);
    SERVER_MESSAGES.add(S_CLOSE_INSTANCE);
    SERVER_MESSAGES.add(S_CLOSE_VIRTUAL_SESSION);
    SERVER_MESSAGES.add(S_GET_SERVER_FIXES);
    SERVER_MESSAGES.add(S_GET_PROGRAM_FIXES);
    SERVER_MESSAGES.add(S_GET_SYSTEM_TOPOLOGY);
    SERVER_MESSAGES.add(S_GET_USER_DESCRIPTION);
    SERVER_MESSAGES.add(S_GET_USERS);
    SERVER_MESSAGES.add(S_OPEN_INSTANCE);
    SERVER_MESSAGES.add(S_OPEN_VIRTUAL_SESSION);
    SERVER_MESSAGES.add(S_TRIGGER_WORKFLOW_BR);
    SERVER_MESSAGES.add(S_TRIGGER_WORKFLOW_BS);
    SERVER_MESSAGES.add(S_TRIGGER_WORKFLOW_BT);    
    SERVER_MESSAGES.add(S_VERSION);
    SERVER_MESSAGES.add(S_GET_DOSSIER_DATA);
    SERVER_MESSAGES.add(S_EXTRACT_TECHNICAL_DATA);
    
    SERVER_MESSAGES.add(S_EVENT_CREATE); 
    SERVER_MESSAGES.add(S_SEND_MESSAGES); 
    
    CLIENT_MESSAGES.add(S_CHECK_VIRTUAL_SESSIONS);
    CLIENT_MESSAGES.add(S_CLOSE_CONVERSATION);
    CLIENT_MESSAGES.add(S_CLOSE_INSTANCE);
    CLIENT_MESSAGES.add(S_COUNT_POPULATION);
    CLIENT_MESSAGES.add(S_DELETE_POPULATION);
    CLIENT_MESSAGES.add(S_DISPATCHER);
    CLIENT_MESSAGES.add(S_DUPLICATE_DOSSIER);
    CLIENT_MESSAGES.add(S_EXTRACT_DATA);
    CLIENT_MESSAGES.add(S_EXTRACT_POPULATION_DATA);
    CLIENT_MESSAGES.add(S_EXTRACT_TECHNICAL_DATA);
    CLIENT_MESSAGES.add(S_GET_SERVER_FIXES);
    CLIENT_MESSAGES.add(S_GET_PROGRAM_FIXES);
    CLIENT_MESSAGES.add(S_GET_CURRENCIES);
    CLIENT_MESSAGES.add(S_GET_DICTIONARY_TIMESTAMPS);
    CLIENT_MESSAGES.add(S_GET_DOSSIER_DATA);
    CLIENT_MESSAGES.add(S_GET_DOSSIER_TIMESTAMPS);
    CLIENT_MESSAGES.add(S_GET_ENTITY);
    CLIENT_MESSAGES.add(S_GET_ROLE_ATTRIBUTES);
    CLIENT_MESSAGES.add(S_GET_ROLES);
    CLIENT_MESSAGES.add(S_GET_SYSTEM_TOPOLOGY);
    CLIENT_MESSAGES.add(S_GET_USER_DESCRIPTION);
    CLIENT_MESSAGES.add(S_GET_USERS);
    CLIENT_MESSAGES.add(S_LIST_POPULATIONS);
    CLIENT_MESSAGES.add(S_OPEN_CONVERSATION);
    CLIENT_MESSAGES.add(S_OPEN_INSTANCE);
    CLIENT_MESSAGES.add(S_REFRESH_INSTANCE);
    CLIENT_MESSAGES.add(S_RESOLVE_NUDOSS);
    CLIENT_MESSAGES.add(S_SELECT_AND_STORE_POPULATION);
    CLIENT_MESSAGES.add(S_SELECT_POPULATION);
    CLIENT_MESSAGES.add(S_SELF_SERVICE);
    CLIENT_MESSAGES.add(S_SERVICE);
    CLIENT_MESSAGES.add(S_STORE_POPULATION);
    CLIENT_MESSAGES.add(S_UPDATE_DOSSIER);
    CLIENT_MESSAGES.add(S_VERSION);
    CLIENT_MESSAGES.add(S_LIST_VIRTUAL_SESSIONS);
                   
    CLIENT_MESSAGES.add(S_EVENT_CREATE);
    CLIENT_MESSAGES.add(S_EVENT_DELETE);
    CLIENT_MESSAGES.add(S_EVENT_DETAIL);
    CLIENT_MESSAGES.add(S_EVENT_FLUSH);
    CLIENT_MESSAGES.add(S_EVENT_INDICS);
    CLIENT_MESSAGES.add(S_EVENT_LIST);
    CLIENT_MESSAGES.add(S_SET_USER_ATTRIBUTES);
    CLIENT_MESSAGES.add(S_SEND_MESSAGES);
    CLIENT_MESSAGES.add(S_GET_USER_PERSISTENT_DATA);
    CLIENT_MESSAGES.add(S_SET_USER_PERSISTENT_DATA);
    CLIENT_MESSAGES.add(S_ADD_MONITORING_ACTIONS);
    CLIENT_MESSAGES.add(S_GET_ENTITY_LABELS);
    
    // USER_MESSAGES feeds isUserRequired, which decides in isPrivilegied whether the virtual
    // session id or the fixed list applies. Adding a request here removes it from the fixed-list
    // path.
    USER_MESSAGES.add(S_CLOSE_VIRTUAL_SESSION);
    USER_MESSAGES.add(S_CLOSE_CONVERSATION);
    USER_MESSAGES.add(S_SELECT_POPULATION);
    USER_MESSAGES.add(S_COUNT_POPULATION);
    USER_MESSAGES.add(S_STORE_POPULATION);
    USER_MESSAGES.add(S_DELETE_POPULATION);
    USER_MESSAGES.add(S_LIST_POPULATIONS);
    USER_MESSAGES.add(S_SELECT_AND_STORE_POPULATION);
    USER_MESSAGES.add(S_EXTRACT_DATA);
    USER_MESSAGES.add(S_GET_DOSSIER_TIMESTAMPS);
    USER_MESSAGES.add(S_GET_DOSSIER_DATA);
    USER_MESSAGES.add(S_RESOLVE_NUDOSS);
    USER_MESSAGES.add(S_UPDATE_DOSSIER);
    USER_MESSAGES.add(S_DUPLICATE_DOSSIER);
    USER_MESSAGES.add(S_EXTRACT_POPULATION_DATA);
    USER_MESSAGES.add(S_SELF_SERVICE);
    USER_MESSAGES.add(S_GET_USER_PERSISTENT_DATA);
    USER_MESSAGES.add(S_SET_USER_PERSISTENT_DATA);
  }

  /**
   * Compares this object with the specified object for order.
   */
  public int compareTo(final MessageDescription description) {
    // Ordering by label is not consistent with equals, which compares codes. Two descriptions with
    // equal codes but different labels compare as non-zero, and a null argument throws
    // NullPointerException.
    return label.compareTo(description.label);
  }
  
  /**
   * Privileged when the message needs a user and travels on the session whose id equals
   * IHRSessionUser.VIRTUAL_SESSION_ID, or when it is one of the fixed request types below. For
   * S_DISPATCHER, it depends on the dispatcher service name.
   */
  private boolean isPrivilegied(final String virtualSessionId, final String dispatcherService) {
    boolean privilegied = false;
    // A user-bound message never reaches the fixed list below; its answer depends only on the
    // virtual session id.
    if (this.isUserRequired()) {
      // the message requires a user: privileged only when sent on the primary virtual session
      return StringUtils.equals(IHRSessionUser.VIRTUAL_SESSION_ID, virtualSessionId);
    } else {
      if (this.equals(S_GET_SYSTEM_TOPOLOGY)) {
        privilegied = true;
      } else if (this.equals(S_LIST_VIRTUAL_SESSIONS)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_CREATE)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_DELETE)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_DETAIL)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_FLUSH)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_INDICS)) {
        privilegied = true;
      } else if (this.equals(S_EVENT_LIST)) {
        privilegied = true;
      } else if (this.equals(S_SEND_MESSAGES)) {
        privilegied = true;
      } else if (this.equals(S_ADD_MONITORING_ACTIONS)) {
        privilegied = true;
      } else if (this.equals(S_DISPATCHER)) {
        // Service names are compared case-sensitively and must match exactly; a null
        // dispatcherService matches none of them and leaves the message unprivileged.
        if ("*ARCHIV".equals(dispatcherService)) {
          privilegied = true;
        } else if ("*EXECRQ".equals(dispatcherService)) {
          privilegied = true;
        } else if ("*TRACE".equals(dispatcherService)) {
          privilegied = true;
        }
      }
    }
    return privilegied;
  }
  
  /**
   * Only S_DISPATCHER can be sensitive, and only for the exact service name "**LOGIN"; a null name
   * gives false.
   */
  private boolean isSensitive(final String dispatcherService) {
    boolean sensitive = false;
    if (this.equals(S_DISPATCHER)) {
      if (StringUtils.equals("**LOGIN", dispatcherService)) {
        sensitive = true;
      }
    }
    return sensitive;
  }
  
  /**
   * Precedence matters: a message that is both privileged and sensitive is reported as
   * PRIVILEGIED. For example, "**LOGIN" on S_DISPATCHER is not privileged, so it falls through to
   * SENSITIVE.
   */
  public final HRMessage.Nature getNature(final String virtualSessionId, final String dispatcherService) {
    if (this.isPrivilegied(virtualSessionId, dispatcherService)) {
      return HRMessage.Nature.PRIVILEGIED;
    } else if (this.isSensitive(dispatcherService)) {
      return HRMessage.Nature.SENSITIVE;
    } else {
      return HRMessage.Nature.NORMAL;
    }
  }
}
