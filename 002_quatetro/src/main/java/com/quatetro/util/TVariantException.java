/*
 * An unchecked exception for TVariant errors. The single-argument constructor uses msg as it is.
 * The others pass msg as the pattern to TString.format, with the extra arguments in order.
 */
package com.quatetro.util;

public class TVariantException extends RuntimeException {

    private static final long serialVersionUID = -5633208043293127636L;

    public TVariantException(String msg) {
        super(msg);
    }

    public TVariantException(String msg, Object p1) {
        super(TString.format(msg, p1));
    }

    public TVariantException(String msg, Object p1, Object p2) {
        super(TString.format(msg, p1, p2));
    }

    public TVariantException(String msg, Object p1, Object p2, Object p3) {
        super(TString.format(msg, p1, p2, p3));
    }

    public TVariantException(String msg, Object p1, Object p2, Object p3, Object p4) {
        super(TString.format(msg, p1, p2, p3, p4));
    }

    public TVariantException(String msg, Object p1, Object p2, Object p3, Object p4, Object p5) {
        super(TString.format(msg, p1, p2, p3, p4, p5));
    }
}
