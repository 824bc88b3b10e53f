/*
 * Builds the SQL that loads role template entities from tables RM10 and RM60 for the inherited
 * manager. One query fetches the given entities with their data lines; another lists every
 * distinct entity name. The type column always carries the role template value RT, and the
 * publisher and studio columns come back as empty literals. Lookup by nature is not supported.
 */
package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.helper.SQLBuffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;

class RMEntityManager extends AbstractEntityManager {

	/** External constructor
	 */
	public RMEntityManager(final IHRSession aSession) {
		super(aSession);
	}

	/** Only for implementation peers
	 */
	protected RMEntityManager() {

	}
	
	// **************************************************************************
	// PROTECTED STATEMENTS BUILDERS
	// **************************************************************************
	@Override
	protected String buildStatement(final Collection<Entity.ID> ids) {
		final StringBuffer buffer = new StringBuffer(1024);
		// Ordering by ROLMOD, then NOLIGN, keeps each model's RM60 lines together and in line
		// order.
		buffer.append("SELECT <QB>").append("RT").append("<QE> AS ").append("TYPE")
				.append(", A.ROLMOD AS ").append("ID")  //entity name
				.append(", A.TIMEXP AS ").append("TIMESTAMP")
				.append(",<QB><QE> AS ").append("PUBLISHER")   //entity publisher
				.append(",<QB><QE> AS ").append("STUDIO")      //entity studio version
				.append(", B.NOLIGN, B.ZONXML AS ").append("DATA")
				.append(" FROM RM10 A, RM60 B ")
				.append("WHERE A.ROLMOD=B.ROLMOD AND A.ROLMOD IN (?) ORDER BY A.ROLMOD, B.NOLIGN");
		final SQLBuffer sqlBuff = new SQLBuffer(buffer.toString(), getSession().getDatabase());
		
		final List<String> models = new LinkedList<String>();
		final Iterator<Entity.ID> iter = ids.iterator();
		Entity.ID curId;
		while (iter.hasNext()) {
			curId = iter.next();
			models.add(curId.getName());
		}
		// Only the ID names fill the single IN placeholder; the types are ignored.
		sqlBuff.setStringList(1, models);
		
		
		return sqlBuff.toString();
	}
        
        
	@Override
	protected String buildIDsStatement(final Entity.Type type) {
		// A null type throws NullPointerException here; any other type fails validation.
		Validate.isTrue(type.equals(Entity.Type.ROLE_TEMPLATE), "type must be "
				+ Entity.Type.ROLE_TEMPLATE);

		return "SELECT DISTINCT A.ROLMOD AS ID FROM RM10 A";
	}

	@Override
	protected String buildIDsStatement(final Entity.Nature nature) {
		throw new UnsupportedOperationException("Nature is not available on Role models");
	}
}
