package com.quatetro.openhr.entity;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.openhr.entity.Entity.ID;
import com.quatetro.openhr.msg.HRMsgExtractTechnicalData;
import com.quatetro.openhr.msg.HRResultExtractTechnicalData;
import com.quatetro.util.TFormatter;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Base entity manager. Subclass it and <tt>buildStatement(Collection<ID>)</tt> method to enable loading.
 */
abstract class AbstractEntityManager implements IEntityManager {
	/** Technical extraction ITEM name for modification timestamp column */
	static final String ITEM_PUBLISHING_TIMESTAMP = "TIMESTAMP";
	
	/** Technical extraction ITEM name for publisher user ID column */
	static final String ITEM_PUBLISHER_ID = "PUBLISHER";

	/** Technical extraction ITEM name for version column */
	static final String ITEM_VERSION = "STUDIO";

	/** Technical extraction ITEM name for entity type column */
	static final String ITEM_ENTITY_TYPE = "TYPE";

	/** Technical extraction ITEM name for entity name column */
	static final String ITEM_ENTITY_ID = "ID";

	/** Technical extraction ITEM name for data chunk column */
	static final String ITEM_ENTITY_DATA = "DATA";

	private static final Log logger = OPHRCLogger.main;

	/** Session used to execute the technical extraction query */
	private final IHRSession session;

	/** Number of entity IDs contained in a query when processing collection as a whole */
	private int packetSize = 100;
	
	public AbstractEntityManager(final IHRSession session) {
		Validate.isTrue(session != null, "The given session is null");

		this.session = session;
	}
	
	/** For subclasses dealing with complex querying */
	protected AbstractEntityManager() {
		this.session = null;
	}
	
	@Override
	public Entity getEntity(final ID id) {
		Validate.isTrue(id != null, "The given entity ID is null");

		// A missing entity comes back as null from the map lookup.
		return getEntityMap(Arrays.asList(new ID[]{id})).get(id);
	}

	@Override
	public List<Entity> getEntities(final Collection<ID> collection) {
		return new ArrayList<Entity>(getEntityMap(collection).values());
	}

	/** 
	 * Builds the statement allowing retrieving entities from list of IDs. Requested data columns are <ul>
	 *   <li>{@value #ITEM_ENTITY_ID} : entity ID</li>
	 *   <li>{@value #ITEM_ENTITY_TYPE} : entity type</li>
	 *   <li>{@value #ITEM_PUBLISHING_TIMESTAMP} : timestamp of latest publishing</li>
	 *   <li>{@value #ITEM_PUBLISHER_ID} : user ID of latest publishing</li>
	 *   <li>{@value #ITEM_VERSION} : entity version (studio)</li>
	 *   <li>{@value #ITEM_ENTITY_DATA} : data chunks for the entity</li>
	 * </ul>
	 * All the entities found from IDs list must be returned, and data chunks must be sorted accordingly (paragraph index within entity).
	 * A maximum of {@link #getPacketSize()} entity IDs will be given to this method.
	 * @param ids entity IDs to retrieve
	 * @return valid technical extraction statement returning above columns for wanted entities
	 */
	protected abstract String buildStatement(Collection<ID> ids);
		
	/**
	 * Splits collection by groups of {@link #getPacketSize()} entities and calls {@link #buildStatement(Collection)} for each
	 * @param collection entity IDs to load
	 */
	private List<String> buildStatements(final Collection<ID> collection) {
		Validate.isTrue(collection != null, "The given collection is null");

		// Number of packets, rounded up: 250 IDs with a packet size of 100 give 2 + 1 = 3
		// statements, and an empty collection gives 0.
		final int statementCount = (collection.size() / packetSize) + (collection.size() % packetSize > 0 ? 1 : 0);
		final List<String> statements = new ArrayList<String>(statementCount);
		// Copied into a list so that packets can be cut with subList in the collection's iteration
		// order.
		final List<ID> ids = new ArrayList<ID>(collection);

		for (int i = 0; i < statementCount; ++i) {
			final int lowerBound = i * packetSize;
			// The last packet is capped at the collection size: for 250 IDs, the third packet
			// covers indices 200 to 249.
			final int upperBound = Math.min(collection.size(), lowerBound + packetSize);
			statements.add(buildStatement(ids.subList(lowerBound, upperBound)));
		}

		return statements;
	}
	
