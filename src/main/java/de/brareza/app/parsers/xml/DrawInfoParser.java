/*
 * Builds one DrawInfo from a draw-info XML document through SAX callbacks. The draw-info start tag
 * creates the object, and character data is collected into tmpValue between a start tag and the
 * next end tag. Each known end tag then stores that text: the product through a Product lookup,
 * the draw id as a long, the day as text, and the draw and cut-off dates through getDate.
 * Subclasses reuse this state and call back into these methods.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.Product;
import de.brareza.app.utilities.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DrawInfoParser extends Lotto24XMLParser {

    public static final String TAG = DrawInfoParser.class.getSimpleName();

    public static final String PRODUCT_TAG = "product";
    public static final String DRAW_INFO_TAG = "draw-info";
    public static final String DRAW_ID_TAG = "draw-id";
    public static final String DAY_TAG = "day";
    public static final String DATE_TAG = "date";
    public static final String CUT_OFF_TAG = "cutofftime";

    protected DrawInfo drawInfo = null;

    /**
     * Text of the element being read; it is null right after a start tag until characters arrive.
     */
    protected String tmpValue;

    /**
     * Tried first, for times that end in a literal Z; ZONE_DATE_FORMAT covers a numeric offset
     * such as +0100. Both instances are static and shared by every parser of this class.
     */
    public static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat ZONE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public DrawInfo getResults() {
        return drawInfo;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A SAX parser may split one text node into several calls; the chunks are joined here and
        // cleared at each start tag.
        tmpValue = (tmpValue == null) ? new String(ch, start, length) : tmpValue + new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tmpValue = null;

        if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            drawInfo = new DrawInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase(PRODUCT_TAG)) {
            drawInfo.setProduct(Product.getForParameter(tmpValue));
        } else if (qName.equalsIgnoreCase(DRAW_ID_TAG)) {
            // Throws NumberFormatException if the id text is not a whole number.
            drawInfo.setId(Long.parseLong(tmpValue));
        } else if (qName.equalsIgnoreCase(DAY_TAG)) {
            drawInfo.setDay(tmpValue);
        } else if (qName.equalsIgnoreCase(DATE_TAG)) {
            drawInfo.setDrawDate(getDate(tmpValue));
        } else if (qName.equalsIgnoreCase(CUT_OFF_TAG)) {
            drawInfo.setCutOffDate(getDate(tmpValue));
        }
    }


    /**
     * Returns null when neither pattern matches, so the draw or cut-off date stays null and only a
     * debug log records the failure.
     */
    private Date getDate(String dateParameter) {

        Date result = null;

        try {
            result = UTC_DATE_FORMAT.parse(dateParameter);
        } catch (ParseException e) {
            try {
                result = ZONE_DATE_FORMAT.parse(dateParameter);
            } catch (ParseException e2) {
                AppLog.d(TAG, "ParseException for date: " + dateParameter);
            }
        }

        return result;
    }

}
