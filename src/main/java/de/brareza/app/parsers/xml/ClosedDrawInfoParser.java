/*
 * Extends the draw-info SAX handling so that a closed draw also carries its winning numbers and
 * prize quotas. The number and quota start tags read their attributes into fields. Their end tags
 * turn that captured state and the element text into Number and Quota objects, appended to two
 * lists, and the draw-info end tag hands both lists to the result. All other tags go to
 * DrawInfoParser, which fills the shared drawInfo with product, id, day and dates.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Concrete implementation of lotto24xmlParser, for draw info. Hold the parsed draw info in memory and retrieves it.
 *
 */
public class ClosedDrawInfoParser extends DrawInfoParser {

    public static final String NUMBER_TAG = "number";
    public static final String WINNING_NUMBERS_TAG = "winning-numbers";
    public static final String QUOTA_TAG = "quota";
    public static final String WINNING_QUOTAS_TAG = "winning-quotas";
    public static final String WINNER_NUMBER_ATTRIBUTE = "winnerNumber";
    public static final String PRIZE_ATTRIBUTE = "prize";
    public static final String TYPE_ATTRIBUTE = "type";

    protected NumberType numberType;

    protected Quota.Type quotaType;
    protected String quotaPrize;
    protected int quotaWinnerNumber;

    protected List<Number> winningNumbers = new LinkedList<Number>();
    protected List<Quota> winningQuotas = new LinkedList<Quota>();


    @Override
    public ClosedDrawInfo getResults() {
        // The cast holds because the draw-info start tag is caught here first and creates a
        // ClosedDrawInfo; before any parse this returns null.
        return (ClosedDrawInfo) drawInfo;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Cleared here as well because the number and quota branches never reach the superclass
        // method, which would otherwise do the reset.
        tmpValue = null;

        if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            drawInfo = new ClosedDrawInfo();
        } else if (qName.equalsIgnoreCase(NUMBER_TAG)) {
            numberType = NumberType.getForString(attributes.getValue(TYPE_ATTRIBUTE));
        } else if (qName.equalsIgnoreCase(QUOTA_TAG)) {
            quotaType = Quota.Type.getForString(attributes.getValue(TYPE_ATTRIBUTE));
            if (quotaType == null) {
                throw new IllegalStateException("Quota type is null!");
            }
            quotaPrize = attributes.getValue(PRIZE_ATTRIBUTE);
            try {
                // A winner count written as a decimal, such as "3.0", fails integer parsing and is
                // read as a float and truncated, giving 3; a missing attribute fails both parses.
                quotaWinnerNumber = Integer.parseInt(attributes.getValue(WINNER_NUMBER_ATTRIBUTE));
            } catch (NumberFormatException numberFormatException) {
                quotaWinnerNumber = (int) Float.parseFloat(attributes.getValue(WINNER_NUMBER_ATTRIBUTE));
            }
        } else {
            super.startElement(uri, localName, qName, attributes);
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Runs first so that product, id, day and date tags still reach drawInfo; the superclass
        // has no branch for number, quota or draw-info, so no tag is handled twice.
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase(NUMBER_TAG)) {
            // tmpValue holds the text collected since this element's start tag and must be a plain
            // integer, or a NumberFormatException propagates.
            winningNumbers.add(new Number(numberType, Integer.parseInt(tmpValue)));
        } else if (qName.equalsIgnoreCase(QUOTA_TAG)) {
            winningQuotas.add(new Quota(quotaPrize, quotaType, quotaWinnerNumber));
        } else if (qName.equalsIgnoreCase(DRAW_INFO_TAG)) {
            ((ClosedDrawInfo) drawInfo).setWinningNumbers(winningNumbers);
            ((ClosedDrawInfo) drawInfo).setWinningQuotas(winningQuotas);
        }
    }

}
