package com.quatetro.openhr.entity;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.entity.Entity.ID;
import com.quatetro.openhr.entity.Entity.Nature;
import com.quatetro.openhr.entity.Entity.Type;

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
 * Entity manager backed by an entity cache.
 * Default cache is a simple Map with everything stored in java memory.
 * @see {@link IEntityCache} for cache definition
 * @see {@link MapEntityCache} for memory-embedded implementation
 */
public class CachedEntityManager implements ICachedEntityManager {
	private static final Log logger = OPHRCLogger.main;

	/** Low-level entity manager */
	private final EntityManager entityManager;

	/** Cache of entities */
	private IEntityCache entityCache;

	/**
	 * @param entityManager low-level entity manager loading data from server
	 */
	public CachedEntityManager(final EntityManager entityManager, final IEntityCache entityCache) {
		Validate.isTrue(entityManager != null, "The given entity manager is null");
		
		this.entityManager = entityManager;
		this.entityCache = entityCache;
	}
	
	/**
	 * Default contructor retrieving entities from server
	 * @param session validated session
	 */
	public CachedEntityManager(final IHRSession session, final IEntityCache entityCache) {
		// The cache may be null here, and getEntityMap dereferences it on the first non-empty
		// request.
		this(new EntityManager(session), entityCache);
	}
	
	/**
	 * Default contructor retrieving entities from server using a simple memory cache
	 * @param session validated session
	 */
	public CachedEntityManager(final IHRSession session) {
		this(new EntityManager(session), new MapEntityCache(session));
	}
	
	@Override
	public synchronized Map<ID, Entity> getEntityMap(final Collection<ID> collection) {
		Validate.isTrue(collection != null, "The given collection is null");
	
		// Empty set is not an issue
		if (collection.isEmpty())
			return (Collections.<ID, Entity>emptyMap());
		
		if (logger.isDebugEnabled()) {
			if (collection.size() > 1)
				logger.debug("Retrieving " + Integer.toString(collection.size()) + " entities ...");
			else if (collection.size() == 1)
				logger.debug("Retrieving " + Integer.toString(collection.size()) + " entity ...");
		}
	
		// A LinkedHashMap keeps cache hits first, in request order, followed by the loaded
		// entities.
		final Map<ID, Entity> result = new LinkedHashMap<ID, Entity>();
		// A set, so duplicate requested IDs are loaded only once.
		final Set<ID> ids = new HashSet<ID>();
		
		if (logger.isDebugEnabled())
			logger.debug("Browsing cache ...");
		
		// The cache is asked for the whole collection at once, then each requested ID is checked
		// so that misses are collected for a single server load.
		final Map<ID, Entity> cachedEntities =  entityCache.getEntityMap(collection);
		
		for (final Iterator<ID> iter = collection.iterator(); iter.hasNext(); ) {
			final ID curId = iter.next();
			final Entity entity = cachedEntities.get(curId);
			
			if (entity != null)
				result.put(curId, entity);
			else
				ids.add(curId);
		}

		if (logger.isDebugEnabled()) {
			if (result.size() != 0) {
				if (result.size() == 1)
					logger.debug("Found 1 entity in cache"); 
				else
					logger.debug("Found " + Integer.toString(result.size()) + " entities in cache");
			}
			if (ids.size() != 0) {
				if (ids.size() == 1)
					logger.debug("Found 1 entity to load"); 
				else
					logger.debug("Found " + Integer.toString(ids.size()) + " entities to load");
			}
		}
		
		// Load entities missing from cache
		if (!ids.isEmpty()) {
			// IDs that the server does not find are neither cached nor returned, so the next call
			// asks the server for them again.
			final Map<ID, Entity> map = entityManager.getEntityMap(ids);
	
			if (logger.isDebugEnabled() && map.size() != 0) {
				if (map.size() > 1)
					logger.debug("Caching " + Integer.toString(map.size()) + " entities ...");
				else 
					logger.debug("Caching " + Integer.toString(map.size()) + " entity ...");
			}
			
			// Copy entities one by one into the cache
			for (final Iterator<ID> it = map.keySet().iterator(); it.hasNext(); )
				entityCache.put(map.get(it.next()));
			
			result.putAll(map);
		}
		
		if (logger.isDebugEnabled() && result.size() != 0) {
			if (result.size() > 1)
				logger.debug("Successfully retrieved " + Integer.toString(result.size()) + " entities");
			else
				logger.debug("Successfully retrieved " + Integer.toString(result.size()) + " entity");
		}
	
		return (result);
	}

