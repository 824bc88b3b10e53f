package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Getter d'entite.<br>
 * 
 * @see Entity#getType()
 * @see Entity#getId()
 * @see EntityManager
 * 
 */
public interface IEntityManager {

	/**
	 * Taille par défaut des paquets de recuperation des entités.
	 */
	int DEFAULT_PACKET_SIZE = 100;

	/**
	 * Retourne la collection des entitees Open/HR dans une liste.
	 * 
	 * @param ids les identificateurs des entites
	 * @return la collection des entites Open/HR dans une liste
	 */
	List<Entity> getEntities(final Collection<Entity.ID> ids);

	/**
	 * Retourne l'entite Open/HR associee a l'identificateur.
	 * 
	 * @param id l'identificateur de l'entite
	 * @return l'entite Open/HR
	 */
	Entity getEntity(final Entity.ID id);

	/**
	 * Retourne la collection des entites Open/HR dans la Map.
	 * 
	 * @param ids la collections des ID
	 * @return la collection des entites Open/HR dans une Map
	 */
	Map<Entity.ID, Entity> getEntityMap(final Collection<Entity.ID> ids);

	/**
	 * Retourne la collection des identifieurs des entites O'Open/HR disponibles
	 * pour ce type.
	 * 
	 * @param type le type d'entite
	 * @return la collection des identifieurs des entites O'Open/HR disponibles
	 *         pour ce type d'entite
	 */
	Set<Entity.ID> getEntityIds(final Entity.Type type);

	/**
	 * Retourne la collection des identifieurs des scripts O'OPEN/HR disponibles
	 * pour cette nature.
	 * 
	 * @param nature la nature
	 * @return la collection des identifieurs des scripts O'OPEN/HR disponibles
	 *         pour cette nature
	 */
	Set<Entity.ID> getEntityIds(final Entity.Nature nature);

	/**
	 * Retourne la session o'OPEN/HR associee a ce manager.
	 * 
	 * @return la session o'OPEN/HR associee a ce manager
	 */
	IHRSession getSession();

	/**
	 * Retourne la taille des paquets de recuperation des entites.
	 * @return la taille des paquets de recuperation des entites
	 * @see #setPacketSize(int)
	 */
	int getPacketSize();

	/**
	 * Definit la taille des paquets de recuperation des entites.<br>
	 * @param packetSize la valeur de la taille
	 */
	void setPacketSize(int packetSize);
}
