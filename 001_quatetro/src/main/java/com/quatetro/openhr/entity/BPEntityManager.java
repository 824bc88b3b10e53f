/*
 * Builds the technical extraction SQL that the base manager runs to load guided processes, joining
 * BP05 header rows with BP20 data chunk rows. The two ID builders list guided process IDs, or
 * refuse nature-based lookups.
 */
package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.entity.Entity.ID;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.Validate;

/**
 * Default implementation for guided process (<tt>BP</tt>) entity type
 * @see {@link AbstractEntityManager}
 */
class BPEntityManager extends AbstractEntityManager {
	public BPEntityManager(final IHRSession session) {
		super(session);
	}
	
	protected BPEntityManager() {
		// Nothing to do
	}

	@Override
	protected String buildStatement(final Collection<ID> collection) {
		final StringBuffer buffer = new StringBuffer(1024);
		
		buffer.append("SELECT <QB>").append("GP").append("<QE> AS ").append(ITEM_ENTITY_TYPE)
			.append(", A.IDBPPR AS ").append(ITEM_ENTITY_ID)
			.append(", A.TIMCRE AS ").append(ITEM_PUBLISHING_TIMESTAMP)
			.append(", A.CDUTUP AS ").append(ITEM_PUBLISHER_ID)
			.append(", A.STUDIO AS ").append(ITEM_VERSION)
			.append(", B.NULIGN, B.VARZIP AS ").append(ITEM_ENTITY_DATA)
			.append(" FROM BP05 A, BP20 B ")
			.append("WHERE A.IDBPPR=B.IDBPPR AND (");
		
		boolean first = true;
		
		for (final Iterator<ID> iter = collection.iterator(); iter.hasNext(); ) {
			final ID curId = iter.next();
			
			if (!first)
				buffer.append(" OR ");
			else
				first = false;
			
			// Each ID adds one OR'ed equality term, so IDs "X" and "Y" give "(A.IDBPPR=<QB>X<QE>)
			// OR (A.IDBPPR=<QB>Y<QE>)".
			buffer.append("(A.IDBPPR=<QB>").append(quoteLiteral(curId.getName())).append("<QE>)");
		}
		
		// Sorting by ID, then NULIGN, is required: the base class appends DATA chunks in row order
		// and closes an entity whenever the ID changes, so unsorted rows would split or scramble
		// entities.
		buffer.append(") ")
			.append("ORDER BY A.IDBPPR, B.NULIGN");

		return (buffer.toString());
	}

	/** Doubles single quotes so that the value stays a single SQL string literal */
	private static String quoteLiteral(final String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	@Override
	protected String buildIDsStatement(final Entity.Type type) {
		// Any other type fails Validate.isTrue with an IllegalArgumentException.
		Validate.isTrue(type.equals(Entity.Type.GUIDED_PROCESS), "type must be " + Entity.Type.GUIDED_PROCESS);
		
		return ("SELECT DISTINCT A.IDBPPR AS " + ITEM_ENTITY_ID + " FROM BP05 A");
	}

	@Override
	protected String buildIDsStatement(final Entity.Nature nature) {
		// getEntityIds(Nature) calls this builder before sending anything, so it always fails on
		// this manager.
		throw new UnsupportedOperationException("Nature is not available on Guided Process");
	}
}
