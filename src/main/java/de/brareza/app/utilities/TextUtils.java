/*
 * Turns dates and jackpot amounts into German display strings. It produces date parts, weekday
 * abbreviations, a date-and-time line ending in Uhr, and euro amounts shown either as whole euros
 * or in millions.
 */
package de.brareza.app.utilities;

import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextUtils {

    public static final String EUR_DELIMITER = " EUR";
    public static final int ONE_MIO = 1000000;
    public static final String CUT_OFF_DATE_PATTERN = "dd.MM.yyyy | HH:mm";
    public static final char EURO_CHAR = '\u20AC';
    private final static String TAG = TextUtils.class.getSimpleName();

    private TextUtils() {
        // Prevent instances
    }

    public static String[] getDateAsStringArray(final Date date) {
        String[] result = null;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            result = new String[3];

            result[0] = String.valueOf(cal.get(Calendar.YEAR));
            // Calendar months start at 0, so March is stored as 2 and emitted as "3".
            result[1] = String.valueOf(cal.get(Calendar.MONTH) + 1);
            result[2] = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }

    public static String getFormattedJackPotString(final String jackpotSummary) {
        String millionSuffix = " MIO €";
        String euroSuffix = " €";
        if (jackpotSummary != null && jackpotSummary.contains(EUR_DELIMITER)) {
            // Takes the text before " EUR" and drops the commas, so "12,000,000.00 EUR" parses as
            // 12000000.0.
            String onlyValue = jackpotSummary.substring(0, jackpotSummary.indexOf(EUR_DELIMITER));
            Double jackpot;
            try {
                jackpot = Double.parseDouble(onlyValue.replace(",", ""));
            } catch (NumberFormatException e) {
                L.e("Error parsing jackpot value: " + e);
                return "0" + euroSuffix;
            }
            // Amounts of at least one million are shown in millions: 12000000 gives "12 MIO €" and
            // 2500000 gives "2.5 MIO €". Smaller amounts are truncated to whole euros, so
            // 500000.75 gives "500000 €".
            if (jackpot >= ONE_MIO) {
                if ((jackpot % ONE_MIO) == 0) {
                    return Double.valueOf(jackpot / ONE_MIO).intValue() + millionSuffix;
                } else {
                    return (jackpot / ONE_MIO) + millionSuffix;
                }

            }
            return jackpot.intValue() + euroSuffix;
        } else {
            L.e("Error parsing jackpot. Not Found EUR delimiter for value: "
                    + jackpotSummary);
            return "0" + euroSuffix;
        }
    }

    /**
     * Prefixes the two-letter German weekday, giving text in the form "Mo, dd.MM.yyyy | HH:mm
     * Uhr"; null yields an empty string.
     */
    public static String getForrmattedDateString(final Date date) {
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm");
            StringBuilder sb = new StringBuilder(getShortNameOfDay(date));
            sb.append(", ");
            sb.append(sdf.format(date));
            sb.append(" Uhr");
            return sb.toString();
        }
    }

    public static String getMIOJackpot(final String value) {
        double jackpot = 0;
        AppLog.d(TAG, "Value of jackpot to parse:" + value);
        if (value != null) {
            try {
                jackpot = Double.parseDouble(value);
                return getMIOJackpot(jackpot);
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        // Reached only for null or unparsable input, where jackpot is still 0, so the result is "0
        // €". Parsed values go to the double overload, which truncates 3.7 to "3 MIO €".
        return (int) jackpot + " €";
    }

    public static String getMIOJackpot(double jackpot) {
        return (int) jackpot + " MIO €";
    }

    public static String getShortNameOfDay(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.GERMAN);
        String day = sdf.format(date);
        // Shortens the German weekday name to its first two letters, so Montag becomes Mo.
        return day.substring(0, 2);
    }
}