	@Override
	public synchronized void clearCache() {
		// Entries are removed before flushing, so the flush applies to the emptied cache.
		entityCache.removeAll();
		
		flushCache();
	}

	@Override
	public synchronized void flushCache() {
		entityCache.flush();
	}

	@Override
	public IHRSession getSession() {
		return entityManager.getSession();
	}

	@Override
	public List<Entity> getEntities(final Collection<ID> collection) {
		return new ArrayList<Entity>(getEntityMap(collection).values());
	}
	
	@Override
	public Entity getEntity(final ID id) {
		Validate.isTrue(id != null, "The given entity ID is null");

		return getEntityMap(Arrays.asList(new ID[]{id})).get(id);
	}

	@Override
	public Set<ID> getEntityIds(final Entity.Type type) {
		return entityManager.getEntityIds(type);
	}

	@Override
	public Set<ID> getEntityIds(final Entity.Nature nature) {
		return entityManager.getEntityIds(nature);
	}

	@Override
	public synchronized Set<ID> preload(final Type type) {
		Validate.isTrue(type != null, "The given entity type is null");
		
		if (logger.isDebugEnabled())
			logger.debug("Preloading cache with entities of type <" + type.getLabel() + ">. Fetching IDs ...");
		
		// Load every entity of given type
		final Set<ID> returnedIds = getEntityIds(type);
	
		// Load given IDs (will check for cached entities)
		List<ID> ids = new ArrayList<ID>(returnedIds);
		// A max size of zero or less is treated as unbounded.
		final int maxSize = entityCache.getMaxSize();
		
		// If retrieved IDs exceed max size, keep only first
		if (maxSize > 0 && maxSize < ids.size())
			ids = ids.subList(0, maxSize);
		
		// Called for its side effect of filling the cache; the synchronized methods are reentrant
		// on the same lock.
		getEntityMap(ids);

		if (logger.isDebugEnabled())
			logger.debug("Preloaded cache with entities of type <" + type.getLabel() + ">");
		
		return (returnedIds);
	}

	@Override
	public synchronized Set<ID> preload(final Nature nature) {
		Validate.isTrue(nature != null, "The given entity nature is null");
		
		if (logger.isDebugEnabled())
			logger.debug("Preloading cache with entities of nature <" + nature.getLabel() + ">. Fetching IDs ...");
		
		// Load every entity of given nature
		final Set<ID> returnedIds = getEntityIds(nature);
	
		// Load given IDs (will check for cached entities)
		List<ID> ids = new ArrayList<ID>(returnedIds);
		final int maxSize = entityCache.getMaxSize();
		
		// If retrieved IDs exceed max size, keep only first
		if (maxSize > 0 && maxSize < ids.size())
			ids = ids.subList(0, maxSize);
		
		// Same as preload by type: the cache is filled within the max size and every fetched ID is
		// returned.
		getEntityMap(ids);

		if (logger.isDebugEnabled())
			logger.debug("Preloaded cache with entities of type <" + nature.getLabel() + ">");
		
		return (returnedIds);
	}

	@Override
	public int getPacketSize() {
		return entityManager.getPacketSize();
	}

	@Override
	public void setPacketSize(final int packetSize) {
		entityManager.setPacketSize(packetSize);
	}
}