	@Override
	public Map<ID, Entity> getEntityMap(final Collection<ID> collection) {
		Validate.isTrue(collection != null, "The given collection is null");

		if (logger.isDebugEnabled()) {
			if (collection.size() > 1)
				logger.debug("Loading " + Integer.toString(collection.size()) + " entities ...");
			else 
				logger.debug("Loading " + Integer.toString(collection.size()) + " entity ...");
		}

		final List<String> statements = buildStatements(collection);

		final Map<ID, Entity> map = new HashMap<ID, Entity>();
		final HRTechnicalExtractionSource source = new HRTechnicalExtractionSource(session);
		Entity.ID curID;
		Timestamp curTimestamp;
		String curPublisherId;
		String curVersion;		
		Entity.ID prevID = null;
		Timestamp prevTimestamp = null;
		String prevPublisherId = null;
		String prevVersion = null;
		
		// Load each packet from statements
		for (Iterator<String> iter = statements.iterator(); iter.hasNext();) {
			final String curStatement = iter.next();
			
			source.setSQLExtraction(curStatement);
			source.setActive(true);
			
			try {
				final TDataNode node = source.getDataNode();

				// Reset data as it MUST have been copied into entity already
				curID = null;
				curTimestamp = null;
				curPublisherId = null;
				curVersion = null;
				
				prevID = null;
				prevTimestamp = null;
				prevPublisherId = null;
				prevVersion = null;

				if (node.first()) {
					StringBuffer buffer;

					// Optimize initial data buffer size for 1 entity or multiple entities
					if (collection.size() == 1)
						buffer = new StringBuffer(3500 * node.getRecordCount());
					else
						buffer = new StringBuffer(16384 /* 16K default */);

					// Rows must arrive grouped by entity ID, with chunks in paragraph order,
					// because a new entity is detected only when the ID differs from the previous
					// row's.
					do {
						// Database type 5: timestamps are read as text on SQL Server
						if (5 == session.getDatabase().getType()) {
							try {
								curTimestamp = new java.sql.Timestamp(TFormatter.getSqlTimestampFormat().parse(node.getStringByName(ITEM_PUBLISHING_TIMESTAMP)).getTime());
							} catch (ParseException e) {
								throw new RuntimeException("Parsing error when processing a timestamp column on a SQL Server database", e);
							}
						} else {
							curTimestamp = node.getDatetimeByName(ITEM_PUBLISHING_TIMESTAMP);
						}

						curPublisherId = node.getStringByName(ITEM_PUBLISHER_ID);
						curVersion = node.getStringByName(ITEM_VERSION);

						curID = new Entity.ID((Entity.Type.byValue(node.getStringByName(ITEM_ENTITY_TYPE))), node.getStringByName(ITEM_ENTITY_ID));

						// On an ID change the previous entity is complete, so it is built from the
						// previous row's values before this row's chunk is appended.
						if (!curID.equals(prevID)) {
							// Entity finished
							if (prevID != null) {
								// Timestamp, publisher and version come from the last row read for
								// that entity, not its first row.
								final Entity entity = new Entity(prevID.getName(), prevID.getType(), prevTimestamp, prevPublisherId, prevVersion, buffer.toString());

								map.put(entity.getId(), entity);

								if (logger.isDebugEnabled())
									logger.debug("Successfully loaded entity <" + entity.getName() + "> (" + entity.getType().getLabel() + ")");

								// The buffer is cleared only after the entity is stored, so its
								// chunks never leak into the next entity.
								buffer.setLength(0);
							}
						}

						buffer.append(node.getStringByName(ITEM_ENTITY_DATA));

						// Update previous info
						prevID = curID;

						prevPublisherId = curPublisherId;
						prevTimestamp = curTimestamp;
						prevVersion = curVersion;
					} while (node.next());

					// Last chunks were not handled if buffer has not been reset
					if (buffer.length() > 0) {
						final Entity entity = new Entity(prevID.getName(), prevID.getType(), prevTimestamp, prevPublisherId, prevVersion, buffer.toString());

						map.put(entity.getId(), entity);

						if (logger.isDebugEnabled())
							logger.debug("Successfully loaded entity <" + entity.getName() + "> (" + entity.getType().getLabel() + ")");
					}
				}
			} finally {
				// The source is deactivated even when a row or timestamp fails to load, so the
				// next packet or call starts inactive.
				if (source.isActive())
					source.setActive(false);
			}
		}

		// Log all missing IDs
		if (logger.isDebugEnabled()) {
			for (Iterator<ID> idIterator = collection.iterator(); idIterator.hasNext(); ) {
				final ID curId = idIterator.next();
	
				if (!map.containsKey(curId))
					logger.debug("Unable to find entity <" + curId.getName() + "> (" + curId.getType().getLabel() + "). Check that the entity exists and was published");
			}
		}

		return (map);
	}

