package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRCurrency;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The message used to return the currency collection.
 *
 */
public class HRResultGetCurrencies extends HRResult {

  /* ------------------------------------------------------------------ *
   *                   Descriptions des données membres                 *
   * ------------------------------------------------------------------ */

  private static final long serialVersionUID = -1640171967644956602L;

  // La langue associée au nom long des monnaies
  private char language;
  
  // La liste des monnaies supportées par le système.
  // Une monnaie est rangée dans une table de hash sous sa clé.
  // La clé est le code de la monnaie.
  private Map<String, HRCurrency> currencies = new HashMap<String, HRCurrency>();

  /* ------------------------------------------------------------------ *
   *                           Les méthodes
   * ------------------------------------------------------------------ */

  public MessageDescription getMessageDescription() {
    return MessageDescription.R_GET_CURRENCIES;
  }

  public String getDescription() {
    StringBuffer buf = new StringBuffer(4096);
    TString.appendIndent(buf, resume(), 0);
    TString.appendLine(buf);
    if (currencies != null && !currencies.isEmpty()) {
      TString.appendIndent(buf, Integer.toString(currencies.size()) + " currencies", 1);
      TString.appendLine(buf);
      // Sorted through a TreeSet of HRCurrency values, so two currencies that compare as equal are
      // printed only once.
      Set<HRCurrency> keys = new TreeSet<HRCurrency>(currencies.values());
      Iterator<HRCurrency> iter = keys.iterator();
      while (iter.hasNext()) {
        HRCurrency curCurrency = iter.next();
        TString.appendIndent(buf, "Currency ", 3).append(curCurrency.getName()).append(" (").append(curCurrency.getLabel()).append(") with ").append(curCurrency.getDecimal()).append(" decimal(s)");
        TString.appendLine(buf);
      }
    }
    else {
      TString.appendIndent(buf, "No currency", 1);
      TString.appendLine(buf);
    }
    return buf.toString();
  }

  /**
   * Lecture du message
   */
  protected void doRead(HRMessage message) throws IOException {
    checkCode(MessageDescription.R_GET_CURRENCIES.getCode());

    // La langue associée au nom long des monnaies
    language = getChar();

    // La liste des monnaies supportées par le système.
    // Une monnaie est rangée dans une table de hash sous sa clé.
    // La clé est le code de la monnaie.
    int count = getUInt(4);
    for (int i = 0; i < count; i++) {
      String key = getString(3);
      // The 18- and 9-digit fields are read only to keep the stream aligned, and their values are
      // dropped.
      getString(18);
      String label = getString(45);
      int decimal = getUInt(1);
      getUInt(9);

      currencies.put(key, new HRCurrency(key, label, decimal));
    }
  }

  /**
   * Retourne la liste des monnaies supportées par le système.
   * Une monnaie est rangée dans une table de hash sous sa clé.
   * La clé est le code de la monnaie.
   */
  public Map<String, HRCurrency> getCurrencies() {
    // Returns a copy of the map, so callers cannot change the stored currencies through it.
    return new HashMap<String, HRCurrency>(currencies);
  }

  /**
   * Retourne la langue associée au nom long des monnaies
   */
  public char getLanguage() {
    return language;
  }
}
