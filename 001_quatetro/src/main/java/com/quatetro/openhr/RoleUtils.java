package com.quatetro.openhr;

import org.apache.commons.lang.StringUtils;

/**
 * A set of useful methods that makes easy the handling with employee roles.
 */
public class RoleUtils
{
    /**
     * Format the template name/ID and the parameter value to the canonical form.
     * 
     * <pre>
     * formatCanonicalForm ("A",  "B")      returns "A(B)"
     * formatCanonicalForm ("A",  "")       returns "A()"
     * formatCanonicalForm ("A",  " B ")    returns "A(B)"
     * formatCanonicalForm ("",   "B")      throws IllegalArgumentException
     * formatCanonicalForm ("",   "")       returns ""
     * </pre>
     * 
     * @param templateName
     *            The template name/ID can be blank to indicate missing role.
     * @param parameterValue
     *            The value parameter can be blank.
     * @return Three possible forms:
     *         <ul>
     *         <li>blank string if template name/ID is blank and value parameter is too.</li>
     *         <li>templateName() if templateName is not blank and parameterValue is.</li>
     *         <li>templateName(trim(parameterValue)) if none of them is blank.</li>
     *         </ul>
     * @throws IllegalArgumentException
     *             if the templateName is blank and the parameterValue isn't.
     */
    public static String formatCanonicalForm (String templateName, String parameterValue)
    {
        if (StringUtils.isBlank (templateName))
        {
            if (StringUtils.isBlank (parameterValue))
                return "";
            throw new IllegalArgumentException ("Unable to format canonical form since template is blank");
        }
        
        if (StringUtils.isBlank (parameterValue))
        {
            return templateName + "()";
        }
        
        return templateName + "(" + StringUtils.trim (parameterValue) + ")";
    }

    /**
     * Parsing a role canonical form and return its components.
     * <p>
     * It's only checks the (embedded) syntax of the passed canonical form.
     * 
     * <pre>
     * parseCanonicalForm ("ABC(DEF)") returns {"ABC","DEF"}
     * parseCanonicalForm ("ABC()")    returns {"ABC",""}
     * parseCanonicalForm ("ABC()EFC") returns {"ABC",""}
     * parseCanonicalForm ("ABC")      throws IllegalArgumentException
     * parseCanonicalForm ("(ABC)")    throws IllegalArgumentException
     * parseCanonicalForm ("")         throws IllegalArgumentException
     * parseCanonicalForm ("A CDE")    throws IllegalArgumentException
     * parseCanonicalForm ("ABC(A CDE)") returns {"ABC","A CDE"}
     * </pre>
     * 
     * @param canonicalForm
     *            The employee role in canonical form.
     * @return String array of size 2 with the components of canonical form. In first index is saved the role template name/ID. In second
     *         index is saved the value parameter. If the role parameter is empty, the second index will be an empty string ("").
     * @throws IllegalArgumentException
     *             if the given role canonical form has a bad formatting or the local part is blank or there isn't a local part.
     * @see #getRoleTemplate(String)
     * @see #getRoleParameter(String)
     */
    public static String [] parseCanonicalForm (String canonicalForm) throws IllegalArgumentException
    {
        String [] result = new String [2];
        // The template and parameter are extracted independently, so text after the closing
        // parenthesis is ignored, e.g. "ABC()EFC" gives {"ABC",""}.
        result [0] = getRoleTemplate (canonicalForm);
        result [1] = getRoleParameter (canonicalForm);
        return result;
    }

    /**
     * Transform the employee role in the canonical form to the fixed length format.
     * <p>
     * The role is parsed with {@link #parseCanonicalForm(String)} before being transformed.
     * <p>
     * 
     * <pre>
     * toFixedFormat ("A(B)")  returns "A                   B" padded with spaces to 84 characters
     * toFixedFormat ("A(B")   throws IllegalArgumentException
     * toFixedFormat (null)    throws IllegalArgumentException
     * toFixedFormat ("")      throws IllegalArgumentException
     * </pre>
     * 
     * 
     * @param canonicalForm
     *            A role in canonical form. It cannot be blank.
     * @return A string in fixed form. The size of the returning string is 84 characters as following: rightPadding
     *         (roleTemplateName,20) + rightPadding (roleParameter,64). rightPadding means that if there is a gap to fill, the spaces
     *         are inserting at end of the string.
     * @throws IllegalArgumentException
     *             if the canonicalForm is blank or invalid.
     */
    public static String toFixedFormat (String canonicalForm)
    {
        String [] tokens = parseCanonicalForm (canonicalForm);
        // Both parts are already length-checked, so rightPad only adds spaces: "A(B)" gives "A"
        // plus 19 spaces, then "B" plus 63 spaces, 84 characters in total.
        return StringUtils.rightPad (tokens [0], IHRRole.TEMPLATE_MAX_LENGTH) + StringUtils.rightPad (tokens [1], IHRRole.PARAMETER_MAX_LENGTH);
    }

