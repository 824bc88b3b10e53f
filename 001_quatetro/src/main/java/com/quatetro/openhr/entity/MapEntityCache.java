package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Cache d'entites stockees dans une map.<br>
 * Possibilite de persister le cache dans un fichier.<br>
 * Le cache est initialise avec un objet {@link java.io.File} (facultatif),
 * si celui-ci existe alors les entites sont chargees a la construction.<br>
 * {@link #flush()} enregistre le contenu du cache dans le fichier.
 */
public class MapEntityCache extends CheckableEntityCache {
	
	/**
	 * Version du format du fichier de persistence.
	 */
	private static final String VERSION = "1.0";
	
	/**
	 * Cache des objets.
	 */
	private Map<Entity.ID, CheckedEntity> checkedEntities;

	/**
	 * Fichier de persistence.<br>
	 */
	private File file;

	/**
	 * Constructeur sans fichier de persistence.
	 *
	 * @param session la session O'OPEN/HR
	 */
	public MapEntityCache(final IHRSession session) {
		this(session, null);
	}

	/**
	 * Constructeur.
	 *
	 * @param session la session O'OPEN/HR
	 * @param file le fichier de persistence
	 */
	public MapEntityCache(final IHRSession session, final File file) {
		super(session);
		this.checkedEntities = new LinkedHashMap<Entity.ID, CheckedEntity>();
		this.file = file;
		if (file != null && file.exists()) {
			FileInputStream fileInputStream = null;
			ObjectInputStream ois = null;
			try {
				fileInputStream = new FileInputStream(file);
				ois = new ObjectInputStream(fileInputStream);
				String version = (String) ois.readObject();
				if (version.equals(VERSION)) {
					// The map is replaced only when the stored format version matches. Otherwise
					// the cache starts empty, and the next flush overwrites the file.
					this.checkedEntities = (Map<Entity.ID, CheckedEntity>) ois.readObject();
				}
			} catch (Exception e) {
				// fichier illisible : le cache reste tel quel
			} finally {
				// The object stream is closed before the underlying file stream. Closing the file
				// stream again is harmless.
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(fileInputStream);
			}
		}
	}

	/**
     * {@inheritDoc}
	 */
	public synchronized void flush() {

		if (this.file != null) {
			FileOutputStream fileOutputStream = null;
			ObjectOutputStream oos = null;
			try {
				// The file is truncated before writing. If the write fails partway, the file is
				// left unreadable and the constructor later ignores it.
				fileOutputStream = new FileOutputStream(this.file);
				oos = new ObjectOutputStream(fileOutputStream);
				oos.writeObject(VERSION);
				oos.writeObject(this.checkedEntities);
			} catch (IOException e) {
				OPHRCLogger.main.error("9999", e, new Object[] {});
			} finally {
				IOUtils.closeQuietly(oos);
				IOUtils.closeQuietly(fileOutputStream);
			}
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected synchronized CheckedEntity getCheckedEntity(final Entity.ID id) {
		return this.checkedEntities.get(id);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected synchronized void putCheckedEntity(final CheckedEntity checkedEntity) {
		// The key is the entity's own ID, so putting a newer version of the same entity replaces
		// the old one while keeping its insertion position in the LinkedHashMap.
		this.checkedEntities.put(checkedEntity.getEntity().getId(), checkedEntity);
	}

	/**
	 * {@inheritDoc}.
	 */
	public synchronized void remove(final Entity.ID id) {
		this.checkedEntities.remove(id);
	}

	/**
	 * {@inheritDoc}.
	 */
	public synchronized void removeAll() {
		this.checkedEntities.clear();
	}

	/**
	 * Supprime toutes les entites du cache sauf celles de la collection.
	 *
	 * @param ids la collection d'ID des entites a conserver
	 */
	public synchronized void removeAllExcept(final Collection<Entity.ID> ids) {
		// Removing through the key-set iterator edits the map in place without a
		// ConcurrentModificationException. If the argument is empty, the whole cache is cleared.
		Set<Entity.ID> keys = this.checkedEntities.keySet();
		Iterator<Entity.ID> it = keys.iterator();
		while (it.hasNext()) {
			Entity.ID id = it.next();
			if (!ids.contains(id)) {
				it.remove();
			}
		}
	}

	/**
	 * Retourne une copie des entites du cache.
	 *
	 * @return les entites du cache
	 */
	protected synchronized Collection<CheckedEntity> getCheckedEntities() {
		// The copy is taken under the same lock as the other accessors.
		return new ArrayList<CheckedEntity>(this.checkedEntities.values());
	}

	/**
	 * {@inheritDoc}.
	 * @return 0
	 */
	public int getMaxSize() {
		// A value of 0 means there is no size limit; entries are never evicted for size.
		return 0;
	}

}
