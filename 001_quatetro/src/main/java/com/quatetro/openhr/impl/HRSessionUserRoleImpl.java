/*
 * Fixed role for the session user. It answers CREATE_OR_DELETE for every data structure and
 * section it is asked about, whatever the names. Its template and parameter are blank strings at
 * the maximum lengths from IHRRole, and it is paired with an HRSessionUserRoleTemplateImpl.
 * Reading or writing it through a stream throws UnsupportedOperationException.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRRoleParameter;
import com.quatetro.openhr.security.AccessLevel;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public final class HRSessionUserRoleImpl extends HRRoleImpl {
   
   private static final long serialVersionUID = 2469952040147927846L;
   
   /**
    * Both strings consist only of spaces, so their lengths are the only content.
    */
   private static final String TEMPLATE = StringUtils.repeat(" ", IHRRole.TEMPLATE_MAX_LENGTH);
   private static final String PARAMETER = StringUtils.repeat(" ", IHRRole.PARAMETER_MAX_LENGTH);

   public HRSessionUserRoleImpl() {
      super();
      // The template is created first because the parameter object is built from it together with
      // the blank parameter string.
      this.roleTemplate = new HRSessionUserRoleTemplateImpl();
      this.roleParameter = new HRRoleParameterImpl(roleTemplate, PARAMETER);
   }
   
   /**
    * The argument is not examined, so even a null or blank name gets full access here. The
    * template's own getAccessLevel is not consulted.
    */
   public final AccessLevel getAccessLevel(String dataStructure) {
      return AccessLevel.CREATE_OR_DELETE;
   }
   
   public final AccessLevel getAccessLevel(String dataStructure, String dataSection) {
      return AccessLevel.CREATE_OR_DELETE;
   }
   
   public final void read(Reader reader) throws IOException {
      throw new UnsupportedOperationException("Method not supported");
   }
   
   public final void write(Writer writer) throws IOException {
      throw new UnsupportedOperationException("Method not supported");
   }
   
   public final String getTemplate() {
      return TEMPLATE;
   }
   
   public final String getParameter() {
      return PARAMETER;
   }
   
   /**
    * Gives the blank template followed by the blank parameter in parentheses. With maximum lengths
    * of 3 and 2 this would be three spaces, "(", two spaces and ")".
    */
   public final String getCanonicalForm() {
      return TEMPLATE + "(" + PARAMETER + ")";
   }
   
   public final String getLabel() {
      return "Session user's role";
   }
   
   public synchronized void resetLabel() {
      // Do nothing
   }
   
   public final int getNudoss() {
      return 0;
   }
   
   public final String getOwner() {
      return "HR Access session user";
   }
   
   public final int getPgp() {
      return 0;
   }

   public final IHRRoleParameter getRoleParameter() {
      return this.roleParameter;
   }
   
}
