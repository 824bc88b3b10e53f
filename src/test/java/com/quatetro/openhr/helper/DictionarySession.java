package com.quatetro.openhr.helper;

import com.quatetro.io.SocketBlockReader;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.impl.ConnectedSession;
import com.quatetro.openhr.impl.HRConversationImpl;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgGetDataSections;
import com.quatetro.openhr.msg.HRMsgGetDataStructures;
import com.quatetro.openhr.msg.HRMsgGetDictionaryTimestamps;
import com.quatetro.openhr.msg.HRMsgGetProcesses;
import com.quatetro.openhr.msg.HRMsgGetUserDescription;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.security.AccessLevel;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * Test fixture: a connected session (no server) whose dictionary loads through Dictionary.refresh
 * and the HRResult readers from the replies written here: process FS001 on data structure ZY,
 * section 00 (single: key MATCLE) and section 10 (repetitive: an item of each type, and the BLOB
 * item PHOTO). The user JDOE speaks French ('F'); BLOBs are cached in the given directory.
 */
class DictionarySession extends ConnectedSession {

    private static final String TS = "2024-01-15-10.30.00";

    /** Name, design server type, size and decimals of the items of section 10. */
    private static final Object[][] ITEMS = { { "CHARAC", 'Y', 10, 0 }, { "UPPERC", 'X', 10, 0 },
            { "VARCHR", 'V', 20, 0 }, { "INTEGR", 'I', 5, 0 }, { "DECIMA", 'N', 7, 2 }, { "AMOUNT", 'F', 9, 2 },
            { "DATEIT", 'Q', 10, 0 }, { "TSITEM", 'H', 19, 0 }, { "DURATI", 'D', 5, 0 }, { "QDATEI", 'R', 10, 0 },
            { "AMOUNG", 'G', 9, 2 }, { "SIGNED", 'S', 5, 0 }, { "UNSIGN", '9', 5, 0 }, { "YEARIT", 'A', 4, 0 },
            { "MONTHI", 'M', 7, 0 }, { "DBCSIT", 'B', 10, 0 }, { "MBCSIT", 'J', 10, 0 } };

    DictionarySession(File cacheDirectory) {
        super("APP0000000001", "I001", new HRProcess("ZY", "FS001", "FS001TR", "FS001EX"));
        BaseConfiguration configuration = new BaseConfiguration();
        configuration.setProperty("session.cache_directory", cacheDirectory.getPath());
        setConfiguration(configuration);
        languages.add('F');
        dictionary = newDictionary();
        dictionary.setProcesses(Collections.singleton("FS001"));
    }

    /** A conversation of user JDOE. */
    IHRConversation conversation() {
        return new HRConversationImpl(user(StringUtils.rightPad("VS1", 64)), "0001");
    }

    /** A role that may create and delete everywhere (the role template needs the server). */
    static IHRRole role() {
        return (IHRRole) Proxy.newProxyInstance(IHRRole.class.getClassLoader(), new Class<?>[] { IHRRole.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getAccessLevel".equals(method.getName()) ? AccessLevel.CREATE_OR_DELETE : null;
                    }
                });
    }

    @Override
    public HRResult sendMessage(HRMessage message) {
        String reply;
        if (message instanceof HRMsgGetDictionaryTimestamps) {
            reply = "60  " + "0001" + "ZY      " + TS + StringUtils.repeat(" ", 12)
                    + "0002" + "ZY00    " + TS + "ZY10    " + TS + StringUtils.repeat(" ", 12)
                    + "0000" + StringUtils.repeat(" ", 12) + "0000";
        } else if (message instanceof HRMsgGetDataStructures) {
            reply = "9B" + TS + "0001" + "ZY" + pad("Employees", 36) + TS + "N" + pad("", 6) + pad("", 6) + "  ";
        } else if (message instanceof HRMsgGetDataSections) {
            StringBuilder items = new StringBuilder();
            int position = 12;
            for (Object[] item : ITEMS) {
                items.append(item((String) item[0], (Character) item[1], (Integer) item[2], (Integer) item[3], ' ',
                        false, position));
                position += (Integer) item[2] + ((Character) item[1] == 'F' ? 3 : 0);
            }
            items.append(item("PHOTO", 'X', 1, 0, 'Z', false, position));
            reply = "9I" + TS + "0002"
                    + section("00", 'U', 1) + item("MATCLE", 'Y', 12, 0, ' ', true, 0)
                    + section("10", 'R', ITEMS.length + 1) + items;
        } else if (message instanceof HRMsgGetProcesses) {
            reply = "9O" + TS + "0001" + "FS001" + " " + TS + "ZY" + "   " + "002"
                    + "ZY00" + "11" + "   " + "E" + TS + "ZY10" + "11" + "   " + "E" + TS + "0" + "0000" + "0000" + "0000";
        } else if (message instanceof HRMsgGetUserDescription) {
            reply = "67" + "00" + pad("VS1", 64) + pad("JDOE", 25) + pad("John Doe", 100) + "F" + pad("", 9) + "0"
                    + TS + TS + "000000000" + "ZY" + "00000000";
        } else {
            return super.sendMessage(message);
        }
        HRResult result = message.createResult();
        result.setSession(this);
        try {
            result.read(new SocketBlockReader(new StringReader(
                    "0" + StringUtils.leftPad(Integer.toString(reply.length()), 10, '0') + reply)), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static String pad(String value, int size) {
        return StringUtils.rightPad(value, size);
    }

    private static String section(String name, char type, int itemCount) {
        return "ZY" + name + pad("Section " + name, 36) + TS + pad("", 24) + "  " + type + "0" + "0" + "1" + "0" + "00"
                + pad("", 6) + "0000" + "0000" + "   " + StringUtils.leftPad(Integer.toString(itemCount), 3, '0');
    }

    private static String item(String name, char format, int size, int decimals, char role, boolean key,
            int position) {
        return pad(name, 6) + pad("", 18) + pad("Item " + name, 36) + pad("", 56) + format
                + StringUtils.leftPad(Integer.toString(size), 4, '0') + decimals + "R" + role + "1" + (key ? "1" : "0")
                + StringUtils.leftPad(Integer.toString(position), 4, '0') + pad("", 5) + "0" + " " + pad("", 10) + "F"
                + pad("", 7 + 8 + 8 + 4) + pad("", 3) + pad("", 7 + 37 + 26 + 20) + "0000";
    }
}
