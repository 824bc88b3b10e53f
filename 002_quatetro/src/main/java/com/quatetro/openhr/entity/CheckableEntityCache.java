/*
 * Caches entities by Entity.ID and, when checking is enabled, re-validates stale entries against
 * the database before returning them. Subclasses provide storage through getCheckedEntity and
 * putCheckedEntity, and each stored entity carries the time it was last put. getEntityMap returns
 * fresh hits directly and passes expired ones to checkEntityValidity. That method queries them by
 * kind in batches of packetSize and keeps only those whose database row still has the cached
 * publishing timestamp. Confirmed entries are re-put, which restarts their lifetime, and the rest
 * are removed. A session must be set, by constructor or once through setSession, before any
 * lookup.
 */
package com.quatetro.openhr.entity;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.openhr.helper.SQLBuffer;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

public abstract class CheckableEntityCache implements ICheckableEntityCache {

    private static final Log logger = OPHRCLogger.main;

    private IHRSession session;

    /**
     * Pairs a cached entity with the time it was last put into the cache. Expiry in
     * getRemainingLifeTime is measured from that time, not from the entity's publishing timestamp.
     */
    public static class CheckedEntity implements Serializable {

        private static final long serialVersionUID = -4486553231217262539L;
        private Entity entity;

        private Timestamp lastCheckTimestamp;

        public CheckedEntity(Entity entity, Timestamp lastCheckTimestamp) {
            this.entity = entity;
            this.lastCheckTimestamp = lastCheckTimestamp;
        }

        public Entity getEntity() {
            return entity;
        }

        public Timestamp getLastCheckTimestamp() {
            return lastCheckTimestamp;
        }
    }

    /**
     * The maximum number of entities checked per SQL statement. It must be positive, because it is
     * used as a divisor when counting statements.
     */
    private int packetSize = 100;
    private boolean checkEntityValidity = false;
    /**
     * Milliseconds an entry stays trusted after its last put. With the default of 0 and checking
     * enabled, every cache hit counts as expired and is re-validated on each lookup.
     */
    private long lifeTime = 0;
    
    public CheckableEntityCache(IHRSession session){
        this.session = session;
    }

    public CheckableEntityCache() {}

    protected abstract CheckedEntity getCheckedEntity(Entity.ID id);
    protected abstract void putCheckedEntity(CheckedEntity entity);

    /**
     * Delegates to getEntityMap with a one-element list. It returns null when the entity is not
     * cached, or when it failed re-validation and was removed.
     */
    public final Entity get(Entity.ID id) {
        return getEntityMap(Arrays.asList(new Entity.ID[]{id})).get(id);
    }