    /**
     * Getting only the template ID of the role canonical form.
     * 
     * @param roleCanonicalForm
     *            The employee role in canonical form.
     * @return The role template name/ID.
     * @throws IllegalArgumentException
     *             if the given role canonical form has a bad formatting or the local part is blank, has too long template
     *             ID or there isn't a local part.
     */
    public static String getRoleTemplate (String roleCanonicalForm)
    {
        if (StringUtils.isBlank (roleCanonicalForm))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is blank");
        
        // The parentheses are only checked for presence, not order or position, so ")A(" passes
        // both checks.
        if (!StringUtils.contains (roleCanonicalForm, "("))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is invalid");

        if (!StringUtils.contains (roleCanonicalForm, ")"))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is invalid");

        // Everything before the first "(" is the template, kept untrimmed; a leading space stays
        // part of the ID and counts toward the 20 character limit.
        String ret = StringUtils.substringBefore (roleCanonicalForm, "(");

        if (StringUtils.isBlank (ret))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is invalid");
        
        // Twenty is the template width used by toFixedFormat and parseFixedForm; a longer ID could
        // not survive the round trip.
        if (ret.length () > IHRRole.TEMPLATE_MAX_LENGTH)
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> has a too long template ID");

        return ret;
    }

    /**
     * Getting the parameter of role canonical form.
     * 
     * @param roleCanonicalForm
     *            The employee role in canonical form.
     * @return The parameter. Could be a blank string.
     * @throws IllegalArgumentException
     *             if the given role canonical form has a bad formatting or there isn't a local part or the parameter value is
     *             too long.
     */
    public static String getRoleParameter (String roleCanonicalForm)
    {
        if (StringUtils.isBlank (roleCanonicalForm))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is blank");

        if (!StringUtils.contains (roleCanonicalForm, "("))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is invalid");

        if (!StringUtils.contains (roleCanonicalForm, ")"))
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> is invalid");

        // Takes the text between the first "(" and the next ")" after it; when ")" only appears
        // before "(", substringBetween returns null and that null is returned.
        String ret = StringUtils.substringBetween (roleCanonicalForm, "(", ")");
        
        // Sixty-four is the parameter width of the fixed format; the parameter is not trimmed
        // here, so surrounding spaces count.
        if (!StringUtils.isBlank (ret) && ret.length () > IHRRole.PARAMETER_MAX_LENGTH)
            throw new IllegalArgumentException ("The given role canonical form <" + roleCanonicalForm + "> has a too long parameter value");

        return ret;
    }

    /**
     * Parsing a fixed length format and return the canonical form of role. It could be used to parse roles from server response.
     * <p>
     * The returning canonical form will be <code>roleTemplateName + (roleParameter)</code> and the part in parentheses could
     * be empty.
     * 
     * <pre>
     * Example:
     * String fixedForm = "A                   B" (A is template, B is parameter).
     * parseFixedForm (fixedForm) returns "A(B)".
     * </pre>
     * 
     *@param roleFixedForm
     *            The role in fixed format to parse. The 20 first characters are reserved for role template name and the
     *            remaining characters for parameter value. It cannot be blank.
     * @return The canonical form of the role: <code>templateName(parameterValue)</code>.
     * @throws IllegalArgumentException
     *             if the given role fixed format is blank or has a blank template and a non blank parameter.
     * @see #formatCanonicalForm(String, String)
     */
    public static String parseFixedForm (String roleFixedForm) throws IllegalArgumentException
    {
        String template;
        String parameter;
        if (StringUtils.isBlank (roleFixedForm))
            throw new IllegalArgumentException ("The given role fixed form <" + roleFixedForm + "> is blank");
        // A form of 20 characters or fewer holds only a template, so the parameter is empty and
        // the result is "A()".
        if (roleFixedForm.length () > IHRRole.TEMPLATE_MAX_LENGTH)
        {
            template = StringUtils.left (roleFixedForm, IHRRole.TEMPLATE_MAX_LENGTH).trim ();
            // Everything past column 20 is the parameter, whatever its length, and both parts are
            // trimmed before reformatting.
            parameter = StringUtils.right (roleFixedForm, (roleFixedForm.length () - IHRRole.TEMPLATE_MAX_LENGTH)).trim ();
        }
        else
        {
            template = roleFixedForm.trim ();
            parameter = "";
        }
        // A blank template with a non-blank parameter throws here, while an all-blank input has
        // already been rejected above.
        return formatCanonicalForm (template, parameter);
    }
}
