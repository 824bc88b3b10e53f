/*
 * Builds the SQL text this entity manager uses to read entities from EM10 joined with EM30, and to
 * list entity codes of one type or one nature from EM10. Each method only concatenates strings,
 * placing values between <QB> and <QE> markers. The session is read only to pick the substring
 * function name.
 */
package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;

import java.util.Collection;
import java.util.Iterator;

/**
 * Entity manager reading entities from the EM10/EM30 tables.
 */
class EMEntityManager extends AbstractEntityManager
{
	public EMEntityManager(IHRSession session)
	{
		super(session);
	}

	/**
	 * Hidden constructor.
	 */
	protected EMEntityManager() {}

	
	/**
	 * @see com.quatetro.openhr.entity.AbstractEntityManager#buildStatement(Collection)
	 */
	@Override
	protected String buildStatement(Collection<Entity.ID> ids)
	{
		StringBuffer buffer = new StringBuffer(1024); 
		
		buffer.append(
			"SELECT "+
				"A.TYENTI AS "+"TYPE"+", "+
				"A.CDENTI AS "+"ID"+", "+
				"A.TIMEXP AS "+"TIMESTAMP"+", "+
				"A.CDUTUP AS "+"PUBLISHER"+", "+
				"A.STUDIO AS "+"STUDIO"+", "+
				"B.NULIGN, B.ZONVAR AS "+"DATA"+" "+
			"FROM EM10 A, EM30 B "+
			"WHERE A.TYENTI=B.TYENTI AND A.CDENTI=B.CDENTI AND "+
			"(");
		
		// first suppresses the leading OR, so the clauses join as (type1 AND code1) OR (type2 AND
		// code2).
		boolean first = true;
		for(Iterator<Entity.ID> iter = ids.iterator(); iter.hasNext();){
			Entity.ID curId = (Entity.ID)iter.next();
			if(!first){
				buffer.append(" OR ");
			} else {
				first = false;
			}
			buffer.
			append("(A.TYENTI=<QB>").append(curId.getType().getValue()).append("<QE> AND ").
			append("A.CDENTI=<QB>").append(curId.getName()).append("<QE>)");
		}
		
		// Sorting by type, code and NULIGN keeps each entity's EM30 rows together and in line
		// order.
		buffer.append(") "+	
		"ORDER BY A.TYENTI, A.CDENTI, B.NULIGN");
		
		return buffer.toString();
	}


	/**
	 * @see com.quatetro.openhr.entity.AbstractEntityManager#buildIDsStatement(Entity.Type)
	 */
	@Override
	protected String buildIDsStatement(Entity.Type type)
	{
		// DISTINCT returns each code once even when EM10 holds several rows for it.
		return
			"SELECT DISTINCT A.CDENTI AS "+"ID"+" " +
			"FROM EM10 A "+
			"WHERE A.TYENTI=<QB>"+type.getValue()+"<QE>";
	}
	
	/**
	 * @see com.quatetro.openhr.entity.AbstractEntityManager#buildIDsStatement(Entity.Nature)
	 */
	@Override
	protected String buildIDsStatement(Entity.Nature nature)
	{
		// For nature position 1 the comparison starts at character 3, for position 2 at 11; its
		// length is that of the nature's value.
		int position = (nature.getPosition()-1)*8+3;
		String substr = "SUBSTR";
		// database type 5 uses SUBSTRING instead of SUBSTR
		if(getSession().getDatabase().getType() == 5) {
			substr = "SUBSTRING";
		}
		return new StringBuffer(1024).
		append("SELECT DISTINCT A.CDENTI AS "+"ID"+" FROM EM10 A ").
		append("WHERE A.TYENTI=<QB>").append(nature.getType().getValue()).append("<QE> AND ").
		append(substr).append("(A.MINXML, ").append(position).append(", ").append(nature.getValue().length()).append(")=<QB>").
		append(nature.getValue()).append("<QE>").toString();
	}

}
