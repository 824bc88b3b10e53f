package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Message R_DISPATCHER; la variable de classe signalée par
 * [!] est alimentée.
 */
public class HRResultGetDispatcherState
  extends AbstractDispatcherResult {

  private static final long serialVersionUID = 7844611585606309446L;

  /**
   * Code état dispatcher READY.
   */
  private static final String STATE_READY = "READY";

  /**
   * [!] État du dispatcher (à récupérer et à comparer avec
   * les codes état définis).
   */
  private String m_sDispatcherState = "";

  @Override
  protected void doRead(HRMessage messageInfo)
    throws IOException {

    checkCode(MessageDescription.R_DISPATCHER.getCode());
    // The field is 5 wide and trimmed, so a padded value still compares equal to "READY".
    m_sDispatcherState = getString(5).trim();
  }

  @Override
  public String getDescription() {
    return new StringBuffer(64)
        .append(TString.addIndentLine(resume(), 0))
        .append(TString.addIndentLine("Dispatcher state : " + m_sDispatcherState, 1))
        .toString();
  }

  /**
   * Permet de savoir si le dispatcher est prêt.
   * @return <CODE>true</CODE> si le dispatcher est prêt.
   * <CODE>false</CODE> sinon.
   */
  public boolean isDispatcherReady() {
    // False while the state is still the initial empty string, i.e. before doRead.
    return STATE_READY.equals(m_sDispatcherState);
  }

  @Override
  protected String getDispatcherServiceName() {
    return "GET_DISPATCHER_STATE";
  }

}