	@Override
	public IHRSession getSession() {
		return session;
	}
	
	@Override
	public int getPacketSize() {
		return packetSize;
	}

	@Override
	public void setPacketSize(final int packetSize) {
		// Zero is rejected as well, since a packet size of zero would divide by zero in
		// buildStatements.
		Validate.isTrue(packetSize > 0, "The given packet size <" + packetSize + "> is negative");

		this.packetSize = packetSize;
	}
	
	@Override
	public Set<ID> getEntityIds(final Entity.Type type) {
		Validate.isTrue(type != null, "The given entity type is null");

		final HRMsgExtractTechnicalData message = new HRMsgExtractTechnicalData();

		message.setFirstRow(0);
		// At most 9999 rows are fetched, so any IDs beyond that are not returned.
		message.setMaxRows(9999);
		message.setMaxSeconds(9999);
		message.setSqlStatement(buildIDsStatement(type));

		final HRResultExtractTechnicalData result = (HRResultExtractTechnicalData) session.sendMessage(message);

		if (logger.isDebugEnabled())
			logger.debug("Fetched " + Integer.toString(result.getRowCount()) + " entity ID(s)");

		final Set<ID> ids = new HashSet<ID>();
		
		// Column 0 is read as the ID, so buildIDsStatement must select the ID column first.
		if (result.getRowCount() != 0) {
			for (int rowIndex = 0; rowIndex < result.getRowCount(); ++rowIndex) {
				final String curID = (String) result.getValue(rowIndex, 0);
	
				ids.add(new ID(type, curID));
			}
		}
		
		return (ids);
	}

	/**
	 * Builds the statement retrieving all IDs from entity type, requested data columns are <ul>
	 *   <li>{@value #ITEM_ENTITY_ID} (alphanumeric) : entity ID</li>
	 * </ul>
	 * @param type entity type that wanted entity must be
	 * @return valid technical extraction statement returning above columns for wanted IDs
	 */
	protected abstract String buildIDsStatement(Entity.Type type);

	@Override
	public Set<ID> getEntityIds(final Entity.Nature nature) {
		Validate.isTrue(nature != null, "The given entity nature is null");

		final HRMsgExtractTechnicalData message = new HRMsgExtractTechnicalData();

		message.setFirstRow(0);
		message.setMaxRows(9999);
		message.setMaxSeconds(9999);
		message.setSqlStatement(buildIDsStatement(nature));

		final HRResultExtractTechnicalData result = (HRResultExtractTechnicalData) session.sendMessage(message);

		if (logger.isDebugEnabled())
			logger.debug("Fetched " + Integer.toString(result.getRowCount()) + " entity ID(s)");

		final Set<ID> ids = new HashSet<ID>();
		
		if (result.getRowCount() != 0) {
			for (int rowIndex = 0; rowIndex < result.getRowCount(); ++rowIndex) {
				final String curID = (String) result.getValue(rowIndex, 0);
	
				// IDs carry the nature's type, since ID is keyed by type and name.
				ids.add(new ID(nature.getType(), curID));
			}
		}
		
		return (ids);
	}

	/**
	 * Builds the statement retrieving all IDs from entity nature, requested data columns are <ul>
	 *   <li>{@value #ITEM_ENTITY_ID} (alphanumeric) : entity ID</li>
	 * </ul>
	 * @param nature entity nature that wanted entity must be
	 * @return valid technical extraction statement returning above columns for wanted IDs
	 */
	protected abstract String buildIDsStatement(Entity.Nature nature);
}
