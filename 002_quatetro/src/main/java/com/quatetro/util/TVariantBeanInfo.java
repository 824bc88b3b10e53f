/*
 * Describes TVariant's typed properties to java.beans introspection by hand. Each property is tied
 * to a getter and setter by name. No events or methods are declared, and there is no icon or
 * default. The descriptors are built once in the static initializer and kept in a shared map keyed
 * by property name. getPropertyDescriptors copies the map's values into a new array on each call.
 */
package com.quatetro.util;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TVariantBeanInfo implements BeanInfo {

    /**
     * The map is a HashMap, so the order returned by getPropertyDescriptors is not fixed.
     */
    private static final Map<String, PropertyDescriptor> propertyDescriptors =
            new HashMap<String, PropertyDescriptor>(40);

    static {
        // Each PropertyDescriptor finds its named methods on TVariant by reflection. If one is
        // missing or has the wrong signature, the IntrospectionException becomes
        // ExceptionInInitializerError, and this class cannot be loaded.
        try {
            registerDescriptor(new PropertyDescriptor("bigDecimal",
                    TVariant.class, "getBigDecimal", "setBigDecimal"));
            registerDescriptor(new PropertyDescriptor("bigInteger",
                    TVariant.class, "getBigInteger", "setBigInteger"));
            registerDescriptor(new PropertyDescriptor("boolean",
                    TVariant.class, "getBoolean", "setBoolean"));
            registerDescriptor(new PropertyDescriptor("byte",
                    TVariant.class, "getByte", "setByte"));
            registerDescriptor(new PropertyDescriptor("char",
                    TVariant.class, "getChar", "setChar"));
            registerDescriptor(new PropertyDescriptor("monetaryAmount",
                    TVariant.class, "getMonetaryAmount", "setMonetaryAmount"));
            registerDescriptor(new PropertyDescriptor("datatype",
                    TVariant.class, "getDatatype", "setDatatype"));
            registerDescriptor(new PropertyDescriptor("date",
                    TVariant.class, "getDate", "setDate"));
            registerDescriptor(new PropertyDescriptor("datetime",
                    TVariant.class, "getDatetime", "setDatetime"));
            registerDescriptor(new PropertyDescriptor("double",
                    TVariant.class, "getDouble", "setDouble"));
            // A null read method makes the property write-only. The same holds for "month" and
            // "year".
            registerDescriptor(new PropertyDescriptor("duration",
                    TVariant.class, null, "setDuration"));
            registerDescriptor(new PropertyDescriptor("float",
                    TVariant.class, "getFloat", "setFloat"));
            registerDescriptor(new PropertyDescriptor("integer",
                    TVariant.class, "getInteger", "setInteger"));
            registerDescriptor(new PropertyDescriptor("long",
                    TVariant.class, "getLong", "setLong"));
            registerDescriptor(new PropertyDescriptor("month",
                    TVariant.class, null, "setMonth"));
            registerDescriptor(new PropertyDescriptor("object",
                    TVariant.class, "getObject", "setObject"));
            registerDescriptor(new PropertyDescriptor("short",
                    TVariant.class, "getShort", "setShort"));
            registerDescriptor(new PropertyDescriptor("string",
                    TVariant.class, "getString", "setString"));
            registerDescriptor(new PropertyDescriptor("time",
                    TVariant.class, "getTime", "setTime"));
            registerDescriptor(new PropertyDescriptor("year",
                    TVariant.class, null, "setYear"));
        } catch (IntrospectionException e) {
            throw new ExceptionInInitializerError("Unable to introspect property class: " + e.getMessage());
        }
    }

    /**
     * A second descriptor with the same name replaces the first.
     */
    private static void registerDescriptor(PropertyDescriptor descriptor) {
        if (descriptor != null) {
            propertyDescriptors.put(descriptor.getName(), descriptor);
        }
    }

    /**
     * Builds a new descriptor on every call.
     */
    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(TVariant.class);
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

    /**
     * -1 tells introspection there is no default event. getDefaultPropertyIndex uses -1 in the
     * same way.
     */
    public int getDefaultEventIndex() {
        return -1;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] descriptors = new PropertyDescriptor[propertyDescriptors.size()];
        int index = 0;
        Iterator<PropertyDescriptor> iter = propertyDescriptors.values().iterator();
        while (iter.hasNext()) {
            descriptors[index++] = iter.next();
        }
        return descriptors;
    }

    public int getDefaultPropertyIndex() {
        return -1;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return new MethodDescriptor[0];
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        return new BeanInfo[0];
    }

    /**
     * Returns null, meaning no icon of any kind.
     */
    public Image getIcon(int iconKind) {
        return null;
    }
}
