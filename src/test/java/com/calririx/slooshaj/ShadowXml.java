// Stands in for the native expat parser behind android.util.Xml.parse, which Robolectric's host lacks
// (UnsatisfiedLinkError in ExpatParser): the same SAX events from the JDK's parser, namespace-aware as expat is.
package com.calririx.slooshaj;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Expat reports namespaces. Without this, handlers can get an empty localName and match no
        // element.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        // Xml.Encoding names use underscores, so this turns UTF_8 into "UTF-8" and ISO_8859_1 into
        // "ISO-8859-1".
        source.setEncoding(encoding.name().replace('_', '-'));
        reader.parse(source);
    }
}
