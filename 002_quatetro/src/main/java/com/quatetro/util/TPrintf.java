/*
 * Formats values in the C printf style, taking a format string and an array of arguments read by
 * position. The formatted text goes to an OutputStream, into a StringBuffer, or into a new String.
 * Every public overload packs its fixed arguments into an Object[] and ends in doformat. doformat
 * scans the format from left to right, copies literal text, and expands each % directive. It
 * passes every piece to send, which writes to whichever target is non-null. One counter takes the
 * arguments in order, including any used by a '*' width or precision. Bad formats and wrong
 * argument types are thrown as java.lang.Error.
 */
package com.quatetro.util;

import java.io.IOException;
import java.io.OutputStream;

public class TPrintf {

    public TPrintf() {
    }

    // -----------------

    public static OutputStream format(OutputStream o, String fmt, Object[] args) {
        // The formatted text is written to the stream, and these overloads return o.
        doformat(null, o, fmt, args);
        return o;
    }

    /**
     * Each fixed-arity overload keeps the argument order in the array it builds, so p0 feeds the
     * first directive that takes an argument.
     */
    public static OutputStream format(OutputStream o, String fmt, Object p0) {
        return format(o, fmt, new Object[]{p0});
    }

    public static OutputStream format(OutputStream o, String fmt, Object p0, Object p1) {
        return format(o, fmt, new Object[]{p0, p1});
    }

    public static OutputStream format(OutputStream o, String fmt, Object p0, Object p1,
            Object p2) {
        return format(o, fmt, new Object[]{p0, p1, p2});
    }

    public static OutputStream format(OutputStream o, String fmt, Object p0, Object p1,
            Object p2, Object p3) {
        return format(o, fmt, new Object[]{p0, p1, p2, p3});
    }

    public static OutputStream format(OutputStream o, String fmt, Object p0, Object p1,
            Object p2, Object p3, Object p4) {
        return format(o, fmt, new Object[]{p0, p1, p2, p3, p4});
    }

    public static OutputStream format(OutputStream o, String fmt, Object p0, Object p1,
            Object p2, Object p3, Object p4, Object p5) {
        return format(o, fmt, new Object[]{p0, p1, p2, p3, p4, p5});
    }

    // -----------------

    /*
     Place la chaine formatee dans le StringBuffer
     */

    public static StringBuffer format(StringBuffer b, String fmt, Object[] args) {
        // The stream is passed as null, so send appends to b, after any text b already holds.
        doformat(b, null, fmt, args);
        return b;
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0) {
        return format(b, fmt, new Object[]{p0});
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0, Object p1) {
        return format(b, fmt, new Object[]{p0, p1});
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0, Object p1,
            Object p2) {
        return format(b, fmt, new Object[]{p0, p1, p2});
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0, Object p1,
            Object p2, Object p3) {
        return format(b, fmt, new Object[]{p0, p1, p2, p3});
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0, Object p1,
            Object p2, Object p3, Object p4) {
        return format(b, fmt, new Object[]{p0, p1, p2, p3, p4});
    }

    public static StringBuffer format(StringBuffer b, String fmt, Object p0, Object p1,
            Object p2, Object p3, Object p4, Object p5) {
        return format(b, fmt, new Object[]{p0, p1, p2, p3, p4, p5});
    }

    // -----------------

    /*
    Retourne la chaine formatee
     */

    public static String format(String fmt, Object[] args) {
        // The buffer starts at a capacity of 256 and grows as needed, so longer results still
        // work.
        return format(new StringBuffer(256), fmt, args).toString();
    }

    public static String format(String fmt, Object p0) {
        return format(fmt, new Object[]{p0});
    }

    public static String format(String fmt, Object p0, Object p1) {
        return format(fmt, new Object[]{p0, p1});
    }

    public static String format(String fmt, Object p0, Object p1, Object p2) {
        return format(fmt, new Object[]{p0, p1, p2});
    }

    public static String format(String fmt, Object p0, Object p1, Object p2, Object p3) {
        return format(fmt, new Object[]{p0, p1, p2, p3});
    }

    public static String format(String fmt, Object p0, Object p1, Object p2, Object p3,
            Object p4) {
        return format(fmt, new Object[]{p0, p1, p2, p3, p4});
    }

