package com.quatetro.openhr.msg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Message that can be provided to the server with additional data as attributes
 * and/or BLOBs, and that provides attributes in return
 * 
 */

@Target(ElementType.TYPE)
public @interface AttributeEnabled {
}
