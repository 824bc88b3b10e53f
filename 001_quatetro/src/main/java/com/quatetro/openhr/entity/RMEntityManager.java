package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Entity manager for Role Template.<br>
 * 
 * @see AbstractEntityManager#AbstractEntityManager(IHRSession)
 */
class RMEntityManager extends AbstractEntityManager {

	/**
	 * Constructeur.
	 * 
	 * @param session
	 *            session O'OPEN/HR
	 */
	public RMEntityManager(final IHRSession session) {
		super(session);
	}

	/**
	 * Constructeur par défaut.
	 * 
	 */
	protected RMEntityManager() {
		// void
	}

	/**
	 * Construction de la requete.<br>
	 * 
	 * @param collection
	 *            la collection des ID des entitees
	 * @return la requete O'OPEN/HR
	 */
	protected String buildStatement(final Collection<Entity.ID> collection) {
		StringBuffer buffer = new StringBuffer(1024);
		// Every row is tagged with the role-template type code, so the shared result handling can
		// rebuild the IDs. The publisher and studio columns are empty literals because these
		// tables do not provide them.
		buffer.append("SELECT <QB>").append(Entity.Type.ROLE_TEMPLATE_VALUE)
		.append("<QE> AS ").append("TYPE");
		buffer.append(", A.ROLMOD AS ").append("ID");
		buffer.append(", A.TIMEXP AS ").append("TIMESTAMP");
		buffer.append(",<QB><QE> AS ").append("PUBLISHER");
		buffer.append(",<QB><QE> AS ").append("STUDIO");
		// One entity is stored over several rows. Ordering by ROLMOD and then NOLIGN keeps each
		// entity's rows together and in line order, so its data can be concatenated.
		buffer.append(", B.NOLIGN, B.ZONXML AS ").append("DATA");
		buffer.append(" FROM RM10 A, RM60 B ");
		buffer.append("WHERE A.ROLMOD=B.ROLMOD AND (");
		boolean first = true;
		Iterator<Entity.ID> iter = collection.iterator();
		while (iter.hasNext()) {
			Entity.ID curId = iter.next();
			if (!first) {
				buffer.append(" OR ");
			} else {
				first = false;
			}
			// Single quotes in a name are doubled before being placed between the quote markers.
			// An empty collection would leave "()" in the statement, so callers must pass at least
			// one ID.
			buffer.append("(A.ROLMOD=<QB>").append(
					StringUtils.replace(curId.getName(), "'", "''")).append(
			        "<QE>)");
		}
		buffer.append(") ").append("ORDER BY A.ROLMOD, B.NOLIGN");
		return buffer.toString();
	}

	/**
	 * Construction de la requete des identifiants.<br>
	 * 
	 * @param type le type d'entité
	 * @return la requete O'OPEN/HR
	 */
	protected String buildIDsStatement(final Entity.Type type) {
		// This manager answers only for role templates; any other type fails here.
		Validate.isTrue(type.equals(Entity.Type.ROLE_TEMPLATE), "type must be " + Entity.Type.ROLE_TEMPLATE);
		return "SELECT DISTINCT A.ROLMOD AS ID FROM RM10 A";
	}

	/**
	 * {@inheritDoc}.
	 * @throws java.lang.UnsupportedOperationException
	 */
	protected String buildIDsStatement(final Entity.Nature nature) {
		throw new UnsupportedOperationException("Nature is not available on Guided Process");
	}
}
