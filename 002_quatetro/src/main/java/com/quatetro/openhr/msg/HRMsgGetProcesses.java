/*
 * Builds the request for the process list: process names are written after an S_GET_ENTITY header
 * tagged with type "PS". That type is what sets it apart from the links request, which shares the
 * same message description. The names are held in a HashSet, so duplicates collapse and the order
 * in doWrite and getDescription is unspecified.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This message is used to get the process list defined in the
 * OpenHR server.
 */

public class HRMsgGetProcesses extends HRAnonymousMessage {
  
  private static final long serialVersionUID = -2909897867489880770L;
  
  private Set<String> processes = new HashSet<String>();
  
  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetProcesses();
  }
  
  @Override
  protected void doWrite() throws MessageException, IOException {
    addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
    addString("PS", 2); // Type PS
    // There is no language setter here; the session default is always used, upper-cased.
    addChar(Character.toUpperCase(getSession().getDefaultLanguage()));
    addUInt(processes.size(), 4);
    Iterator<String> it = processes.iterator();
    while (it.hasNext()) {
      String processName = it.next();
      // Each process name takes width 5 followed by three whitespace positions, 8 per entry.
      addString(processName, 5);
      addWhitespace(3);
    }
  }
  
  @Override
  public String getDescription() {
    return new StringBuffer(256)
      .append(TString.addIndentLine(resume(), 0))
      .append(TString.addIndentLine(
       Integer.toString(this.processes.size()) + " process(es): " +
       StringUtils.join(this.processes.iterator(), ","), 
        1))
      .toString();
  }
  
  @Override
  public String getProcessCode() {
    return "*I";
  }
  
  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ENTITY;
  }
  
  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
  
  public HRMsgGetProcesses addProcess(String processName) {
    // Null names are ignored and "*SBOR" is refused with a logged warning instead of being added;
    // any other name is stored once.
    if (processName != null) {
      if ("*SBOR".equals(processName))
        OPHRCLogger.main.warn("2005");
      else
        this.processes.add(processName);
    }
    return this;
  }
  
  @Override
  public String resume() {
    return super.resume() + "_PROCESSES";
  }
  
  /**
   * Returns an unmodifiable set of processes that
   * have been added to this request.
   */
  public Set<String> getProcesses() {
    // Returns a read-only view, so processes added later still show up in it.
    if (this.processes != null)
      return Collections.unmodifiableSet(this.processes);
    return Collections.emptySet();
  }
  
  /**
   * Return the count of processes currently added to this request.
   */
  public int getProcessCount() {
    return this.processes != null ? this.processes.size() : 0;
  }
  
} // HRMsgGetProcesses
