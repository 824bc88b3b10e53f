package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * EntityManager.<br>
 * Repartit les demandes d'entites entre les managers dedies : guided
 * process, role templates et autres entites.
 * 
 * @see IEntityManager
 */
public class EntityManager implements IEntityManager {

	/**
	 * Entity manager des entites autres que guided process et role templates.
	 */
	private EMEntityManager emEntityManager;

	/**
	 * Entity manager des guided process.
	 */
	private BPEntityManager bpEntityManager;

	/**
	 * Entity manager des role templates.
	 */
	private RMEntityManager rmEntityManager;

	/**
	 * Session OPEN/HR associée à cet Entity Manager.
	 */
	private IHRSession session;

	/**
	 * Constructeur.
	 * 
	 * @param session
	 *            session O'OPEN/HR
	 */
	public EntityManager(final IHRSession session) {
		Validate.isTrue(session != null, "The given session is null");
		this.session = session;
		this.emEntityManager = new EMEntityManager(session);
		this.bpEntityManager = new BPEntityManager(session);
		this.rmEntityManager = new RMEntityManager(session);
	}

	/**
	 * Constructeur par défaut.
	 * 
	 */
	protected EntityManager() {
		// void
	}

	/**
	 * {@inheritDoc}
	 */
	public Entity getEntity(final Entity.ID id) {
		Validate.isTrue(id != null, "The given entity ID is null");
		// The batch lookup is reused for a single ID. When the ID is unknown, the result is null.
		return getEntityMap(Arrays.asList(new Entity.ID[] { id })).get(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Entity> getEntities(final Collection<Entity.ID> collection) {
		return new ArrayList<Entity>(getEntityMap(collection).values());
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<Entity.ID, Entity> getEntityMap(
			final Collection<Entity.ID> collection) {
		Validate.isTrue(collection != null, "The given collection is null");
		// on classe les entites suivant les trois types
		List<Entity.ID> emIDs = new ArrayList<Entity.ID>();
		List<Entity.ID> bpIDs = new ArrayList<Entity.ID>();
		List<Entity.ID> rmIDs = new ArrayList<Entity.ID>();
		Iterator<Entity.ID> iter = collection.iterator();
		while (iter.hasNext()) {
			Entity.ID curId = iter.next();
			// Guided processes and role templates go to their own managers, and every other type,
			// including user-defined ones, goes to the EM manager. A null element in the
			// collection throws NullPointerException here.
			if (curId.getType().equals(Entity.Type.GUIDED_PROCESS)) {
				bpIDs.add(curId);
			} else if (curId.getType().equals(Entity.Type.ROLE_TEMPLATE)) {
				rmIDs.add(curId);
			} else {
				emIDs.add(curId);
			}
		}
		// on charge les entites en fonction du type des entites
		Map<Entity.ID, Entity> map = new HashMap<Entity.ID, Entity>();
		// A manager is only queried for a non-empty group, so an empty input collection gives an
		// empty map with no query.
		if (!emIDs.isEmpty()) {
			map.putAll(this.emEntityManager.getEntityMap(emIDs));
		}
		if (!bpIDs.isEmpty()) {
			map.putAll(this.bpEntityManager.getEntityMap(bpIDs));
		}
		if (!rmIDs.isEmpty()) {
			map.putAll(this.rmEntityManager.getEntityMap(rmIDs));
		}
		return map;
	}

	/**
	 * {@inheritDoc}
	 */
	public IHRSession getSession() {
		return this.session;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPacketSize() {
		// Only the EM manager is read, on the assumption that setPacketSize keeps all three
		// managers aligned.
		return this.emEntityManager.getPacketSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPacketSize(final int packetSize) {
		this.bpEntityManager.setPacketSize(packetSize);
		this.emEntityManager.setPacketSize(packetSize);
		this.rmEntityManager.setPacketSize(packetSize);
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<Entity.ID> getEntityIds(final Entity.Type type) {
		if (type.equals(Entity.Type.GUIDED_PROCESS)) {
			return this.bpEntityManager.getEntityIds(type);
		} else if (type.equals(Entity.Type.ROLE_TEMPLATE)) {
			return this.rmEntityManager.getEntityIds(type);
		} else {
			return this.emEntityManager.getEntityIds(type);
		}
	}

	/**
	 * {@inheritDoc}
	 * @throws java.lang.UnsupportedOperationException
	 */
	public Set<Entity.ID> getEntityIds(final Entity.Nature nature) {
		// Natures are supported only by the EM manager, so the two dedicated types are rejected
		// before any query.
		if (nature.getType().equals(Entity.Type.GUIDED_PROCESS)) {
			throw new UnsupportedOperationException(
					"Nature is not available on Guided Process");
		} else if (nature.getType().equals(Entity.Type.ROLE_TEMPLATE)) {
			throw new UnsupportedOperationException(
					"Nature is not available on Role Template");
		} else {
			return this.emEntityManager.getEntityIds(nature);
		}
	}

}
