package com.quatetro.openhr.entity;

import java.util.Set;

/**
 * EntityManager avec cache.<br>
 * 
 */
public interface ICachedEntityManager extends IEntityManager {
	/**
	 * Vide les caches.
	 */
	void clearCache();

	/**
	 * Flush les caches.
	 */
	void flushCache();

	/**
	 * Préload les entities de de ce type.<br>
	 * @param type Type
	 * @return la collection des ID des entities préloadées
	 * @see IEntityManager#getEntityIds(Entity.Type)
	 */
	Set<Entity.ID> preload(final Entity.Type type);

	/**
	 * Préload les entities de de cette nature.<br>
	 * @param nature Nature
	 * @return la collection des ID des entities préloadées
	 * @see IEntityManager#getEntityIds(Entity.Nature)
	 */
	Set<Entity.ID> preload(final Entity.Nature nature);
}
