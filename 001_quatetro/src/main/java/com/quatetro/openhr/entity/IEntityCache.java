package com.quatetro.openhr.entity;

import java.util.Collection;
import java.util.Map;

/**
 * Représente un cache d'entités.<br>
 */
public interface IEntityCache {

	/**
	 * Retourne la valeur associee à l'ID stocke dans ce cache.
	 * 
	 * @param id l'ID de l'entite
	 * @return l'entite standard qui correspond à l'ID. Ou null.
	 */
	Entity get(final Entity.ID id);

	/**
	 * Retourne la collection des entites Open/HR dans la Map.
	 * 
	 * @param ids la collections des ID
	 * @return la collection des entites Open/HR dans la Map
	 */
	Map<Entity.ID, Entity> getEntityMap(final Collection<Entity.ID> ids);

	/**
	 * Ajoute une entite au cache.
	 * 
	 * @param entity l'entite
	 */
	void put(final Entity entity);

	/**
	 * Supprime une entite a partir de sa clef.
	 * 
	 * @param id l'ID de l'entite
	 */
	void remove(final Entity.ID id);

	/**
	 * Supprime toutes les entités.
	 */
	void removeAll();

	/**
	 * Lance la persistence des entités.
	 */
	void flush();

	/**
	 * Retourne le nombre maximum d'objet que peut contenir ce cache.
	 * 
	 * @return le nombre maximum d'objet que peut contenir ce cache ou 0
	 */
	int getMaxSize();
}
