package com.quatetro.openhr.entity;

/**
 * EntityCache checkable.<br>
 * Cette interface se base sur {@link IEntityCache} et ajoute le reglage du
 * controle de validite des entites
 * {@link #setCheckEntityValidity(boolean) checkEntityValidity},
 * de leur duree de vie {@link #setLifeTime(long) lifeTime}
 * et de la taille d'une iteration de check des entites
 * {@link #setPacketSize(int) packetSize}.
 * 
 * @see #getLifeTime()
 * @see #setLifeTime(long)
 * @see #isCheckEntityValidity()
 * @see #setCheckEntityValidity(boolean)
 * @see #getPacketSize()
 * @see #setPacketSize(int)
 */
public interface ICheckableEntityCache extends IEntityCache {

	/**
	 * Retourne la duree de vie des entitees.
	 * 
	 * @return la duree de vie des entitees
	 * @see #setLifeTime(long)
	 */
	long getLifeTime();

	/**
	 * Definit la duree de vie des entitees dans le cache.<br>
	 * @param lifeTime la duree de vie
	 * @see #getLifeTime()
	 */
	void setLifeTime(final long lifeTime);

	/**
	 * Indique si la validite des entites est controlee.
	 * 
	 * @return <code>true</code> si la validite des entites est controlee
	 */
	boolean isCheckEntityValidity();

	/**
	 * Definit si la validite des entites est controlee.
	 * @param checkEntityValidity la valeur
	 */
	void setCheckEntityValidity(final boolean checkEntityValidity);

	/**
	 * Retourne la taille d'une iteration de check des entites.
	 * @return la taille d'une iteration de check des entites
	 * @see #setPacketSize(int)
	 */
	int getPacketSize();

	/**
	 * Defini la taille d'une iteration de check des entites.<br>
	 * @param packetSize la valeur
	 * @see #getPacketSize()
	 */
	void setPacketSize(int packetSize);
}
