package com.quatetro.openhr.msg;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is a singleton representing the message registry. It serves to
 * establish the correlations between the message names and their codes, and to
 * check their consistency.
 */

public class MessageDescriptionRepository implements Serializable {
	private static final long serialVersionUID = 453121879754121245L;

	private static final Log logger = OPHRCLogger.main;


	private static volatile MessageDescriptionRepository repository = null;

	private Map<String, MessageDescription> messages;
	private Map<String, MessageDescription> messagesByLabel;

	/**
	 * Lazy singleton pattern initialization.
	 * Checks if an instance of repository has already been created, if not it creates one and return it.
	 * 
	 * @return The instance of the MessageDescriptionRepository.
	 */
	public static MessageDescriptionRepository getRepository() {
		// Double-checked lazy creation. The field is volatile and is assigned only after init has
		// run inside the lock, so other threads never see a partially filled instance.
		if (repository == null) {
			synchronized (MessageDescriptionRepository.class) {
				if (repository == null) {
					MessageDescriptionRepository created = new MessageDescriptionRepository();
					created.init();
					repository = created;
				}
			}
		}
		return repository;
	}

	/**
	 * Registers a description under its code and its label.
	 */
	private void registerDescription(MessageDescription description) {
		if (description != null) {
			messages.put(description.getCode(), description);
			messagesByLabel.put(description.getLabel(), description);
		}
	}

	private MessageDescriptionRepository() {
		messages = new HashMap<>();
		messagesByLabel = new HashMap<>();
	}

	/**
	 * Correlation mechanism between message codes and their names.
	 * This initialization should be done once.
	 */
	private synchronized void init() {
		if (logger.isDebugEnabled()) {
			logger.debug("Registering message descriptions ...");
		}
		Field[] fields = MessageDescription.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Only public static final fields of type MessageDescription are registered, so
			// constants of other types or visibility in that class are ignored.
			if (field.getType().equals(MessageDescription.class)
					&& (field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC
					&& (field.getModifiers() & Modifier.STATIC) == Modifier.STATIC
					&& (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
				try {
					MessageDescription description = (MessageDescription) field
						.get(null);
					boolean unknownMessageCode = !messages
						.containsKey(description.getCode());
					boolean unknownMessageLabel = !messagesByLabel
						.containsKey(description.getLabel());
					// A description is kept only if both its code and its label are new; the first
					// field met wins. Field order from getDeclaredFields is not guaranteed, so
					// which duplicate wins is not fixed.
					if (unknownMessageCode && unknownMessageLabel) {
						registerDescription(description);
					} else {
						// A code shared with R_DISPATCHER is expected and is skipped silently;
						// only label clashes are still logged for it.
						if (!unknownMessageCode
								&& !MessageDescription.R_DISPATCHER.getCode()
									.equals(description.getCode())) {
							logger.error("Found a redundant message code <"
									+ description.getCode()
									+ "> between message descriptions <"
									+ description.getLabel() + "> and <"
									+ messages.get(description.getCode())
										.getLabel()
									+ ">. Description for message <"
									+ description.getLabel()
									+ "> will be ignored !");
						}
						if (!unknownMessageLabel) {
							logger.error("Found a redundant message label <"
									+ description.getLabel()
									+ "> between message codes <"
									+ description.getCode() + "> and <"
									+ messagesByLabel.get(description.getLabel())
										.getCode()
									+ ">. Description for message <"
									+ description.getLabel()
									+ "> will be ignored !");
						}
					}
				}
				catch (Exception e) {
                                        // A failure reading any field aborts the whole
                                        // initialisation.
                                        throw new RuntimeException("Unable to reflexively retrieve message's descriptions", e);
				}
			}
		}
		// Registered after the scan, so these two overwrite any entry already stored under the
		// same code or label.
		registerDescription(MessageDescription.S_GET_SYSTEM_TOPOLOGY);
		registerDescription(MessageDescription.R_GET_SYSTEM_TOPOLOGY);
		if (logger.isDebugEnabled()) {
			logger.debug("Message descriptions successfully registered");
		}
	}

	/**
	 * Converts a message code to its name.
	 */
	public String getMessageLabel(String code) {
		MessageDescription description = getDescription(code);
		if (description != null) {
			return description.getLabel();
		} else {
			// Unknown codes give this placeholder instead of null.
			return "<unknown message code>";
		}
	}

	/**
	 * Converts a message code to its description.
	 */
	public MessageDescription getDescription(String code) {
		return messages.get(code);
	}

	/**
	 * Gives a description of message by its label.
	 */
	public MessageDescription getDescriptionByLabel(String label) {
		// Linear scan over messages by code; messagesByLabel is filled but not used here. A null
		// label matches nothing, and a description with a null label would throw.
		for (Iterator<MessageDescription> i = messages.values().iterator(); i.hasNext();) {
			MessageDescription description = i.next();
			if (description.getLabel().equals(label)) {
				return description;
			}
		}
		return null;
	}

	/**
	 * Gives a list of the messages having a direction to the client.
	 */
	public List<MessageDescription> getClientMessages() {
		// Order follows the HashMap and is not stable.
		List<MessageDescription> list = new ArrayList<>(64);
		Iterator<MessageDescription> iter = messages.values().iterator();
		while (iter.hasNext()) {
			MessageDescription curDescription = iter.next();
			if (curDescription.isClientMessage()) 
				list.add(curDescription);
		}
		return list;
	}

	/**
	 * Gives a list of the messages having a direction to the server.
	 */
	public List<MessageDescription> getServerMessages() {
		List<MessageDescription> list = new ArrayList<>(64);
		Iterator<MessageDescription> iter = messages.values().iterator();
		while (iter.hasNext()) {
			MessageDescription curDescription = iter.next();
			if (curDescription.isServerMessage())
				list.add(curDescription);
		}
		return list;
	}
}
