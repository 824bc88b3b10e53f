/*
 * Adapts a process from a server result (HRResultGetProcesses.Process) to IHRProcess by
 * delegation. Getters read straight from the wrapped result, and each of its data sections is
 * wrapped in a DataSectionImpl that forwards names and read/write flags. The section list is built
 * on the first request and then reused. A lookup by structure and section name scans the result
 * anew and returns a fresh wrapper.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRProcess;
import com.quatetro.openhr.msg.HRResultGetProcesses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class HRProcessImpl implements IHRProcess, Serializable {
   
    private static final class DataSectionImpl implements DataSection, Serializable {

        private static final long serialVersionUID = 8902143933177374867L;        
        /**
         * Holds the result section by reference, so the getters report its values at call time.
         */
        private final HRResultGetProcesses.DataSection dataSection;
    
        DataSectionImpl(HRResultGetProcesses.DataSection dataSection) {
            Validate.isTrue(dataSection != null, "The given dataSection is null");
            this.dataSection = dataSection;
        }
                
        public final String getDataStructureName() {
            return dataSection.getDataStructureName();
        }
    
        public final String getName() {
            return dataSection.getName();
        }
    
        public final boolean isReadAllowed() {
            return dataSection.isReadAllowed();
        }
        
        public final boolean isWriteAllowed() {
            return dataSection.isWriteAllowed();
        }
    }

    private static final long serialVersionUID = -4841127207749646469L;    
    private final HRResultGetProcesses.Process process;        
    private List<DataSection> dataSections;
    
    HRProcessImpl(HRResultGetProcesses.Process _process) {
        Validate.isTrue(_process != null, "The given process is null");
        this.process = _process;
    }

    public final String getMainDataStructureName() {
        return process.getDataStructureName();
    }

    public final String getName() {
        return process.getName();
    }

    /**
     * synchronized makes concurrent first calls build the list only once; callers get a read-only
     * view, and later changes to the result's sections are not picked up once the list is built.
     */
    public final synchronized List<DataSection> getDataSections() {
        if (dataSections == null) {
            dataSections = new ArrayList<DataSection>();
            Iterator<HRResultGetProcesses.DataSection> iter = process.getDataSections().iterator();
            while (iter.hasNext()) dataSections.add(new DataSectionImpl(iter.next()));
        }
        
        return Collections.unmodifiableList(dataSections);
    }
        
    /**
     * Scans the result's sections rather than the cached list, returning the first section whose
     * structure and section names both match (null-safe through StringUtils.equals), or null when
     * none does.
     */
    public DataSection getDataSection(String _dataStructure, String _dataSection) {
        Iterator<HRResultGetProcesses.DataSection> iter = process.getDataSections().iterator();
        while (iter.hasNext()) {
            HRResultGetProcesses.DataSection ds = iter.next();
            if (StringUtils.equals(ds.getDataStructureName(), _dataStructure) &&
                    StringUtils.equals(ds.getName(), _dataSection)) {
                return new DataSectionImpl(ds);
            }
        }
        return null;
    }
}