    public static String format(String fmt, Object p0, Object p1, Object p2, Object p3,
            Object p4, Object p5) {
        return format(fmt, new Object[]{p0, p1, p2, p3, p4, p5});
    }

    /**
     * Runs the whole format in one pass. Each directive is read as flags, then width, then
     * precision, then an optional size modifier, then the conversion character. The value is then
     * converted, given its sign and precision, prefixed, padded to the width and sent.
     */
    private static void doformat(StringBuffer b, OutputStream o, String fmt,
            Object[] args) {
        // pos is the scan index into fmt, args_param is the next argument to use, wf is the field
        // width, and pf is the precision, with -1 meaning none was given.
        int pos, tmp, args_param, wf, pf;
        char c;

        pos = args_param = 0;
        while (pos < fmt.length()) {
            // When no '%' is left, the rest of fmt is literal text and the loop ends.
            if ((tmp = fmt.indexOf("%", pos)) < 0) {
                send(b, o, fmt.substring(pos));
                break;
            }
            // Sends the literal text before the '%', which may be empty. pos then moves past the
            // '%'.
            send(b, o, fmt.substring(pos, tmp));
            pos = tmp + 1;
            // at returns '\0' past the end, so a format ending in a lone '%' reaches the "Missing
            // format type" error.
            c = at(fmt, pos++);

            // flags
            boolean flag_plus, flag_minus, flag_zero, flag_blank, flag_pound;
            flag_plus = flag_minus = flag_zero = flag_blank = flag_pound = false;
            // Flags may come in any order and may repeat. For example, "%-08d" sets both minus and
            // zero.
            while ("+-0 #".indexOf(c) >= 0) {
                flag_plus |= c == '+';
                flag_minus |= c == '-';
                flag_zero |= c == '0';
                flag_blank |= c == ' ';
                flag_pound |= c == '#';
                c = at(fmt, pos++);
            }

            // field width
            wf = 0;
            // A '*' width uses the next argument before the value itself does. A negative width
            // never triggers padding.
            if (c == '*') {
                wf = getInt(args, args_param++, pos);
                c = at(fmt, pos++);
            } else if ((tmp = Character.digit(c, 10)) >= 0) {
                // Builds the width from its digits. For "12d", wf goes 1, then 12, and c ends on
                // 'd'.
                do {
                    wf = wf * 10 + tmp;

                    tmp = Character.digit((c = at(fmt, pos++)), 10);

                } while (tmp >= 0);
            }
            if (wf > 10000) {
                throw new Error("WidthField>10000 for format at fmt[" + (pos - 1) + "].");
            }

            // precision
            pf = -1;
            // A '.' with no digits after it leaves pf at 0. With that, "%.d" of 0 prints nothing.
            if (c == '.') {
                pf = 0;
                c = at(fmt, pos++);
                if (c == '*') {
                    pf = getInt(args, args_param++, pos);
                    c = at(fmt, pos++);
                } else if ((tmp = Character.digit(c, 10)) >= 0) {
                    pf = 0;
                    do {
                        pf = pf * 10 + tmp;
                        tmp = Character.digit((c = at(fmt, pos++)), 10);
                    } while (tmp >= 0);
                }
            }
            if (pf > 10000) {
                throw new Error("PrecisionField>10000 for TPrintf at fmt[" + (pos - 1) + "].");
            }

            // optional modifier
            boolean whatl = false;
            // "I64" and 'h' are skipped. For "I64", pos jumps over "64" and the conversion
            // character, which is then read back at pos - 1. 'l' or 'L' only affects the 32-bit
            // masking of unsigned conversions.
            if (c == 'I' && fmt.startsWith("64", pos)) {
                pos += 3;
                c = at(fmt, pos - 1);
            } else if (c == 'h') {
                c = at(fmt, pos++);
            } else if (c == 'l' || c == 'L') {
                c = at(fmt, pos++);
                whatl = true;
            }

            String rv;
            if (c == '%') {
                rv = "%";
            } else if (c == 'c' || c == 'C') {
                // Uses the low 16 bits of the int value, so 65 gives "A".
                rv = String.valueOf((char) (getInt(args, args_param++, pos) & 0xFFFF));
            } else if (c == 'd' || c == 'i') {
                // The value is read with longValue, so a Double 3.9 prints as "3".
                rv = String.valueOf(getLong(args, args_param++, pos));
            } else if ((c == 'u') || (c == 'o') || (c == 'x') || (c == 'X')) {
                long arg;
                arg = getLong(args, args_param++, pos);
                if (!whatl) {
                    // Only the low 32 bits are kept, so negatives print as 32-bit unsigned, e.g.
                    // %x of -1 gives "ffffffff".
                    arg &= 0xFFFFFFFFL;
                }
                // With 'l', a negative value keeps all 64 bits, so "%lx" of -1 gives sixteen 'f'
                // digits.
                if (c == 'o') {
                    rv = Long.toOctalString(arg);
                } else if (c == 'x' || c == 'X') {
                    rv = Long.toHexString(arg);
                } else {
                    rv = String.valueOf(arg);
                }
            } else if (c == 's' || c == 'S') {
                // A precision cuts the string short, so "%.3s" of "abcdef" gives "abc". A null or
                // non-String argument raises an Error in getString.
                String a = getString(args, args_param++, pos);
                if (pf >= 0 && a.length() > pf) {
                    a = a.substring(0, pf);
                }
                rv = a;
            } else if ("eEfgG".indexOf(c) >= 0) {
                // The text starts from Double.toString, so large or small values keep its E
                // notation, such as "1.0E10".
                double a = getDouble(args, args_param++, pos);
                rv = Double.toString(a);
                if (pf < 0) {
                    pf = 6;
                }
                if (c == 'f' || c == 'e' || c == 'E') {
                    int p1, p2;
                    p1 = rv.indexOf('.');
                    p2 = rv.indexOf('E');
                    if (p2 < 0) {
                        p2 = rv.length();
                    }
                    // Here pf counts decimals only, so with default 6, 1.23456789 gives "1.234567"
                    // and 1.5 pads to "1.500000". 'g' and 'G' skip this and print
                    // Double.toString as is.
                    if (p2 - p1 - 1 > pf) {
                        // Extra decimals are cut off, not rounded, and the exponent is kept.
                        // "2.999" at .2 gives "2.99". "1.2345E10" at .2 gives "1.23E10". At .0,
                        // "1.5" gives "1", because the point is dropped too.
                        rv = rv.substring(0, pf > 0 ? p1 + 1 + pf : p1) + rv.substring(p2);
                    } else {
                        // Adds zeros one at a time just before the exponent, or at the end when
                        // there is none.
                        while (p2 - p1 - 1 < pf) {
                            rv = rv.substring(0, p2) + "0" + rv.substring(p2++);
                        }
                    }
                }
            } else if (c == 0) {
                // A '\0' conversion means the format ended in the middle of a directive.
                throw new Error("Missing format type for fprintf at fmt[" + (pos - 1)
                        + "], d,u,x,f,... expected.");
            } else {
                throw new Error("Unknown format type (" + c
                        + ") for fprintf at fmt[" + (pos - 1) + "], d,u,x,f,... expected.");
            }

            // Prepare number for sign and precision
            if ("diuoxX".indexOf(c) >= 0) {
                // For integers, the precision is a minimum digit count, 1 by default, and zeros go
                // after the sign. "%.5d" of -42 gives "-00042". A precision of 0 with value 0
                // prints nothing.
                if (pf < 0) {
                    pf = 1;
                }
                String sign, digits;
                sign = (rv.startsWith("-")) ? "-" : "";
                digits = (rv.startsWith("-")) ? rv.substring(1) : rv;
                while (digits.length() < pf) {
                    digits = "0" + digits;
                }
                if (pf == 0 && "0".equals(digits)) {
                    digits = "";
                }
                rv = sign + digits;
            }

            // Plus -> Explicit sign
            if (flag_plus && "dieEfgG".indexOf(c) >= 0 && !rv.startsWith("-") && !rv.startsWith("+")) {
                // Only the signed conversions d, i, e, E, f, g and G get a '+'.
                rv = "+" + rv;
            }

            // Blank -> Blank or minus sign
            if (flag_blank && "dieEfgG".indexOf(c) >= 0 && !rv.startsWith("-") && !rv.startsWith("+")) {
                // This runs after the plus step, so a '+' that is already there wins over the
                // blank.
                rv = " " + rv;
            }

            // Pound -> Alternate output
            if (flag_pound && c == 'o' && "123456789".indexOf(at(rv, 0)) >= 0) {
                // '#' with 'o' adds a 0 only when the first digit is 1-9. A result of "0", or an
                // empty one, is left as it is.
                rv = "0" + rv;
            }

            // The prefix is added before padding, so it counts toward the width.
            if (flag_pound && c == 'x') {
                rv = "0x" + rv;  // Extension
            }
            if (flag_pound && c == 'X') {
                rv = "0X" + rv;  // Extension
            }

            // Field widht
            while (rv.length() < wf) {
                // Adds one character on each pass. Minus pads on the right and overrides zero.
                // Zero with a sign puts its zeros after the sign: "%05d" of -42 goes "-042", then
                // "-0042". Plain zero also pads conversions such as 's'.
                if (flag_minus) {
                    rv = rv + " ";
                } else if (flag_zero && "diuoxXeEfgG".indexOf(c) >= 0 && rv.startsWith("-")) {
                    rv = "-0" + rv.substring(1);
                } else if (flag_zero && "diuoxXeEfgG".indexOf(c) >= 0 && rv.startsWith("+")) {
                    rv = "+0" + rv.substring(1);
                } else if (flag_zero && "diuoxXeEfgG".indexOf(c) >= 0 && rv.startsWith(" ")) {
                    rv = "+ " + rv.substring(1);
                } else if (flag_zero) {
                    rv = "0" + rv;
                } else {
                    rv = " " + rv;
                }
            }

            // X,E,G -> XEG
            if ("XEG".indexOf(c) >= 0) {
                // Uppercasing comes last, so the letters added by padding or prefixes are covered
                // too. "%X" of 255 gives "FF".
                rv = rv.toUpperCase();
            }

            // Send string
            send(b, o, rv);
        }
    }

