/*
 * Describes a dossier type: a named, labelled type that belongs to a data structure. It has a code
 * format and length, a domain number, a set of data sections and a directory flag.
 */
package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHRDossierType
{
  public final static Comparator<IHRDossierType> COMPARATOR_BY_NAME = new Comparator<IHRDossierType>()
  {
    public final int compare(IHRDossierType dossierType1, IHRDossierType dossierType2)
    {
      return dossierType1.getName().compareTo(dossierType2.getName());
    }
  };

  /**
   * The format codes are chars while getCodeFormat returns a short. A comparison such as
   * getCodeFormat() == FORMAT_ALPHA still works, because both sides widen to int, with 'A' being
   * 65.
   */
  public final static char FORMAT_ALPHANUMERIC = ' ';
  public final static char FORMAT_ALPHA = 'A';
  public final static char FORMAT_UNSIGNED_NUMERIC = '9';

  public final static int DOSSIER_TYPE_LENGTH = 3;

  /**
   * Both reserved names are three characters long, which matches DOSSIER_TYPE_LENGTH.
   */
  public final static String MODEL_DIRECTORY = "AAA";
  public final static String RULE_SYSTEM_DIRECTORY = "AAB";

  short getCodeFormat();

  short getCodeLength();

  IHRDataStructure getDataStructure();

  Set<String> getDataSectionNames();

  List<IHRDataSection> getDataSections();

  String getDomainNumber();

  String getLabel();

  String getDefaultLabel();

  Map<Character, String> getLabels();

  String getLabel(char language);

  String getName();

  String getNameAndLabel();

  String getNameAndDefaultLabel();

  String getNameAndLabel(char language);

  boolean isDirectory();

  long getLastUpdateTimestamp();
}
