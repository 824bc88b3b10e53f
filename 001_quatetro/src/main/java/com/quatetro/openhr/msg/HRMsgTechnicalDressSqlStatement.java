/*
 * Message variant that keeps all the dress-SQL-statement behaviour of its parent, changing only
 * the service name it reports and the label of its description.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

@AttributeEnabled
public class HRMsgTechnicalDressSqlStatement extends HRMsgDressSqlStatement {

  private static final long serialVersionUID = 200554892259572001L;
  
  @Override
  protected String getServiceName() {
    return "TECHSQL";
  } 

  @Override
  public String getDescription() {
    StringBuffer buffer = new StringBuffer(1024); 
    // The technical label line comes first, then the parent's description follows unchanged.
    buffer.append(TString.addIndentLine(resume() + " (TECHNICAL_DRESS_SQL_STATEMENTS) instance of", 0));
    buffer.append(super.getDescription());
    return buffer.toString();
  }

}
