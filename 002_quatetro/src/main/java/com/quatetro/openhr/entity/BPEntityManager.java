/*
 * Builds SQL text for loading guided-process entities from the BP05 header table joined to its
 * BP20 data lines, and for listing their IDs. The load query returns one row per data line,
 * ordered by entity ID and then line number, so each entity's lines arrive together and in order.
 * Its type column is a fixed literal rather than a table column. Listing by type accepts only
 * GUIDED_PROCESS, and listing by nature is refused.
 */
package com.quatetro.openhr.entity;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.helper.SQLBuffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;

class BPEntityManager extends AbstractEntityManager {

    // ---------------------------------------------------
    // Constructor
    // ---------------------------------------------------

    public BPEntityManager(IHRSession session) {
        super(session);
    }

    protected BPEntityManager() {
        super();
    }

    // ---------------------------------------------------
    // Methods
    // ---------------------------------------------------

    @Override
    protected String buildStatement(Collection<Entity.ID> ids) {

        StringBuffer buffer = new StringBuffer(1024);
        buffer
            .append("SELECT <QB>").append("GP").append("<QE> AS ").append("TYPE")
            .append(", A.IDBPPR AS ").append("ID")
            .append(", A.TIMCRE AS ").append("TIMESTAMP")
            .append(", A.CDUTUP AS ").append("PUBLISHER")
            .append(", A.STUDIO AS ").append("STUDIO")
            .append(", B.NULIGN, B.VARZIP AS ").append("DATA")
            .append(" FROM BP05 A, BP20 B ")
            .append("WHERE A.IDBPPR=B.IDBPPR AND A.IDBPPR IN (?) ")
            .append("ORDER BY A.IDBPPR, B.NULIGN");

        // Only the name of each ID reaches the query. Its type is not used, so every ID is looked
        // up in BP05. setStringList fills the single IN placeholder with the whole list of names.
        SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), getSession().getDatabase());
        List<String> names = new LinkedList<String>();
        Iterator <Entity.ID> iter = ids.iterator();
        while (iter.hasNext()) {
            Entity.ID curId = iter.next();
            names.add(curId.getName());
        }
        sqlBuffer.setStringList(1, names);
        return sqlBuffer.toString();
    }

    @Override
    protected String buildIDsStatement(Entity.Type type){
        Validate.isTrue(type.equals(Entity.Type.GUIDED_PROCESS), "type must be " + Entity.Type.GUIDED_PROCESS);
        return "SELECT DISTINCT A.IDBPPR AS ID FROM BP05 A";
    }

    @Override
    protected String buildIDsStatement(Entity.Nature nature) {
        throw new UnsupportedOperationException("Nature is not available on Guided Process");
    }
}
