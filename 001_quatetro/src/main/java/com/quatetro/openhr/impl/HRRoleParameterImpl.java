/*
 * Holds a role parameter's raw string together with the role template whose parameter structure
 * describes the fields packed inside that string. Every structural query goes through
 * getStructure(), which asks the template on each call, and getFieldValue cuts a field out of the
 * raw string by that field's position and length. Structure fields handed out are wrapped in the
 * inner FieldImpl, which forwards each getter to the wrapped field. Equality and hash code depend
 * on the raw value alone, so parameters with the same string but different templates compare
 * equal.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRRoleParameter;
import com.quatetro.openhr.IHRRoleParameterStructure;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.OPHRCLogger;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * @see IHRRoleParameter
 * 
 * 
 */
public class HRRoleParameterImpl implements IHRRoleParameter, Serializable {
    private static final long serialVersionUID = 1032689469099443920L;

    /**
     * Read-only view over one structure field; it keeps no state besides that field and forwards
     * every accessor to it, so its answers change only if the wrapped field does.
     */
    private final class FieldImpl implements IHRRoleParameter.Field {
        private final IHRRoleParameterStructure.Field field;

        private FieldImpl(IHRRoleParameterStructure.Field field) {
            this.field = field;
        }

        public final String getDataSection() {
            return field.getDataSection();
        }

        public final String getDataStructure() {
            return field.getDataStructure();
        }

        public final String getItem() {
            return field.getItem();
        }

        public final int getLength() {
            return field.getLength();
        }

        public final String getName() {
            return field.getName();
        }

        public final int getPosition() {
            return field.getPosition();
        }

        public final int getRank() {
            return field.getRank();
        }

        public final String getType() {
            return field.getType();
        }

        public final boolean isCustom() {
            return field.isCustom();
        }

        public final boolean isMappedToItem() {
            return field.isMappedToItem();
        }

        public final boolean isNumeric() {
            return field.isNumeric();
        }

        public String toString() {
            return new ToStringBuilder(this)
                .append("dataSection", getDataSection())
                .append("dataStructure", getDataStructure())
                .append("item", getItem())
                .append("length", getLength())
                .append("name", getName())
                .append("position", getPosition())
                .append("rank", getRank())
                .append("type", getType())
                .append("custom", isCustom())
                .append("mappedToItem", isMappedToItem())
                .append("numeric", isNumeric())
                .toString();
        }
    }

    private static final Log logger = OPHRCLogger.main;
    private IHRRoleTemplate roleTemplate;
    private String value;

    /**
     * Constructs a <code>HRRoleParameterImpl</code> object.
     */
    public HRRoleParameterImpl(IHRRoleTemplate roleTemplate, String value) {
        // Validate.isTrue throws IllegalArgumentException before anything is assigned, so a
        // constructed instance always has a non-null template and value, which later methods rely
        // on without checking.
        Validate.isTrue(roleTemplate != null, "The given role template is null");
        Validate.isTrue(value != null, "The given parameter value is null"); 
        this.roleTemplate = roleTemplate;
        this.value = value; 
    }

    /**
     * @see IHRRoleParameter#getFieldValue(String)
     */
    public String getFieldValue(String fieldName) {
        Validate.isTrue(!StringUtils.isBlank(fieldName), "The given field name is blank: <" + fieldName + ">");
        
        // The structure is fetched from the template on every call rather than cached here.
        IHRRoleParameterStructure.Field field = getStructure().getField(fieldName);
        if (field != null) {
            // StringUtils.mid clips rather than throwing: with value "ABCDEFGH", position 2 and
            // length 3 give "CDE"; with value "ABC" the same field gives "C", and a position past
            // the end gives "".
            return StringUtils.mid(value, field.getPosition(), field.getLength()); 
        } 
        // An unknown name is logged and answered with null, while a blank name is rejected above
        // with an exception.
        logger.warn("The field with name <" + fieldName + "> doesn't exist"); 
        return null;
    }

    /**
     * @see com.quatetro.openhr.IHRRoleParameter#getStructure()
     */
    public IHRRoleParameterStructure getStructure() {
        return roleTemplate.getRoleParameterStructure();
    }

    /**
     * @see com.quatetro.openhr.IHRRoleParameter#getValue()
     */
    public String getValue() {
        return value;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("value", value)
            .toString();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof HRRoleParameterImpl) {
            HRRoleParameterImpl impl = (HRRoleParameterImpl) obj;
            // Only the raw value is compared; the template plays no part in equality.
            return new EqualsBuilder().append(impl.value, value).isEquals();
        }
        return false;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Hash is built from the value alone, matching equals so that equal parameters share a
        // hash code.
        return new HashCodeBuilder(23, 47).append(value).toHashCode();
    }

    /**
     * @see IHRRoleParameter#getField(String)
     */
    public IHRRoleParameter.Field getField(String name) {
        // A new wrapper is built on each call, so two calls for the same name return distinct
        // objects.
        return new FieldImpl(getStructure().getField(name));
    }

    /**
     * @see IHRRoleParameter#getFieldCount()
     */
    public int getFieldCount() {
        return getStructure().getFieldCount();
    }

    /**
     * @see IHRRoleParameter#getFields()
     */
    public Map<String, IHRRoleParameter.Field> getFields() {
        // The LinkedHashMap keeps the iteration order of the structure's field map and is
        // pre-sized to its entry count.
        Map<String, IHRRoleParameter.Field> result = 
            new LinkedHashMap<String, IHRRoleParameter.Field>(getStructure().getFields().size());
        
        // Keys are copied as they are and each field is wrapped; the result is a new map, so
        // changes to it leave the structure's own map untouched.
        for (Map.Entry<String, IHRRoleParameterStructure.Field> entry : getStructure().getFields().entrySet()) {
            result.put(entry.getKey(), new FieldImpl(entry.getValue()));
        }
        return result;
    }

    /**
     * @see IHRRoleParameter#getLength()
     */
    public int getLength() {
        // The length comes from the structure, not from the stored string, so the two can differ
        // when the value is shorter or longer than the declared layout.
        return getStructure().getLength();
    }

    /**
     * @see IHRRoleParameter#getTargetDataStructure()
     */
    public String getTargetDataStructure() {
        return getStructure().getTargetDataStructure();
    }

    /**
     * @see IHRRoleParameter#getTargetDirectory()
     */
    public String getTargetDirectory() {
        return getStructure().getTargetDirectory();
    }

    /**
     * @see IHRRoleParameter#hasField()
     */
    public boolean hasField() {
        return getStructure().hasField();
    }

    /**
     * @see IHRRoleParameter#hasField(String)
     */
    public boolean hasField(String name) {
        return getStructure().hasField(name);
    }

    /**
     * @see IHRRoleParameter#isMappedToDataStructure()
     */
    public boolean isMappedToDataStructure() {
        return getStructure().isMappedToDataStructure();
    }

    /**
     * @see IHRRoleParameter#isMappedToDirectory()
     */
    public boolean isMappedToDirectory() {
        return getStructure().isMappedToDirectory();
    }
}
