package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Result carrying a system error; its fields are filled by doRead from fixed-width reads, or set
 * to a dispatcher time-out when the four header fields come back empty.
 */
public class HRResultSystemError extends HRResult {

    private static final long serialVersionUID = 8058397107571721580L;

    /**
     * Not read by doRead; stays two spaces unless set elsewhere.
     */
    public String cdret = "  ";

    public String tyerre = "";
    public String tyordr = "";
    public String cdprog = "";
    public String cdfonc = "";
    public String cdsfct = "";

    public String zoerr1 = "";
    public String zoerr2 = "";
    public String zoerr3 = "";
    public String zoerr4 = "";
    public String zoerr5 = "";
    public String msg = "";

    /**
     * Not set by doRead; stays false unless set elsewhere.
     */
    public boolean isLocal = false;

    /*
     * (non-Javadoc)
     * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
     */
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SYSTEM_ERROR;
    }

    public String getDescription() {
	String desc;

	// Multi-line form: summary at indent 0, then one field per line at indent 1, in the same order
	// as getOneLineDescription.
	desc = TString.addIndentLine(resume(), 0);
	desc += TString.addIndentLine("TYERRE= " + tyerre, 1);
	desc += TString.addIndentLine("TYORDR= " + tyordr, 1);
	desc += TString.addIndentLine("CDPROG= " + cdprog, 1);
	desc += TString.addIndentLine("CDFONC= " + cdfonc, 1);
	// The label reads CDSFTC although the field is cdsfct; both description methods use this
	// label.
	desc += TString.addIndentLine("CDSFTC= " + cdsfct, 1);
	desc += TString.addIndentLine("ZOERR1= " + zoerr1, 1);
	desc += TString.addIndentLine("ZOERR2= " + zoerr2, 1);
	desc += TString.addIndentLine("ZOERR3= " + zoerr3, 1);
	desc += TString.addIndentLine("ZOERR4= " + zoerr4, 1);
	desc += TString.addIndentLine("ZOERR5= " + zoerr5, 1);
	desc += TString.addIndentLine("MSG= " + msg, 1);
	return desc;
    }

    /**
     * retourne une description sans retour chariot entre les champs
     */
    public String getOneLineDescription() {
	// Same fields and order as getDescription, separated by ", " and ended by a single line break.
	String sep = ", ";
	StringBuffer buf = new StringBuffer();
	buf.append(resume());
	buf.append(sep + "TYERRE= " + tyerre);
	buf.append(sep + "TYORDR= " + tyordr);
	buf.append(sep + "CDPROG= " + cdprog);
	buf.append(sep + "CDFONC= " + cdfonc);
	buf.append(sep + "CDSFTC= " + cdsfct);
	buf.append(sep + "ZOERR1= " + zoerr1);
	buf.append(sep + "ZOERR2= " + zoerr2);
	buf.append(sep + "ZOERR3= " + zoerr3);
	buf.append(sep + "ZOERR4= " + zoerr4);
	buf.append(sep + "ZOERR5= " + zoerr5);
	buf.append(sep + "MSG= " + msg);
	TString.appendLine(buf);
	return buf.toString();
    }

    /**
     * Fields are read in wire order, so reordering these calls shifts every later field.
     */
    protected void doRead(HRMessage requestData) throws IOException {
	tyerre = getString(1);
	tyordr = getString(1);
	cdprog = getString(3);
	cdfonc = getString(2);

	// All four header fields empty means the dispatcher built the error, and nothing further is
	// read.
	if (TString.isEmpty(tyerre) && TString.isEmpty(tyordr)
		&& TString.isEmpty(cdprog) && TString.isEmpty(cdfonc)) {
	    // erreur générée par le dispatcher
	    zoerr1 = "time-out";
	    zoerr2 = "Dispatcher error";
	} else {
	    cdsfct = getString(2);
	    // Each error zone takes a fixed 30-character slot.
	    zoerr1 = getString(30);
	    zoerr2 = getString(30);
	    zoerr3 = getString(30);
	    zoerr4 = getString(30);
	    zoerr5 = getString(30);
	    // Last field; getVariableString(3) reads a variable-length string, its parameter given as
	    // 3.
	    msg = getVariableString(3);
	}
    }

    /**
     * Vérifie si l'objet n'est pas initialisé (champs d'erreur tous vides)
     */
    public boolean isBlank() {
	// Compares with "" directly instead of TString.isEmpty, and leaves out cdsfct and msg; a
	// dispatcher time-out is never blank because zoerr1 and zoerr2 are set.
	if ("".equals(tyerre) && "".equals(tyordr) && "".equals(cdfonc)
		&& "".equals(cdprog) && "".equals(zoerr1)
		&& "".equals(zoerr2) && "".equals(zoerr3)
		&& "".equals(zoerr4) && "".equals(zoerr5)) {
	    return true;
	}
	return false;
    }

    /**
     * Retourne l'attribu "cdfonc".
     * 
     * @return l'attribu "cdfonc".
     */
    public String getCdfonc() {
	return cdfonc;
    }

    /**
     * Retourne l'attribu "cdprog".
     * 
     * @return l'attribu "cdprog".
     */
    public String getCdprog() {
	return cdprog;
    }

    /**
     * Retourne l'attribu "cdret".
     * 
     * @return l'attribu "cdret".
     */
    public String getCdret() {
	return cdret;
    }

    /**
     * Retourne l'attribu "cdsfct".
     * 
     * @return l'attribu "cdsfct".
     */
    public String getCdsfct() {
	return cdsfct;
    }

    /**
     * Retourne l'attribu "tyerre".
     * 
     * @return l'attribu "tyerre".
     */
    public String getTyerre() {
	return tyerre;
    }

    /**
     * Retourne l'attribu "tyordr".
     * 
     * @return l'attribu "tyordr".
     */
    public String getTyordr() {
	return tyordr;
    }

    /**
     * Retourne l'attribu "zoerr1".
     * 
     * @return l'attribu "zoerr1".
     */
    public String getZoerr1() {
	return zoerr1;
    }

    /**
     * Retourne l'attribu "zoerr2".
     * 
     * @return l'attribu "zoerr2".
     */
    public String getZoerr2() {
	return zoerr2;
    }

    /**
     * Retourne l'attribu "zoerr3".
     * 
     * @return l'attribu "zoerr3".
     */
    public String getZoerr3() {
	return zoerr3;
    }

    /**
     * Retourne l'attribu "zoerr4".
     * 
     * @return l'attribu "zoerr4".
     */
    public String getZoerr4() {
	return zoerr4;
    }

    /**
     * Retourne l'attribu "zoerr5".
     * 
     * @return l'attribu "zoerr5".
     */
    public String getZoerr5() {
	return zoerr5;
    }

    public String getMessage() {
	return msg;
    }

}
