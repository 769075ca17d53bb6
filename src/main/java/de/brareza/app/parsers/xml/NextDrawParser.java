/*
 * Parses a next-draw document into a NextDrawInfo that holds the product and a list of upcoming
 * draws. A first-draw or second-draw start tag opens a NextDraw of the matching type. While it is
 * open, the date, day, draw id and cut-off end tags fill it from the collected text, and its own
 * end tag appends it to nextDraws and closes it. The draw-info end tag then attaches that list to
 * the result.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.games.NextDraw;
import de.brareza.app.models.games.NextDrawInfo;
import de.brareza.app.models.games.NextDrawType;
import de.brareza.app.models.games.Product;
import de.brareza.app.utilities.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NextDrawParser extends Lotto24XMLParser {

    public static final String TAG = NextDrawParser.class.getSimpleName();

    public static final String PRODUCT_TAG = "product";
    public static final String DRAW_INFO_TAG = "draw-info";
    public static final String DRAW_ID_TAG = "draw-id";
    public static final String DAY_TAG = "day";
    public static final String DATE_TAG = "date";
    public static final String CUT_OFF_TAG = "cutofftime";
    public static final String FIRST_DRAW = "first-draw";
    public static final String SECOND_DRAW = "second-draw";

    protected NextDrawInfo drawInfo = null;

    protected String tmpValue;

    /**
     * Non-null only between a first-draw or second-draw start tag and its end tag; endElement uses
     * this to decide whether a tag belongs to a draw.
     */
    protected NextDraw nextDraw = null;

    protected List<NextDraw> nextDraws = new ArrayList<NextDraw>();

    public static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat ZONE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public NextDrawInfo getResults() {
        return drawInfo;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Chunks are joined because one text node may be delivered in several calls; startElement
        // clears the text.
        tmpValue = (tmpValue == null) ? new String(ch, start, length) : tmpValue + new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tmpValue = null;

        if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            drawInfo = new NextDrawInfo();
        } else if (qName.equals(FIRST_DRAW)) {
            nextDraw = new NextDraw();
            nextDraw.setType(NextDrawType.FIRST_DRAW);
        } else if (qName.equals(SECOND_DRAW)) {
            nextDraw = new NextDraw();
            nextDraw.setType(NextDrawType.SECOND_DRAW);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase(PRODUCT_TAG)) {
            drawInfo.setProduct(Product.getForParameter(tmpValue));
        } else if (nextDraw != null) {
            if (qName.equalsIgnoreCase(DATE_TAG)) {
                nextDraw.setDrawDate(getDate(tmpValue));
            } else if (qName.equalsIgnoreCase(DAY_TAG)) {
                nextDraw.setDay(tmpValue);
            } else if (qName.equalsIgnoreCase(DRAW_ID_TAG)) {
                nextDraw.setId(Long.parseLong(tmpValue));
            } else if (qName.equalsIgnoreCase(CUT_OFF_TAG)) {
                nextDraw.setCutOffDate(getDate(tmpValue));
            } else if (qName.equals(FIRST_DRAW)) {
                nextDraws.add(nextDraw);
                nextDraw = null;
            } else if (qName.equals(SECOND_DRAW)) {
                nextDraws.add(nextDraw);
                nextDraw = null;
            }
        } else if (qName.equals(DRAW_INFO_TAG)) {
            drawInfo.setNextDraws(nextDraws);
        }
    }

    /**
     * Returns null when the text matches neither the literal-Z pattern nor the numeric-offset
     * pattern, which leaves that date unset.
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
