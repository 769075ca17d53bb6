/*
 * Parses a draw-info document into a GameInfo with product, id, day, draw date, winning numbers
 * and prize quotas, all in one SAX handler. Start tags reset the collected text and capture state:
 * draw-info creates the result, number records its type attribute, and quota reads its type, prize
 * and winner count. The winning-numbers and winning-quotas start tags begin fresh lists. End tags
 * turn the text and captured attributes into values and append Number and Quota objects to the
 * lists, and the draw-info end tag attaches both lists to the result.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.Quota;
import de.brareza.app.utilities.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GameInfoParser extends Lotto24XMLParser {

    public static final String TAG = GameInfoParser.class.getSimpleName();

    public static final String PRODUCT_TAG = "product";
    public static final String DRAW_INFO_TAG = "draw-info";
    public static final String DRAW_ID_TAG = "draw-id";
    public static final String DAY_TAG = "day";
    public static final String DATE_TAG = "date";
    public static final String NUMBER_TAG = "number";
    public static final String WINNING_NUMBERS_TAG = "winning-numbers";
    public static final String QUOTA_TAG = "quota";
    public static final String WINNING_QUOTAS_TAG = "winning-quotas";
    public static final String WINNER_NUMBER_ATTRIBUTE = "winnerNumber";
    public static final String PRIZE_ATTRIBUTE = "prize";
    public static final String TYPE_ATTRIBUTE = "type";

    /**
     * Created at the draw-info start tag; every end-tag branch writes into it, so a known tag that
     * closes before that start tag fails with a NullPointerException.
     */
    protected GameInfo drawInfo = null;

    /**
     * Text collected since the last start tag; characters appends chunks because one text node may
     * arrive in several calls.
     */
    protected String tmpValue;

    protected NumberType numberType;

    protected Quota.Type quotaType;
    protected String quotaPrize;
    protected int quotaWinnerNumber;

    /**
     * The initial lists are used only when the document has no winning-numbers or winning-quotas
     * element. Otherwise the start tag replaces them, so with two such elements only the last
     * one's entries reach the result.
     */
    protected List<Number> winningNumbers = new LinkedList<Number>();
    protected List<Quota> winningQuotas = new LinkedList<Quota>();

    public static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat ZONE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public GameInfo getResults() {
        return drawInfo;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        tmpValue = (tmpValue == null) ? new String(ch, start, length) : tmpValue + new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tmpValue = null;

        if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            drawInfo = new GameInfo();
        } else if (qName.equalsIgnoreCase(NUMBER_TAG)) {
            numberType = NumberType.getForString(attributes.getValue(TYPE_ATTRIBUTE));
        } else if (qName.equalsIgnoreCase(WINNING_NUMBERS_TAG)) {
            winningNumbers = new LinkedList<Number>();
        } else if (qName.equalsIgnoreCase(WINNING_QUOTAS_TAG)) {
            winningQuotas = new LinkedList<Quota>();
        } else if (qName.equalsIgnoreCase(QUOTA_TAG)) {
            quotaType = Quota.Type.getForString(attributes.getValue(TYPE_ATTRIBUTE));
            if (quotaType == null) {
                // A quota type that Quota.Type does not recognise stops parsing here rather than
                // producing a Quota with no type.
                throw new IllegalStateException("Quota type is null!");
            }
            quotaPrize = attributes.getValue(PRIZE_ATTRIBUTE);
            try {
                quotaWinnerNumber = Integer.parseInt(attributes.getValue(WINNER_NUMBER_ATTRIBUTE));
            } catch (NumberFormatException numberFormatException) {
                // Fallback for winner counts written as decimals: "7.0" fails Integer.parseInt and
                // becomes 7 after float parsing and truncation.
                quotaWinnerNumber = (int) Float.parseFloat(attributes.getValue(WINNER_NUMBER_ATTRIBUTE));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase(PRODUCT_TAG)) {
            drawInfo.setProduct(Product.getForParameter(tmpValue));
        } else if (qName.equalsIgnoreCase(DATE_TAG)) {
            drawInfo.setDrawDate(getDate(tmpValue));
        } else if (qName.equalsIgnoreCase(DAY_TAG)) {
            drawInfo.setDay(tmpValue);
        } else if (qName.equalsIgnoreCase(DRAW_ID_TAG)) {
            drawInfo.setId(Long.parseLong(tmpValue));
        } else if (qName.equalsIgnoreCase(NUMBER_TAG)) {
            // numberType was set at this element's start tag, so each number keeps its own type
            // attribute.
            winningNumbers.add(new Number(numberType, Integer.parseInt(tmpValue)));
        } else if (qName.equalsIgnoreCase(QUOTA_TAG)) {
            winningQuotas.add(new Quota(quotaPrize, quotaType, quotaWinnerNumber));
        } else if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            // Attaches the list objects themselves, so the result and this parser share them.
            drawInfo.setWinningNumbers(winningNumbers);
            drawInfo.setWinningQuotas(winningQuotas);
        }
    }


    private Date getDate(String dateParameter) {

        Date result = null;

        try {
            // Tries the literal-Z pattern first and then the numeric-offset pattern; if both fail,
            // the text is logged and null is returned.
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
