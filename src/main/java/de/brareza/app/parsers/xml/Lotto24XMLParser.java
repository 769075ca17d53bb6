/*
 * Wraps a JAXP SAX parser so that subclasses only supply the element callbacks. The constructor
 * creates the factory, turns off external entity resolution and builds one parser. parseInput then
 * feeds the string through that parser with the subclass instance as handler, so the subclass
 * gathers results in its own fields. Parse failures come back as Lotto24ParserException.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.utilities.log.AppLog;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides a SAX Parser for xml string content. This is an abstract class which is extended by the concrete parsers.
 *
 */
public abstract class Lotto24XMLParser extends DefaultHandler implements Lotto24Parser {

    private final String TAG = Lotto24XMLParser.class.getSimpleName();

    private SAXParserFactory saxParserFactory;
    private SAXParser saxParser;

    /**
     * Throws RuntimeException if no parser can be built, so a subclass instance never exists
     * without one.
     */
    public Lotto24XMLParser() {
        setUpSaxParser();
    }

    @Override
    public void parseInput(String input) throws Lotto24ParserException {

        AppLog.d(TAG, "parseInput");
        AppLog.d(TAG, String.format("Parser input is as follow: %n%s", input));
        // A null input is only logged; no exception is thrown and the subclass results stay as
        // they were.
        if (input == null) {
            AppLog.e(TAG, "Error: Input is null!");
        } else {
            processInput(input);
        }
    }

    private void processInput(String input) throws Lotto24ParserException {
        InputSource source = new InputSource(new StringReader(input));

        if (saxParser == null) {
            AppLog.e(TAG, "SaxParser is null!");
            throw new NullPointerException("SaxParser is null!");
        }

        startParsing(source);
    }

    private void setUpSaxParser() {
        saxParserFactory = SAXParserFactory.newInstance();
        // Must run before newSAXParser, because factory features apply only to parsers created
        // afterwards.
        disableExternalEntities();
        try {
            saxParser = saxParserFactory.newSAXParser();
        } catch (ParserConfigurationException e) {
            AppLog.e(TAG, "ParserConfigurationException: ", e);
            throw new RuntimeException("Error while creating sax parser.", e);
        } catch (SAXException e) {
            AppLog.e(TAG, "SAXException: ", e);
            throw new RuntimeException("Error while creating sax parser.", e);
        }
    }

    /**
     * Keeps the parser from resolving external entities of the input, where the platform supports it.
     */
    private void disableExternalEntities() {
        // If the platform rejects these features, the failure is only logged and parser creation
        // still goes ahead.
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            AppLog.e(TAG, "ParserConfigurationException: ", e);
        } catch (SAXException e) {
            AppLog.e(TAG, "SAXException: ", e);
        }
    }


    private void startParsing(InputSource source) throws Lotto24ParserException {
        try {
            // Passing this as the handler routes every SAX callback to the subclass overrides.
            saxParser.parse(source, this);
        } catch (SAXException e) {
            AppLog.e(TAG, "SAXException: ", e);
            // Messages that mention syntax are reported as a syntax error; all other SAX and I/O
            // failures share one generic message, with the cause attached.
            if (e.getMessage().contains("syntax")) {
                throw new Lotto24ParserException("syntax error", e);
            } else {
                throw new Lotto24ParserException("Problem while parsing source:", e);
            }
        } catch (IOException e) {
            AppLog.e(TAG, "IOException: ", e);
            throw new Lotto24ParserException("Problem while parsing source:", e);
        }
    }

    /**
     * Redeclared abstract so that each concrete parser must supply its own callbacks instead of
     * inheriting the empty DefaultHandler ones.
     */
    public abstract void startElement(String url, String localName, String elementName, Attributes attributes)
            throws SAXException;

    public abstract void endElement(String url, String localName, String name) throws SAXException;

    public abstract void characters(char[] ch, int start, int length) throws SAXException;

}