    /**
     * Returns only entities found in the cache; IDs with no entry are left out of the map and are
     * never loaded. Entries accepted without a check are added in input order during the first
     * loop. Re-validated entries are appended afterwards, so the map's order can differ from the
     * order of ids.
     */
    public final Map<Entity.ID, Entity> getEntityMap(Collection<Entity.ID> ids) {

        Validate.isTrue(session !=null, "session must not be null");

        Map<Entity.ID, Entity> result = new LinkedHashMap<Entity.ID, Entity>();

        List<CheckedEntity> toCheckEntities = new ArrayList<CheckedEntity>();

        Iterator<Entity.ID> iterator = ids.iterator();
        while (iterator.hasNext()) {

            Entity.ID id        = iterator.next();
            CheckedEntity checkedEntity = getCheckedEntity(id);

            // entity is in cache
            if(checkedEntity != null) {
                
                if(logger.isDebugEnabled()) {
                    logger.debug("Found entity <" + id.getName() + "> (" + id.getType().getLabel() + ") in cache");
                }
                
                // Result keys come from the entity's own ID, not the requested one, so get() finds
                // the entry only when the two IDs are equal.
                Entity curEntity = checkedEntity.getEntity();

                // With checking on, an entry is expired when its remaining lifetime is zero or
                // negative. Example: a lifeTime of 60000 with the last put 70000 ms ago gives
                // 60000 - 70000 = -10000, so the entry is queued and the log reports it expired
                // 10000 ms ago.
                if(checkEntityValidity) {
                    
                    // check if entity's lifetime expired
                    long remainingLifeTime = getRemainingLifeTime(checkedEntity);
                    
                    // check if re-validate of entity is required
                    if (remainingLifeTime <= 0) {
                                                 
                        // add cached entry to checking-list
                        toCheckEntities.add(checkedEntity);
                        
                        if(logger.isDebugEnabled()) {
                            // The negative remainder is turned into a positive time-since-expiry
                            // for the message.
                            long duration = Math.abs(remainingLifeTime);
                            logger.debug("Cached entity <" + curEntity.getName() + "> (" 
                                + curEntity.getType().getLabel() + ") expired (since " + TString.formatDuration(duration) + " (" + duration + " ms))");
                        }
                        
                    } else {
                        
                        // cache entry is valid -> return without checking                        
                        
                        result.put(curEntity.getId(), curEntity);
                        
                        if(logger.isDebugEnabled()) {
                            logger.debug("Cached entity <" + curEntity.getName() + "> (" 
                                + curEntity.getType().getLabel() + ") hasn't expired (expires in " 
                                + TString.formatDuration(remainingLifeTime) + " (" + remainingLifeTime + " ms))");
                        }
                        
                    }
                    
                } else { // no check
                    result.put(curEntity.getId(), curEntity);
                }
                
                
            }
        }
        
        // re-validate expired entities only if there are any
        Set<Entity.ID> validEntityIDs = null;
        // The validity check, and so any database round trip, runs only when something expired.
        // The empty set makes the following loop do nothing.
        if(!toCheckEntities.isEmpty()) {
            validEntityIDs = checkEntityValidity(toCheckEntities);
        } else {
            validEntityIDs = Collections.emptySet();
        }
        
        // iterate over expired entities and check if entity is valid
        Iterator<CheckedEntity> iter = toCheckEntities.iterator();
        while (iter.hasNext()) {
            
            CheckedEntity curCheckedEntity = iter.next();
            
            // remove from cache if entity is out-of-sync
            Entity curEntity = curCheckedEntity.getEntity();
            Entity.ID curId        = curEntity.getId();

            // If no validity query returned this ID, no row exists with the same key and the
            // cached timestamp. The entry is then dropped from the cache and left out of the
            // result.
            if(!validEntityIDs.contains(curId)) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Entity <" + curId.getName() + "> (" 
                        + curId.getType().getLabel() + ") is out-of-sync. Removing entry from cache ...");
                }
                remove(curId);
            } else {
                // A confirmed entry is put again, which stamps the current time and restarts its
                // lifetime, and is then added to the result.
                if(logger.isDebugEnabled()) {
                    logger.debug("Entity <" + curId.getName() + "> (" 
                        + curId.getType().getLabel() + ") is up-to-date");
                }
                
                // put into cache and reset timestamp
                put(curEntity);
                
                // add to result list
                result.put(curId, curEntity);
                
            }
        }
        
        return result;
    }
    
    /**
     * Splits expired entries into guided processes, role templates and all other types, which are
     * looked up in BP05, RM10 and EM10 respectively. It returns the IDs whose database row still
     * carries the cached publishing timestamp. Each group is queried in batches of at most
     * getPacketSize() entities, with one OR-ed condition per entity.
     */
    private Set<Entity.ID> checkEntityValidity(Collection<CheckedEntity> collection) {
        
        Validate.isTrue(collection != null, "The given collection is null");    
        
        // Empty input returns an immutable empty set without touching the database.
        if(collection.isEmpty()) {
            return Collections.emptySet();
        }
        
        if(logger.isDebugEnabled()) {
            if(collection.size() > 1) {
                logger.debug("Checking validity of " + Integer.toString(collection.size()) + " entities ...");
            } else if (collection.size() == 1) {
                logger.debug("Checking validity of " + Integer.toString(collection.size()) + " entity ...");
            }
        }
        
        List<CheckedEntity> emEntities = new ArrayList<CheckedEntity>();
        List<CheckedEntity> bpEntities = new ArrayList<CheckedEntity>();
        List<CheckedEntity> rmEntities = new ArrayList<CheckedEntity>();
        
        Iterator<CheckedEntity> iter = collection.iterator();
        while (iter.hasNext()) {
            CheckedEntity curCheckedEntity = iter.next();
            
            if(curCheckedEntity.getEntity().getType().equals(Entity.Type.GUIDED_PROCESS)) {
                bpEntities.add(curCheckedEntity);
            } else if(curCheckedEntity.getEntity().getType().equals(Entity.Type.ROLE_TEMPLATE)) {
                rmEntities.add(curCheckedEntity);
            } else {
                emEntities.add(curCheckedEntity);
            }
        }
        
        Set<Entity.ID> validIDs = new HashSet<Entity.ID>();
                        
        if(!emEntities.isEmpty()) {
        
            // determine number of sql-statements to execute
            int statementCount = emEntities.size() / getPacketSize();
            // Ceiling division. With packetSize 100 and 250 entities, 250 / 100 = 2, plus one for
            // the remainder of 50, gives 3 statements covering [0,100), [100,200) and [200,250).
            if(emEntities.size() % getPacketSize() > 0){
                statementCount++;
            }
    
            List<CheckedEntity> entities = new ArrayList<CheckedEntity>(emEntities);
            
            StringBuffer buffer= new StringBuffer(1024);
            for(int i=0; i < statementCount; i++) {
    
                int lowerBound = i * getPacketSize();
                // Math.min clamps the last batch to the end of the list, so the final sublist may
                // be shorter than the packet size.
                int upperBound = Math.min(entities.size(), lowerBound + getPacketSize());
                
                List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
                
                // create sql statement
                buffer.setLength(0);
                // The buffer is reused across batches and cleared first. The OR-joined conditions
                // are built, then the SELECT prefix is inserted at position 0 and the closing
                // parenthesis is appended.
                for(int j=0; j < subList.size(); j++) {
                    if(j > 0) {
                        buffer.append(" OR ");
                    }
                    // Each entity contributes three placeholders, for type, name and expiry
                    // timestamp. A row comes back only if all three still match.
                    buffer.append("(A.TYENTI=? AND A.CDENTI=? AND A.TIMEXP=?)");
                }
                
                buffer.insert(0, "SELECT A.TYENTI, A.CDENTI FROM EM10 A WHERE (");
                buffer.append(")");
                
                SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), getSession().getDatabase());
                
                // Placeholders are filled in the order the conditions were written: entity k
                // (counting from 0) uses indexes 3k+1 to 3k+3, so the second entity binds 4, 5 and
                // 6.
                int parameterIndex = 1;
                Iterator <CheckedEntity> iter1 = subList.iterator();
                while (iter1.hasNext()) {
                    CheckedEntity curCheckedEntity = iter1.next();
    
                    sqlBuffer.setString(parameterIndex++, curCheckedEntity.getEntity().getType().getValue());
                    sqlBuffer.setString(parameterIndex++, curCheckedEntity.getEntity().getName());
                    sqlBuffer.setTimestamp(parameterIndex++, curCheckedEntity.getEntity().getPublishingTimestamp());
                }
    
                // execute sql statement and create valid ID array
                validIDs.addAll(getValidIDs(sqlBuffer.toString(), 
                    "TYENTI", "CDENTI"));
                
            }
        }
        
        if(!bpEntities.isEmpty()) {
            
            // determine number of sql-statements to execute
            int statementCount = bpEntities.size() / getPacketSize();
            if(bpEntities.size() % getPacketSize() > 0){
                statementCount++;
            }

            List<CheckedEntity> entities = new ArrayList<CheckedEntity>(bpEntities);
            
            StringBuffer buffer= new StringBuffer(1024);
            for(int i=0; i < statementCount; i++) {

                int lowerBound = i * getPacketSize();
                int upperBound = Math.min(entities.size(), lowerBound + getPacketSize());
                
                List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
                
                // create sql statement
                buffer.setLength(0);
                for(int j=0; j < subList.size(); j++) {
                    if(j > 0) {
                        buffer.append(" OR ");
                    }
                    // Guided processes are matched on ID and creation timestamp, with two
                    // placeholders per entity, so entity k binds indexes 2k+1 and 2k+2.
                    buffer.append("(A.IDBPPR=? AND A.TIMCRE=?)");
                }
                
                // The type column is a fixed literal aliased TYENTI, so getValidIDs can read type
                // and ID the same way it does for the EM10 query.
                buffer.insert(0, "SELECT <QB>GP<QE> AS TYENTI, A.IDBPPR FROM BP05 A WHERE (");
                buffer.append(")");
                
                SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), getSession().getDatabase());
                
                int parameterIndex = 1;
                Iterator <CheckedEntity> iter1 = subList.iterator();
                while (iter1.hasNext()) {
                    CheckedEntity curCheckedEntity = iter1.next();

                    sqlBuffer.setString(parameterIndex++, curCheckedEntity.getEntity().getName());
                    sqlBuffer.setTimestamp(parameterIndex++, curCheckedEntity.getEntity().getPublishingTimestamp());
                }

                // execute sql statement and create valid ID array
                validIDs.addAll(getValidIDs(sqlBuffer.toString(), 
                    "TYENTI", "IDBPPR"));
                
            }
        }
        
        if(!rmEntities.isEmpty()) {
            
            // determine number of sql-statements to execute
            int statementCount = rmEntities.size() / getPacketSize();
            if(rmEntities.size() % getPacketSize() > 0){
                statementCount++;
            }

            List<CheckedEntity> entities = new ArrayList<CheckedEntity>(rmEntities);
            
            StringBuffer buffer= new StringBuffer(1024);
            for(int i=0; i < statementCount; i++) {

                int lowerBound = i * getPacketSize();
                int upperBound = Math.min(entities.size(), lowerBound + getPacketSize());
                
                List<CheckedEntity> subList = entities.subList(lowerBound, upperBound);
                
                // create sql statement
                buffer.setLength(0);
                for(int j=0; j < subList.size(); j++) {
                    if(j > 0) {
                        buffer.append(" OR ");
                    }
                    // Role templates are matched on ROLMOD and expiry timestamp, again with two
                    // placeholders per entity.
                    buffer.append("(A.ROLMOD=? AND A.TIMEXP=?)");
                }
                
                buffer.insert(0, "SELECT <QB>RT<QE> AS TYENTI, A.ROLMOD FROM RM10 A WHERE (");
                buffer.append(")");
                
                SQLBuffer sqlBuffer = new SQLBuffer(buffer.toString(), session.getDatabase());
                
                int parameterIndex = 1;
                Iterator <CheckedEntity> iter1 = subList.iterator();
                while (iter1.hasNext()) {
                    CheckedEntity curCheckedEntity = iter1.next();

                    sqlBuffer.setString(parameterIndex++, curCheckedEntity.getEntity().getName());
                    sqlBuffer.setTimestamp(parameterIndex++, curCheckedEntity.getEntity().getPublishingTimestamp());
                }

                // execute sql statement and create valid ID array
                validIDs.addAll(getValidIDs(sqlBuffer.toString(), 
                    "TYENTI", "ROLMOD"));
                
            }
        }
        
        return validIDs;
    }
    
    private boolean isEntityCheckRequired(CheckedEntity checkedEntity) {
        
        Validate.isTrue(checkedEntity != null, "The given checked entity is null");
        
        Timestamp timestamp = checkedEntity.getLastCheckTimestamp();
        return (System.currentTimeMillis() - timestamp.getTime() >= lifeTime);
        
    }
    
    /**
     * Returns lifeTime minus the milliseconds since the last put. A positive result means time is
     * left; zero or negative means the entry is due for re-validation.
     */
    private long getRemainingLifeTime(CheckedEntity checkedEntity) {
        
        Validate.isTrue(checkedEntity != null, "The given checked entity is null");
        
        Timestamp timestamp = checkedEntity.getLastCheckTimestamp();
        return (lifeTime - (System.currentTimeMillis() - timestamp.getTime()));
        
    }
    
    /**
     * Runs the statement through an extraction source and turns each result row into an ID built
     * from the named type and ID columns, using Entity.Type.byValue. The finally block deactivates
     * the source even if reading rows throws. An empty result yields an empty set.
     */
    private Set<Entity.ID> getValidIDs(String statement, String typeItemName, String idItemName) {
        
        Set<Entity.ID> validIDs = new HashSet<Entity.ID>();
        
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
        extractionSource.setSQLExtraction(statement);
        extractionSource.setActive(true);
        try {
            TDataNode node = extractionSource.getDataNode();
            if(node.first()){
                do{
                    String type = node.getStringByName(typeItemName);
                    String name = node.getStringByName(idItemName);
                    validIDs.add(new Entity.ID(Entity.Type.byValue(type), name));
                }while(node.next());
            }
        } finally {
            if(extractionSource.isActive()) {
                extractionSource.setActive(false);
            }
        }
        
        return validIDs;
        
    }

    /**
     * Always stamps the current time, so storing an entity, whether new or re-validated, starts a
     * fresh lifetime.
     */
    public final void put(Entity entity) {
        putCheckedEntity(new CheckedEntity(entity, new Timestamp(System.currentTimeMillis())));
    }

    public IHRSession getSession() {
        return session;
    }

    /**
     * The session may be set only once. A second call fails validation, even when it passes the
     * same session.
     */
    public void setSession(IHRSession session) {
        Validate.isTrue(this.session == null, "session is already set");
        this.session = session;
    }

    public boolean isCheckEntityValidity() {
        return checkEntityValidity;
    }

    public void setCheckEntityValidity(boolean checkEntityValidity) {
        this.checkEntityValidity = checkEntityValidity;
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }
    
}
