/*
 * Builds SQL text for loading entities from the EM10 header table joined to its EM30 data lines,
 * and for listing entity IDs by type or by nature. The load query matches each requested ID on
 * type and code. It returns one row per data line, ordered by type, code and line number, so each
 * entity's lines arrive together and in order.
 */
package com.quatetro.openhr.entity;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.helper.SQLBuffer;

import java.util.Collection;
import java.util.Iterator;

class EMEntityManager extends AbstractEntityManager {

    // ---------------------------------------------------
    // Constructor
    // ---------------------------------------------------

    public EMEntityManager(IHRSession session) {
        super(session);
    }

    protected EMEntityManager() {
        super();
    }

    // ---------------------------------------------------
    // Methods
    // ---------------------------------------------------

    @Override
    protected String buildStatement(Collection<Entity.ID> ids) {

        StringBuilder buffer = new StringBuilder();
        buffer
            .append("SELECT A.TYENTI AS ").append("TYPE")
            .append(", A.CDENTI AS ").append("ID")
            .append(", A.TIMEXP AS ").append("TIMESTAMP")
            .append(", A.CDUTUP AS ").append("PUBLISHER")
            .append(", A.STUDIO AS ").append("STUDIO")
            .append(", B.NULIGN, B.ZONVAR AS ").append("DATA")
            .append(" FROM EM10 A, EM30 B ")
            .append("WHERE A.TYENTI=B.TYENTI AND A.CDENTI=B.CDENTI AND (");

        // Writes one OR-ed (type, code) condition per ID, with two placeholders each. They are
        // bound below in the same iteration order: ID k (counting from 0) uses indexes 2k+1 and
        // 2k+2.
        for(int i=0; i < ids.size(); i++) {
            if(i > 0) {
                buffer.append(" OR ");
            }
            buffer.append("(A.TYENTI=? AND A.CDENTI=?)");
        }

        buffer.append(") ").append("ORDER BY A.TYENTI, A.CDENTI, B.NULIGN");
        SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), getSession().getDatabase());
        int parameterIndex = 1;
        Iterator <Entity.ID> iter = ids.iterator();
        while (iter.hasNext()) {
            Entity.ID curId = iter.next();
            sqlBuffer.setString(parameterIndex++, curId.getType().getValue());
            sqlBuffer.setString(parameterIndex++, curId.getName());
        }
        return sqlBuffer.toString();
    }

    @Override
    protected String buildIDsStatement(Entity.Type type){
        SQLBuffer sqlBuffer = new SQLBuffer("SELECT DISTINCT A.CDENTI AS ID FROM EM10 A WHERE A.TYENTI=?", getSession().getDatabase());
        sqlBuffer.setString(1, type.getValue());
        return sqlBuffer.toString();
    }

    @Override
    protected String buildIDsStatement(Entity.Nature nature){
        // Each nature position lies 8 characters further into MINXML, starting at character 3:
        // position 1 gives 3 and position 2 gives 11. The compared substring has the length of the
        // nature's value.
        int position = (nature.getPosition()-1)*8 + 3;
        String substr = "SUBSTR";
        // SQL Server uses SUBSTRING instead of SUBSTR
        if(getSession().getDatabase().getType() == HRDatabase.DB_SQLSERVER){
            substr = "SUBSTRING";
        }

        StringBuffer buffer = new StringBuffer(1024)
            .append("SELECT DISTINCT A.CDENTI AS ID FROM EM10 A WHERE A.TYENTI=? AND ")
            .append(substr).append("(A.MINXML, ").append(position).append(", ").append(nature.getValue().length()).append(")=?");
        SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), getSession().getDatabase());
        // The nature's own type restricts TYENTI, so the same value at the same position under
        // another type is not matched.
        sqlBuffer.setString(1, nature.getType().getValue());
        sqlBuffer.setString(2, nature.getValue());
        return sqlBuffer.toString();
    }

}
