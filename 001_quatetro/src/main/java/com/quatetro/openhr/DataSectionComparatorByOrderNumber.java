/*
 * Orders dossier update sections by the order number of their data section in the given data
 * structure, and breaks ties by the section name.
 */
package com.quatetro.openhr;

import com.quatetro.openhr.msg.HRMsgUpdateDossier;

import java.io.Serializable;
import java.util.Comparator;

public class DataSectionComparatorByOrderNumber implements Comparator<HRMsgUpdateDossier.Section>, Serializable {


	private static final long serialVersionUID = -6420102927546482561L;
		

  private IHRDataStructure dataStructure;
  
  
  public DataSectionComparatorByOrderNumber(IHRDataStructure _dataStructure) {
    this.dataStructure = _dataStructure;
  }
  

  /**
   * Each section's name is resolved to its data section first. A lower order number sorts first;
   * for equal orders, the name's natural string order decides.
   */
  public int compare(HRMsgUpdateDossier.Section _oSection1, HRMsgUpdateDossier.Section _oSection2) {
    int iOrder = 0;
    IHRDataSection oDataSection1 = getHRDataSection(_oSection1);
    IHRDataSection oDataSection2 = getHRDataSection(_oSection2);
    if (oDataSection1.getOrder() == oDataSection2.getOrder()) {
      iOrder = oDataSection1.getName().compareTo(oDataSection2.getName());
    } else {
      iOrder = oDataSection1.getOrder() - oDataSection2.getOrder(); 
    }
    return iOrder;
  }
  
  public IHRDataSection getHRDataSection(String _sName) {
    return dataStructure.getDataSectionByName(_sName);
  }
  
  public IHRDataSection getHRDataSection(HRMsgUpdateDossier.Section _oSection) {
    return getHRDataSection(_oSection.getDataSectionName());
  }
}
