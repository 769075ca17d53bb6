/*
 * Turns draw results and a ticket number into win classes and prizes by comparing digit lists from
 * the right. Numbers are zero-padded with a format string, split into one Integer per digit by
 * getDigitsArray, reversed by reverseCopyOfList and compared last digit first. getHitsNumber
 * demands that every digit of a winning number matches, while getHitsNumberS77OrSuper6 counts the
 * run of matching trailing digits. The getWinningQuotasFor methods chain these steps per draw type
 * and turn hit counts into Quota.Type values, which getMaxQuota and getPrizeFromQuotaType can
 * reduce to one class and its prize. Everything is static and no state is shared between calls.
 */
package de.brareza.app.utilities;

import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.utilities.log.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlucksspiraleTicketsUtils {

    /**
     * Zero-padded width used for Super6 winning numbers and WC_6 numbers; the seven-digit form
     * pads every ticket number and the Spiel77 number, and is also the fallback width.
     */
    public static final String FORMAT_6_DIGITS = "%06d";
    public static final String FORMAT_7_DIGITS = "%07d";

    /**
     * Walks back one day at a time from drawDate, itself included, and collects the last eight
     * Saturdays, newest first, keeping drawDate's time of day. The i-- on other days stops the
     * counter from advancing, so the loop ends only after eight Saturdays; for a Wednesday start
     * the first entry is three days earlier.
     */
    public static List<Date> getDatesForGlucksspirale(Date drawDate) {
        Calendar drawCalendar = Calendar.getInstance();
        drawCalendar.setTime(drawDate);

        List<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < 8; i++) {
            if (drawCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                dates.add(drawCalendar.getTime());
            }
            else {
                i--;
            }

            // Stepping back after the check lets drawDate itself count when it falls on a
            // Saturday.
            drawCalendar.add(Calendar.DATE, -1);
        }

        return dates;
    }

    /**
     * Zero-pads number to the width in format and parses each character back into one digit, so
     * "%07d" with 42 gives [0,0,0,0,0,4,2]. Wider numbers are not cut: "%06d" with 1234567 still
     * yields seven digits. A negative number puts a '-' in the string, which makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static List<Integer> getDigitsArray(String format, int number) {
        String substring = String.format(format, number);

        List<Integer> digitsList = new ArrayList<Integer>();
        for (int i = 0 ; i < substring.length() ; i++) {
            digitsList.add(Integer.parseInt(substring.substring(i, i+1)));
        }

        return digitsList;
    }

    /**
     * Maps WC_n to an n-digit padded format; any other type falls to the seven-digit default, so a
     * returned format is never null.
     */
    public static String getFormatForNumberType(NumberType numberType) {
        String format = null;

        switch (numberType) {
            case WC_1:
                format = "%01d";
                break;
            case WC_2:
                format = "%02d";
                break;
            case WC_3:
                format = "%03d";
                break;
            case WC_4:
                format = "%04d";
                break;
            case WC_5:
                format = "%05d";
                break;
            case WC_6:
                format = FORMAT_6_DIGITS;
                break;
            case WC_7:
                format = FORMAT_7_DIGITS;
                break;
            default:
                format = FORMAT_7_DIGITS;
                break;
        }

        return format;
    }

    /**
     * Reads the digit count n from WC_n; null or any other type gives 0.
     */
    public static int getHitsForType(Quota.Type winClass) {
        int hits = 0;

        if (winClass != null) {
            switch (winClass) {
                case WC_1:
                    hits = 1;
                    break;
                case WC_2:
                    hits = 2;
                    break;
                case WC_3:
                    hits = 3;
                    break;
                case WC_4:
                    hits = 4;
                    break;
                case WC_5:
                    hits = 5;
                    break;
                case WC_6:
                    hits = 6;
                    break;
                case WC_7:
                    hits = 7;
                    break;
            }
        }

        return hits;
    }

    /**
     * Succeeds only when the whole winning number matches the end of the ticket: the reversed
     * lists are compared from the last digit and any shortfall resets hits to 0. Example: winning
     * [4,2] against ticket 0001342 matches 2 then 4, so hits is 2; winning [5,2] stops at the
     * first digit and returns 0. An empty winning list returns 0.
     */
    public static int getHitsNumber(List<Integer> winningNumbers, List<Integer> myNumber) {
        List<Integer> winOrder = reverseCopyOfList(winningNumbers);
        List<Integer> numberOrder = reverseCopyOfList(myNumber);


        int hits = 0;

        int i = 0;
        for (Integer hit : winOrder) {
            // A mismatch ends the comparison, so only a run of trailing digits is counted; i
            // advances only on a match, which keeps it equal to hits.
            if (hit == numberOrder.get(i)) {
                hits++;
                i++;
            }
            else {
                break;
            }
        }

        // All-or-nothing rule: a partial trailing match earns nothing.
        if (hits != winningNumbers.size()) hits = 0;

        return hits;
    }

    /**
     * Same trailing-digit walk as getHitsNumber but returns the partial count. Example: winning
     * 1234567 against ticket 0004567 matches 7, 6, 5 and 4, then 3 against 0 stops it, giving 4.
     */
    public static int getHitsNumberS77OrSuper6(List<Integer> winningNumbers, List<Integer> myNumber) {
        List<Integer> winOrder = reverseCopyOfList(winningNumbers);
        List<Integer> numberOrder = reverseCopyOfList(myNumber);


        int hits = 0;

        int i = 0;
        for (Integer hit : winOrder) {
            if (hit == numberOrder.get(i)) {
                hits++;
                i++;
            }
            else {
                break;
            }
        }

        return hits;
    }

    /**
     * Picks the class with the largest n in WC_n, starting from WC_1 so any listed class can
     * replace it; ties keep the earlier entry and an empty list gives null. Every element must be
     * one of WC_1 to WC_7, because the map lookup is unboxed in the comparison.
     */
    public static Quota.Type getMaxQuota(List<Quota.Type> winClasses) {

        Map<Quota.Type, Integer> quotaPrizes = new HashMap<Quota.Type, Integer>();
        quotaPrizes.put(Quota.Type.WC_1, 1);
        quotaPrizes.put(Quota.Type.WC_2, 2);
        quotaPrizes.put(Quota.Type.WC_3, 3);
        quotaPrizes.put(Quota.Type.WC_4, 4);
        quotaPrizes.put(Quota.Type.WC_5, 5);
        quotaPrizes.put(Quota.Type.WC_6, 6);
        quotaPrizes.put(Quota.Type.WC_7, 7);

        Quota.Type maxQuota = null;
        if (winClasses.size() > 0) {
            maxQuota = Quota.Type.WC_1;
            for (Quota.Type type : winClasses) {
                if (quotaPrizes.get(type) > quotaPrizes.get(maxQuota)) {
                    maxQuota = type;
                }
            }
        }
        return maxQuota;
    }

    /**
     * Like getHitsForType but for NumberType, with -1 instead of 0 for unmapped types.
     */
    public static int getNumberForNumberType(NumberType numberType) {
        int num = -1;

        switch (numberType) {
            case WC_1:
                num = 1;
                break;
            case WC_2:
                num = 2;
                break;
            case WC_3:
                num = 3;
                break;
            case WC_4:
                num = 4;
                break;
            case WC_5:
                num = 5;
                break;
            case WC_6:
                num = 6;
                break;
            case WC_7:
                num = 7;
                break;
        }

        return num;
    }

    /**
     * Returns the prize of the first quota whose type equals winClass. Null arguments, no match,
     * or a NumberFormatException during the scan, which is logged, all give 0.
     */
    public static double getPrizeFromQuotaType(Quota.Type winClass, List<Quota> quotas) {
        if (winClass != null && quotas != null) {
            try {
                for (Quota quota : quotas) {
                    if (quota.getType().equals(winClass)) {
                        return quota.getPrizeAsDouble();
                    }
                }
            } catch (NumberFormatException e) {
                AppLog.d(LuckyTicketsUtils.class.getSimpleName(), "NumberFormatException", e);
            }
        }

        return 0;
    }

    /**
     * WC2 - ich hab 2 Zahlen gleich wie die Gewinnzahlen
     *
     * @param hitsNumber aka WC2
     * @return Lotto type
     */
    public static Quota.Type getQuotaType(int hitsNumber) {

        // Direct mapping, n hits to WC_n for 1 to 7; 0 or any other count leaves null, which
        // callers treat as no win.
        Quota.Type winClass = null;

        if (hitsNumber == 7) {
            winClass = Quota.Type.WC_7;
        }
        else if (hitsNumber == 6) {
            winClass = Quota.Type.WC_6;
        }
        else if (hitsNumber == 5) {
            winClass = Quota.Type.WC_5;
        }
        else if (hitsNumber == 4) {
            winClass = Quota.Type.WC_4;
        }
        else if (hitsNumber == 3) {
            winClass = Quota.Type.WC_3;
        }
        else if (hitsNumber == 2) {
            winClass = Quota.Type.WC_2;
        }
        else if (hitsNumber == 1) {
            winClass = Quota.Type.WC_1;
        }

        return winClass;
    }

    /**
     * Inverse mapping for Spiel77: more trailing hits give a lower class number, 7 hits giving
     * WC_1 and 1 hit WC_7; 0 hits gives null.
     */
    public static Quota.Type getQuotaTypeForSpiel77(int numberOfHits) {
        Quota.Type winClass = null;

        switch (numberOfHits) {
            case 1:
                winClass = Quota.Type.WC_7;
                break;
            case 2:
                winClass = Quota.Type.WC_6;
                break;
            case 3:
                winClass = Quota.Type.WC_5;
                break;
            case 4:
                winClass = Quota.Type.WC_4;
                break;
            case 5:
                winClass = Quota.Type.WC_3;
                break;
            case 6:
                winClass = Quota.Type.WC_2;
                break;
            case 7:
                winClass = Quota.Type.WC_1;
                break;
        }

        return winClass;
    }

    /**
     * Checks the ticket against each winning number, each padded to the width its NumberType
     * names, and adds WC_n for every number fully matched at the ticket's end, so one ticket can
     * collect several classes. Example: a WC_1 number 2 and a WC_2 number 42 both match ticket
     * 0001342, adding WC_1 and WC_2.
     */
    public static List<Quota.Type> getWinningQuotasForGlucksspirale(GameInfo glucksspiraleResults, TicketGlucksspirale ticket) {

        List<Quota.Type> winClasses = new ArrayList<Quota.Type>();

        try {
            for (de.brareza.app.models.games.Number number : glucksspiraleResults.getWinningNumbers()) {
                String format = GlucksspiraleTicketsUtils.getFormatForNumberType(
                        number.getNumberType());

                if (format != null) {
                    List<Integer> numbers =
                            GlucksspiraleTicketsUtils.getDigitsArray(format, number.getValue());
                    // The ticket number is parsed from its text on each pass; a non-numeric value
                    // throws NumberFormatException, ending the loop and returning the classes
                    // found so far.
                    List<Integer> myNumbers = GlucksspiraleTicketsUtils.getDigitsArray(
                            FORMAT_7_DIGITS, Integer.valueOf(ticket.getTicketNumber()));
                    int hits = GlucksspiraleTicketsUtils.getHitsNumber(numbers, myNumbers);
                    Quota.Type quota = GlucksspiraleTicketsUtils.getQuotaType(hits);

                    if (quota != null) {
                        winClasses.add(quota);
                    }
                }
            }
        } catch (NumberFormatException e) {
            AppLog.d(GlucksspiraleTicketsUtils.class.getSimpleName(), "NumberFormatException", e);
        }

        return winClasses;
    }

    /**
     * Uses only the first winning number, padded to seven digits, and maps the trailing run of
     * matches through getQuotaTypeForSpiel77; at most one class is returned, none for an empty
     * result list or zero hits. Example: two trailing matches give WC_6.
     */
    public static List<Quota.Type> getWinningQuotasForSpiel77(GameInfo spiel77Results, TicketGlucksspirale ticket) {

        List<Quota.Type> winClasses = new ArrayList<Quota.Type>();

        try {
            if (!spiel77Results.getWinningNumbers().isEmpty()) {
                List<Integer> numbers = GlucksspiraleTicketsUtils.getDigitsArray(
                        FORMAT_7_DIGITS, spiel77Results.getWinningNumbers().get(0).getValue());
                List<Integer> myNumbers = GlucksspiraleTicketsUtils.getDigitsArray(
                        FORMAT_7_DIGITS, Integer.valueOf(ticket.getTicketNumber()));
                int hits = GlucksspiraleTicketsUtils.getHitsNumberS77OrSuper6(numbers, myNumbers);
                Quota.Type quota = GlucksspiraleTicketsUtils.getQuotaTypeForSpiel77(hits);

                if (quota != null) {
                    winClasses.add(quota);
                }
            }
        } catch (NumberFormatException e) {
            AppLog.d(GlucksspiraleTicketsUtils.class.getSimpleName(), "NumberFormatException", e);
        }

        return winClasses;
    }

    /**
     * Like the Spiel77 check, but the first winning number is padded to six digits, so only the
     * ticket's last six digits can match; hits run from 0 to 6 and are mapped by
     * getQuotaTypeForSuper6.
     */
    public static List<Quota.Type> getWinningQuotasForSuper6(GameInfo super6Results, TicketGlucksspirale ticket) {

        List<Quota.Type> winClasses = new ArrayList<Quota.Type>();

        try {
            if (!super6Results.getWinningNumbers().isEmpty()) {
                List<Integer> numbers = GlucksspiraleTicketsUtils.getDigitsArray(
                        FORMAT_6_DIGITS, super6Results.getWinningNumbers().get(0).getValue());
                List<Integer> myNumbers = GlucksspiraleTicketsUtils.getDigitsArray(
                        FORMAT_7_DIGITS, Integer.valueOf(ticket.getTicketNumber()));
                int hits = GlucksspiraleTicketsUtils.getHitsNumberS77OrSuper6(numbers, myNumbers);
                Quota.Type quota = GlucksspiraleTicketsUtils.getQuotaTypeForSuper6(hits);

                if (quota != null) {
                    winClasses.add(quota);
                }
            }
        } catch (NumberFormatException e) {
            AppLog.d(GlucksspiraleTicketsUtils.class.getSimpleName(), "NumberFormatException", e);
        }

        return winClasses;
    }

    /**
     * True only when the quota list is present and non-empty; the ClosedDrawInfo overload applies
     * the same rule.
     */
    public static boolean hasQuotas(GameInfo result) {
        return result.getWinningQuotas() != null && !result.getWinningQuotas().isEmpty();
    }

    public static boolean hasQuotas(ClosedDrawInfo result) {
        return result.getWinningQuotas() != null && !result.getWinningQuotas().isEmpty();
    }

    /**
     * Returns a reversed copy, leaving the caller's list untouched so the digit lists can be
     * reused; raw types let it take any element type.
     */
    public static List reverseCopyOfList(List myNumbers) {
        List numberOrder = new ArrayList(myNumbers);
        Collections.reverse(numberOrder);
        return numberOrder;
    }

    /**
     * Inverse mapping for Super6: 6 hits give WC_1 down to 1 hit giving WC_6; 0 hits gives null.
     */
    private static Quota.Type getQuotaTypeForSuper6(int numberOfHits) {
        Quota.Type winClass = null;

        switch (numberOfHits) {
            case 1:
                winClass = Quota.Type.WC_6;
                break;
            case 2:
                winClass = Quota.Type.WC_5;
                break;
            case 3:
                winClass = Quota.Type.WC_4;
                break;
            case 4:
                winClass = Quota.Type.WC_3;
                break;
            case 5:
                winClass = Quota.Type.WC_2;
                break;
            case 6:
                winClass = Quota.Type.WC_1;
                break;
        }

        return winClass;
    }

}
