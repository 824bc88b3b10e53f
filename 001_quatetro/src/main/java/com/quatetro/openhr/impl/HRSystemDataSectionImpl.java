/*
 * Built-in system data section named "**" that holds exactly two items: DTJOUR, labelled as the
 * system date, and TIMJDO, labelled as the dossier's last update timestamp. It reports itself as
 * virtual, not a parameter and not a management dossier. It answers zero for its virtual and
 * writable item counts.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HRSystemDataSectionImpl extends HRDataSectionImpl {

   private static final long serialVersionUID = 2499017971708625089L;

   HRSystemDataSectionImpl() {
      
      super();
      
      this.name = "**";
      
      // The anonymous subclasses only replace getLabel, so each item returns a fixed English label
      // while keeping the base item behaviour.
      IHRItem dateItem = new HRItemImpl(this, "DTJOUR", (short) 7, (short) 10, (short) 0) {

         private static final long serialVersionUID = 1L;

         public String getLabel() {
            return "System date";
         }
         
      };
      IHRItem timestampItem = new HRItemImpl(this, "TIMJDO", (short) 8, (short) 19, (short) 0) {
         
         private static final long serialVersionUID = 1L;

         public String getLabel() {
            return "Dossier's last update timestamp";
         }
         
      };
      
      List<IHRItem> itemList = Arrays.asList(dateItem, timestampItem);

      // The wrapper rejects add, remove and set, so callers cannot change these two items or their
      // order through this list.
      this.items = Collections.unmodifiableList(itemList);
      this.type = 4;
   }

   @Override
   public final int getVirtualItemCount() {
      // Fixed at zero rather than counted from the items, even though isVirtual() reports true for
      // the section.
      return 0;
   }
   
   @Override
   public final int getWritableItemCount() {
      return 0;
   }
   
   public String getLabel() {
      return "System data section";
   }
   
   public final boolean isParameter() {
      return false;
   }
   
   public final boolean isVirtual() {
      return true;
   }

   @Override
   public boolean isManagementDossier() {
      return false;
   }
   
}