    /**
     * Returns '\0' as a sentinel past the end, so the parser can look ahead without checking
     * bounds.
     */
    private static final char at(String s, int i) {
        return i < s.length() ? s.charAt(i) : '\0';
    }

    /**
     * The buffer is used when both targets are given. Bytes use the platform default charset. An
     * IOException is rethrown as an Error. With both targets null, the text is dropped.
     */
    private static final void send(StringBuffer b, OutputStream o, String s) {
        if (b != null) {
            b.append(s);
        } else if (o != null) {
            try {
                o.write(s.getBytes());
            } catch (IOException e) {
                throw new Error("Write error in format: " + e.getMessage());
            }
        }
    }

    /**
     * An index beyond the array throws ArrayIndexOutOfBoundsException. A null or non-Number
     * argument raises an Error that names the format position and the argument index. The value is
     * narrowed with intValue.
     */
    private static final int getInt(Object[] t, int i, int pos) {
        if (!(t[i] instanceof Number)) {
            throw new Error("Incorrect arg type in format at fmt[" + pos + "]"
                    + ", param #" + Integer.toString(i) + ", Number expected.");
        }
        return ((Number) t[i]).intValue();
    }

    /**
     * Like getInt, but the value is read with longValue.
     */
    private static final long getLong(Object[] t, int i, int pos) {
        if (!(t[i] instanceof Number)) {
            throw new Error("Incorrect arg type in format at fmt[" + pos + "]"
                    + ", param #" + Integer.toString(i) + ", Number expected.");
        }
        return ((Number) t[i]).longValue();
    }

    /**
     * Like getInt, but the value is read with doubleValue.
     */
    private static final double getDouble(Object[] t, int i, int pos) {
        if (!(t[i] instanceof Number)) {
            throw new Error("Incorrect arg type in format at fmt[" + pos + "]"
                    + ", param #" + Integer.toString(i) + ", Number expected.");
        }
        return ((Number) t[i]).doubleValue();
    }

    /**
     * Only an actual String is accepted. null fails the instanceof test and raises the Error.
     */
    private static final String getString(Object[] t, int i, int pos) {
        if (!(t[i] instanceof String)) {
            throw new Error("Incorrect arg type in format at fmt[" + pos + "]"
                    + ", param #" + Integer.toString(i) + ", String expected.");
        }
        return (String) t[i];
    }
}
