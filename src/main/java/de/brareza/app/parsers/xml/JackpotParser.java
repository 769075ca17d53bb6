/*
 * Reads one Jackpot element from XML into a Jackpot object. Each start tag resets tmpValue to an
 * empty string, and characters appends text to it. Each end tag copies that text into the matching
 * field of tmpItem, as a string or, for the is-prefixed tags, as a boolean. The finished item
 * becomes the result only when the Jackpot end tag arrives.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.games.Jackpot;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Concrete implementation of lotto24xmlParser. Parses and hold the jackpot object in memory; it can retrieve later the
 * parsed jackpot.
 *
 */
public class JackpotParser extends Lotto24XMLParser {

        public static final String TAG_ITEM = "Jackpot";
        public static final String TAG_IS_JACKPOT = "isJackpot";
        public static final String TAG_DAY = "day";
        public static final String TAG_S77 = "S77";
        public static final String TAG_IS_S77 = "isS77";
        public static final String TAG_GK_FULL = "GKfull";
        public static final String TAG_IS_GK_FULL = "isGKfull";
        public static final String TAG_GK_1 = "GK1";
        public static final String TAG_IS_GK_1 = "isGK1";
        public static final String TAG_GK_2 = "GK2";
        public static final String TAG_IS_GK_2 = "isGK2";

    private Jackpot tmpItem;
    private String tmpValue;

    /**
     * Starts as an empty Jackpot so that getResults never returns null, even before parsing or
     * when the input has no Jackpot element.
     */
    private Jackpot item = new Jackpot();


    @Override
    public Jackpot getResults() {
        return item;
    }

    @Override
    public void startElement(String url, String localName, String elementName, Attributes attributes)
            throws SAXException {

        // Empty rather than null so that characters can append with += without producing the text
        // "null".
        tmpValue = "";
        if (elementName.equalsIgnoreCase(TAG_ITEM)) {
            tmpItem = new Jackpot();
        }
    }

    @Override
    public void endElement(String url, String localName, String element) throws SAXException {
        // Tag names match regardless of case. Boolean.parseBoolean yields true only for the text
        // "true" in any case, so "1" or an untrimmed " true" gives false.
        if (element.equalsIgnoreCase(TAG_IS_JACKPOT)) {
            tmpItem.setJackpot(Boolean.parseBoolean(tmpValue));
        }

        if (element.equalsIgnoreCase(TAG_DAY)) {
            tmpItem.setDay(tmpValue);
        }

        if (element.equalsIgnoreCase(TAG_GK_FULL)) {
            tmpItem.setGkFull(tmpValue);
        }
        if (element.equalsIgnoreCase(TAG_IS_GK_FULL)) {
            tmpItem.setGkFull(Boolean.parseBoolean(tmpValue));
        }
        if (element.equalsIgnoreCase(TAG_GK_1)) {
            tmpItem.setGk1(tmpValue);
        }
        if (element.equalsIgnoreCase(TAG_IS_GK_1)) {
            tmpItem.setGK1(Boolean.parseBoolean(tmpValue));
        }
        if (element.equalsIgnoreCase(TAG_GK_2)) {
            tmpItem.setGk2(tmpValue);
        }
        if (element.equalsIgnoreCase(TAG_IS_GK_2)) {
            tmpItem.setGK2(Boolean.parseBoolean(tmpValue));
        }

        if (element.equalsIgnoreCase(TAG_S77)) {
            tmpItem.setS77(tmpValue);
        }
        if (element.equalsIgnoreCase(TAG_IS_S77)) {
            tmpItem.setS77(Boolean.parseBoolean(tmpValue));
        }

        if (element.equalsIgnoreCase(TAG_ITEM)) {
            // With several Jackpot elements, the last one read becomes the result.
            item = tmpItem;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        tmpValue += new String(ch, start, length);
    }


}
