/*
 * Parses a complete XML document with dom4j, from a string or a stream, with external entities and
 * external DTD loading switched off, and answers XPath queries against it.
 */
package com.fenbenix.cgt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 根据完整XML数据生成的xml对象，并提供方法进行节点相关操作
 * 
 */
public class ResponseXmlItem {
    Document doc;

    /**
     * 构造方法
     * 
     * @param xmlString 所需解析的XML
     * @throws IOException 文件传递异常
     */
    public ResponseXmlItem(String xmlString) throws IOException {
        try {
            // The string is encoded as UTF-8 bytes before the parser reads it.
            ByteArrayInputStream in = new ByteArrayInputStream(
                    xmlString.getBytes("UTF-8"));
            SAXReader reader = new SAXReader();
            disableExternalEntities(reader);
            doc = reader.read(in);
        } catch (DocumentException e) {
            e.printStackTrace();
            // A parse failure is rethrown as an IOException with no message; the details reach
            // only the printed stack trace.
            throw new IOException();
        }
    }

    public ResponseXmlItem(InputStream in) throws IOException {
        try {
            SAXReader reader = new SAXReader();
            disableExternalEntities(reader);
            doc = reader.read(in);
        } catch (DocumentException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    // 禁止解析外部实体和外部DTD
    private static void disableExternalEntities(SAXReader reader) {
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Features are set in order, so if one is rejected the error is printed and the reader
            // keeps only the features set before that call.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public List<? extends Node> selectNodes(String xpath) {
        // Returns dom4j's list as it comes; matches may be any node type, such as elements,
        // attributes or text.
        return doc.selectNodes(xpath);
    }

    public Node selectSingleNode(String xpath) {
        return doc.selectSingleNode(xpath);
    }
}
