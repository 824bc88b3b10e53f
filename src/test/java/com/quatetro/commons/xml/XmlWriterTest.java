package com.quatetro.commons.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ParseRunner's use: a fragment rendered apart with an indent offset is copied raw between
 * open and close of the main writer, and the file parses again.
 */
public class XmlWriterTest {

    @Test
    public void outputParsesAgain() throws Exception {
        StringWriter fragment = new StringWriter();
        XmlWriter xwr = new XmlWriter(fragment);
        xwr.start();
        xwr.setIndentOffset(3);
        xwr.open("header");
        xwr.comment("a -- comment");
        xwr.element("code", "A<&>\u0001B");
        xwr.element("empty", null);
        xwr.stop();

        StringWriter writer = new StringWriter();
        writer.write("<?xml version='1.0' encoding='UTF-8'?>");
        XmlWriter xw = new XmlWriter(writer);
        xw.start();
        xw.open("transactions");
        xw.open("transaction");
        xw.open("request");
        writer.write(fragment.toString());
        xw.close();
        xw.close();
        xw.stop();

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(writer.toString().getBytes("UTF-8")));
        Element code = (Element) document.getElementsByTagName("code").item(0);
        assertEquals("A<&>?B", code.getTextContent());
        assertEquals("request", code.getParentNode().getParentNode().getNodeName());
        assertEquals(1, document.getElementsByTagName("empty").getLength());
    }
}
