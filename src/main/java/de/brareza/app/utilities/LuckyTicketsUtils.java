/*
 * Evaluates a TicketLotto6of49 against draw results. For the main draw, each numbered board (key 0
 * is skipped) is matched against the NORMAL winning numbers and the SUPER_NUMBER. The hit count
 * and the Superzahl flag are then mapped to a win category from WC_1 to WC_9. For Spiel 77 and
 * Super 6, the ticket number map is compared digit by digit, from the end, with the zero-padded
 * winning number. A category becomes money by looking up the matching Quota in the draw's quota
 * list, or becomes a display text. getPrizeForLotto also writes a static flag that
 * isHitAnyNumberLotto reads back, so that getter only reflects the most recent getPrizeForLotto
 * call.
 */
package de.brareza.app.utilities;

import android.content.res.Resources;

import de.brareza.app.R;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.Quota.Type;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.utilities.log.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuckyTicketsUtils {
    /**
     * Key in the ticket number map whose value is compared with the SUPER_NUMBER winning number.
     */
    private static final int KEY_SUPERZAHL = 6;

    /**
     * Pads the Spiel 77 winning number to seven digits so every position can be compared, e.g.
     * 4521 becomes "0004521".
     */
    public static final String NUMBER_SPIEL77_FORMAT = "%07d";

    /**
     * Pads the Super 6 winning number to six digits, e.g. 907 becomes "000907".
     */
    public static final String NUMBER_SUPER6_FORMAT = "%06d";

    // updated by getPrizeForLotto while checking the boards of a ticket
    private static boolean hitAnyNumberLotto = false;

    /**
     * Copies the values in list order, whatever sub-board each number reports; an empty list gives
     * an empty result.
     */
    public static List<Integer> convertToListOfInts(
            CopyOnWriteArrayList<TicketNumber> ticketNumbers) {
        List<Integer> integers = new ArrayList<>();

        for (TicketNumber number : ticketNumbers) {
            integers.add(number.getValue());
        }

        return integers;
    }

    /**
     * Collects the eight most recent Wednesdays and Saturdays counting back from drawDate, newest
     * first, keeping drawDate's time of day. drawDate itself is included when it falls on one of
     * those days. Starting on a Saturday gives that Saturday, the Wednesday before it, the
     * Saturday before that, and so on.
     */
    public static List<Date> getDatesForLotto(Date drawDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(drawDate);

        List<Date> dates = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar
                    .get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
                // Undoes the loop increment so that a skipped weekday does not use up one of the
                // eight slots.
                i--;
            }
            else {
                dates.add(calendar.getTime());
            }

            // Steps back one day whether or not the current day was added, so the scan always
            // moves towards the past.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        return dates;
    }

    /**
     * Formats the number with the pattern and splits the text into single decimal digits, most
     * significant first; with "%06d" the value 907 gives "000907" and so [0,0,0,9,0,7].
     */
    public static int[] getDigitsArray(final String pattern,
            Number number) {
        String formattedNumber = String.format(pattern, number.getValue());

        int[] winningNumbers = new int[formattedNumber.length()];

        for (int i = 0; i < formattedNumber.length(); i++) {
            winningNumbers[i] = Integer.parseInt(formattedNumber.substring(i, i + 1));
        }

        return winningNumbers;
    }

    /**
     * Returns the highest hit count among the categories, using WC_1 = 1 up to WC_7 = 7 and 0 for
     * other categories. An empty list gives 0, and [WC_2, WC_5] gives 5.
     */
    public static int getHitNumberForGluckspiraleQuotas(
            List<Quota.Type> winningQuotasGluchsspirale) {
        int hitNumber = 0;

        for (Quota.Type type : winningQuotasGluchsspirale) {
            if (hitNumber < getHitNumberForGluckspiraleWinCategory(type)) {
                hitNumber = getHitNumberForGluckspiraleWinCategory(type);
            }
        }

        return hitNumber;
    }

    /**
     * Counts how many trailing positions of the ticket match the Spiel 77 number. Key i of the
     * ticket number map is compared with digit i, starting at the highest key and stopping at the
     * first mismatch. With winning number 1234567 and entries ending ...0, 6, 7 the result is 2.
     * Returns 0 without results, without a winning number, or when Spiel 77 is not set.
     */
    public static int getHitsNumberForSpiel77(GameInfo spiel77Results,
            TicketLotto6of49 lottoTicketViewData) {
        int hitsNumber = 0;

        if (spiel77Results != null && spiel77Results.getWinningNumbers().size() >= 1
                && lottoTicketViewData.isSetSpiel77()) {
            // Only the first winning number is read, because it is formatted into all seven
            // digits.
            Number spiel77NumberFromAPI = spiel77Results.getWinningNumbers().get(0);

            int[] digits = getDigitsArray(NUMBER_SPIEL77_FORMAT, spiel77NumberFromAPI);

            // Walking down from the last key means a digit only counts if every later digit
            // matched as well.
            for (int i = lottoTicketViewData.getTicketNumberMap().size() - 1; i > -1; i--) {
                int currentUserNumber = lottoTicketViewData.getTicketNumberMap().get(i);

                if (currentUserNumber != digits[i]) {
                    break;
                }
                hitsNumber++;
            }
        }

        return hitsNumber;
    }

    /**
     * Uses the same trailing-digit count as for Spiel 77, but against the six-digit Super 6 number
     * and offset by one. Key i is compared with digit i - 1, and key 0 is never compared. With
     * seven ticket entries, key 6 meets the last winning digit.
     */
    public static int getHitsNumberForSuper6(GameInfo super6Results,
            TicketLotto6of49 lottoTicketViewData) {
        int hitsNumber = 0;

        if (super6Results != null && super6Results.getWinningNumbers().size() >= 1
                && lottoTicketViewData.isSetSuper6()) {
            Number superNumberFromAPI = super6Results.getWinningNumbers().get(0);

            int[] digits = getDigitsArray(NUMBER_SUPER6_FORMAT, superNumberFromAPI);

            for (int i = lottoTicketViewData.getTicketNumberMap().size() - 1; i > 0; i--) {
                int currentUserNumber = lottoTicketViewData.getTicketNumberMap().get(i);

                // The i - 1 offset keeps the index inside the six-digit array while key 0 stays
                // out of the comparison.
                if (currentUserNumber != digits[i - 1]) {
                    break;
                }

                hitsNumber++;
            }
        }

        return hitsNumber;
    }

    /**
     * Sums the prizes of all numbered boards. For each board, the NORMAL winning numbers it
     * contains and whether the Superzahl entry matches the SUPER_NUMBER are mapped by getQuotaType
     * to a category. The categories are then priced via getPrizeFromLottoWinningQuotas, so boards
     * in the same category each add that prize. Returns 0.0 when lottoResults is null and at least
     * one numbered board exists.
     */
    public static double getPrizeForLotto(ClosedDrawInfo lottoResults,
            TicketLotto6of49 lottoTicketViewData) {
        Map<Integer, TicketBoard> ticketMap = lottoTicketViewData.getBoardsMap();
        List<Type> winningQuotasLotto = new ArrayList<>();

        for (Entry<Integer, TicketBoard> entry : ticketMap.entrySet()) {
            int numberHitsNormal = 0;
            // Kept at 0 or 1 because getQuotaType only matches on exactly those values.
            int hasSuperNumberHit = 0;
            int numberSubBoard = entry.getKey();

            // don't need to check sub-boards with number 0
            if (numberSubBoard == 0) {
                continue;
            }

            // get user entered numbers
            TicketBoard currentBoard = entry.getValue();
            CopyOnWriteArrayList<TicketNumber> currentNumbers = currentBoard.getNumberList();
            // Compares against every number of the board whatever sub-board it reports, unlike
            // convertToListOfNormalNumbers.
            List<Integer> currentNumbersInt = convertToListOfInts(currentNumbers);

            // null object check
            if (lottoResults == null) {
                // Returns before anything is priced and leaves hitAnyNumberLotto unchanged.
                return 0.0;
            }

            List<Number> winnerNumbers = lottoResults.getWinningNumbers();

            for (Number number : winnerNumbers) {
                if (number.getNumberType().equals(NumberType.NORMAL) && currentNumbersInt
                        .contains(number.getValue())) {
                    numberHitsNormal++;
                }

                // The Superzahl comes from the ticket number map, not from the board, so every
                // board is compared against the same value.
                if (number.getNumberType().equals(NumberType.SUPER_NUMBER)
                        && lottoTicketViewData.getTicketNumberMap().get(KEY_SUPERZAHL) == number
                        .getValue()) {
                    hasSuperNumberHit = 1;
                }
            }

            Type currentQuota = getQuotaType(numberHitsNormal, hasSuperNumberHit);

            if (currentQuota != null) {
                winningQuotasLotto.add(currentQuota);
            }

            // The list only grows, so once a board wins the flag stays true for the rest of this
            // call. It is false only while no board so far has reached a category, and untouched
            // when no numbered board exists.
            if (winningQuotasLotto.size() > 0) {
                hitAnyNumberLotto = true;
            }
            else {
                hitAnyNumberLotto = false;
            }
        }

        return getPrizeFromLottoWinningQuotas(lottoResults, winningQuotasLotto);
    }

    /**
     * Prices Spiel 77 using the same trailing-digit count as getHitsNumberForSpiel77, mapping 1 to
     * 7 hits onto WC_7 to WC_1. Returns 0.0 when nothing matched, the results are missing, or
     * Spiel 77 is not set.
     */
    public static double getPrizeForSpiel77(GameInfo spiel77Results,
            TicketLotto6of49 lottoTicketViewData) {
        Type currentWinningCategory;
        int hitsNumberForSpiel77 = 0;

        if (spiel77Results != null && spiel77Results.getWinningNumbers().size() >= 1
                && lottoTicketViewData.isSetSpiel77()) {
            Number spiel77NumberFromAPI = spiel77Results.getWinningNumbers().get(0);

            int[] digits = getDigitsArray(NUMBER_SPIEL77_FORMAT, spiel77NumberFromAPI);

            for (int i = lottoTicketViewData.getTicketNumberMap().size() - 1; i > -1; i--) {
                int currentUserNumber = lottoTicketViewData.getTicketNumberMap().get(i);

                if (currentUserNumber != digits[i]) {
                    break;
                }

                hitsNumberForSpiel77++;
            }

            currentWinningCategory = getQuotaTypeForSpiel77(hitsNumberForSpiel77);

            if (currentWinningCategory != null) {
                return getPrizeFromSpiel77WinningQuotas(spiel77Results, currentWinningCategory);
            }
        }

        return 0.0;
    }

    /**
     * Prices Super 6 using the same offset digit count as getHitsNumberForSuper6, mapping 1 to 6
     * hits onto WC_6 to WC_1. Returns 0.0 when nothing matched, the results are missing, or Super
     * 6 is not set.
     */
    public static double getPrizeForSuper6(GameInfo super6Results,
            TicketLotto6of49 lottoTicketViewData) {
        Type currentWinningCategory;
        int hitsNumberForSuper6 = 0;

        if (super6Results != null && super6Results.getWinningNumbers().size() >= 1
                && lottoTicketViewData.isSetSuper6()) {
            Number superNumberFromAPI = super6Results.getWinningNumbers().get(0);

            int[] digits = getDigitsArray(NUMBER_SUPER6_FORMAT, superNumberFromAPI);

            for (int i = lottoTicketViewData.getTicketNumberMap().size() - 1; i > 0; i--) {
                int currentUserNumber = lottoTicketViewData.getTicketNumberMap().get(i);

                if (currentUserNumber != digits[i - 1]) {
                    break;
                }

                hitsNumberForSuper6++;
            }

            currentWinningCategory = getQuotaTypeForSuper6(hitsNumberForSuper6);
            if (currentWinningCategory != null) {
                return getPrizeFromSuper6WinningQuotas(super6Results, currentWinningCategory);
            }
        }

        return 0.0;
    }

    /**
     * Adds the quota prize once per listed category, so two boards in WC_8 with a quota of 10.0
     * give 20.0. Returns 0.0 when the draw or its quota list is null or empty, and for an empty
     * category list.
     */
    public static double getPrizeFromLottoWinningQuotas(ClosedDrawInfo lotto,
            List<Type> winningQuotasLotto) {
        double prize = 0.0;

        if (lotto == null || lotto.getWinningQuotas() == null || lotto.getWinningQuotas().size()
                == 0) {
            return prize;
        }

        for (Type numberType : winningQuotasLotto) {
            prize += getPrizeFromQuotaType(numberType, lotto.getWinningQuotas());
        }

        return prize;
    }

    /**
     * Returns the prize of the first quota whose type equals the category. Gives 0.0 when either
     * argument is null, no quota matches, or reading the prize throws NumberFormatException, which
     * is logged.
     */
    public static double getPrizeFromQuotaType(Type winningCategoryType, List<Quota> quotaList) {
        if (winningCategoryType != null && quotaList != null) {
            try {
                for (Quota winningQuota : quotaList) {
                    if (winningQuota.getType().equals(winningCategoryType)) {
                        return winningQuota.getPrizeAsDouble();
                    }
                }
            }
            catch (NumberFormatException e) {
                AppLog.d(LuckyTicketsUtils.class.getSimpleName(), "NumberFormatException", e);
            }
        }

        return 0.0;
    }

    /**
     * Returns the prize of the first Spiel 77 quota of the given category, or 0.0 when the quota
     * list is null, empty or has no match. spiel77Results must be non-null.
     */
    public static double getPrizeFromSpiel77WinningQuotas(GameInfo spiel77Results,
            Quota.Type currentWinningCategory) {
        if (spiel77Results.getWinningQuotas() != null
                && spiel77Results.getWinningQuotas().size() > 0) {
            for (Quota winningQuota : spiel77Results.getWinningQuotas()) {
                if (winningQuota.getType().equals(currentWinningCategory)) {
                    return winningQuota.getPrizeAsDouble();
                }
            }
        }

        return 0.0;
    }

    /**
     * Maps normal hits plus the Superzahl flag to a category, from 6 hits with SZ as WC_1,
     * alternating with and without SZ, down to 2 hits with SZ as WC_9. Any other pair gives null,
     * e.g. 2 hits without SZ, fewer than 2 hits, or a flag other than 0 or 1.
     */
    public static Type getQuotaType(int numberHits, int superNumberHit) {
        if (numberHits == 6 && superNumberHit == 1) {
            return Type.WC_1;
        }
        else if (numberHits == 6 && superNumberHit == 0) {
            return Type.WC_2;
        }
        else if (numberHits == 5 && superNumberHit == 1) {
            return Type.WC_3;
        }
        else if (numberHits == 5 && superNumberHit == 0) {
            return Type.WC_4;
        }
        else if (numberHits == 4 && superNumberHit == 1) {
            return Type.WC_5;
        }
        else if (numberHits == 4 && superNumberHit == 0) {
            return Type.WC_6;
        }
        else if (numberHits == 3 && superNumberHit == 1) {
            return Type.WC_7;
        }
        else if (numberHits == 3 && superNumberHit == 0) {
            return Type.WC_8;
        }
        else if (numberHits == 2 && superNumberHit == 1) {
            return Type.WC_9;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the best category over all numbered boards as ranked by getMaxQuota, or null when no
     * board wins.
     */
    public static Type getQuotaTypeForLotto(ClosedDrawInfo lottoResults,
            TicketLotto6of49 lottoTicketViewData) {
        List<Quota.Type> winningQuotas = getQuotaTypesForLotto(lottoResults, lottoTicketViewData);

        return getMaxQuota(winningQuotas);
    }

    /**
     * Evaluates a single board, comparing only its numbers that report sub-board 0 with the NORMAL
     * winning numbers. The Superzahl is read from the ticket number map. Throws
     * IllegalArgumentException when the draw result or the board is null.
     */
    public static Type getQuotaTypeForLotto(ClosedDrawInfo lottoResult,
            TicketBoard currentBoard, TicketLotto6of49 lottoTicketViewData)
            throws IllegalArgumentException {
        int superNumberHit;
        int numberHits;
        CopyOnWriteArrayList<TicketNumber> currentNumbers;
        List<Integer> currentNumbersInt;
        // null object check
        if (lottoResult == null) {
            throw new IllegalArgumentException();
        }

        if (currentBoard == null) {
            throw new IllegalArgumentException();
        }

        numberHits = 0;
        superNumberHit = 0;

        // get user entered numbers
        currentNumbers = currentBoard.getNumberList();
        currentNumbersInt = convertToListOfNormalNumbers(currentNumbers);

        List<Number> winnerNumbers = lottoResult.getWinningNumbers();

        for (Number number : winnerNumbers) {
            if (number.getNumberType().equals(NumberType.NORMAL) && currentNumbersInt
                    .contains(number.getValue())) {
                numberHits++;
            }

            if (number.getNumberType().equals(NumberType.SUPER_NUMBER) && lottoTicketViewData
                    .getTicketNumberMap().get(KEY_SUPERZAHL) == number.getValue()) {
                superNumberHit = 1;
            }
        }

        return getQuotaType(numberHits, superNumberHit);
    }

    /**
     * Maps the count of matching trailing digits to a category: 7 gives WC_1, 6 gives WC_2, and so
     * on down to 1 as WC_7. A count of 0, or any other count, gives null.
     */
    public static Type getQuotaTypeForSpiel77(int hitsNumberForSpiel77) {
        switch (hitsNumberForSpiel77) {
            case 1: {
                return Type.WC_7;
            }
            case 2: {
                return Type.WC_6;
            }
            case 3: {
                return Type.WC_5;
            }
            case 4: {
                return Type.WC_4;
            }
            case 5: {
                return Type.WC_3;
            }
            case 6: {
                return Type.WC_2;
            }
            case 7: {
                return Type.WC_1;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Collects one category per winning numbered board, in the map's iteration order, using the
     * same matching as getPrizeForLotto. It does not touch hitAnyNumberLotto. A null lottoResults
     * skips every board and gives an empty list instead of returning early.
     */
    public static List<Quota.Type> getQuotaTypesForLotto(ClosedDrawInfo lottoResults,
            TicketLotto6of49 lottoTicketViewData) {
        int hasSuperNumberHit;
        int numberHitsNormal;
        List<Integer> currentNumbersInt;
        Map<Integer, TicketBoard> ticketMap = lottoTicketViewData.getBoardsMap();
        List<Quota.Type> winningQuotas = new ArrayList<>();

        for (Entry<Integer, TicketBoard> entry : ticketMap.entrySet()) {
            numberHitsNormal = 0;
            hasSuperNumberHit = 0;
            int numberSubBoard = entry.getKey();

            // don't need to check sub-boards with number 0
            if (numberSubBoard == 0) {
                continue;
            }

            // get user entered numbers
            TicketBoard currentBoard = entry.getValue();
            CopyOnWriteArrayList<TicketNumber> currentNumbers = currentBoard.getNumberList();
            currentNumbersInt = convertToListOfInts(currentNumbers);

            // null object check
            if (lottoResults == null) {
                continue;
            }

            List<Number> winnerNumbers = lottoResults.getWinningNumbers();

            for (Number number : winnerNumbers) {
                if (number.getNumberType().equals(NumberType.NORMAL) && currentNumbersInt
                        .contains(number.getValue())) {
                    numberHitsNormal++;
                }

                if (number.getNumberType().equals(NumberType.SUPER_NUMBER)
                        && lottoTicketViewData.getTicketNumberMap().get(KEY_SUPERZAHL) == number
                        .getValue()) {
                    hasSuperNumberHit = 1;
                }
            }

            Quota.Type currentQuota = getQuotaType(numberHitsNormal, hasSuperNumberHit);

            if (currentQuota != null) {
                winningQuotas.add(currentQuota);
            }
        }

        return winningQuotas;
    }

    /**
     * Builds the label for a category, e.g. WC_5 gives "4 Richtige + SZ". Null, or a category
     * without a case, falls back to the no_hits string resource.
     */
    public static String getTextMessageForQuotaType(Type quotaType, Resources resources) {
        if (quotaType == null) {
            return resources.getString(R.string.no_hits);
        }

        switch (quotaType) {
            case WC_1: {
                return "6 Richtige + SZ";
            }
            case WC_2: {
                return "6 Richtige";
            }
            case WC_3: {
                return "5 Richtige + SZ";
            }
            case WC_4: {
                return "5 Richtige";
            }
            case WC_5: {
                return "4 Richtige + SZ";
            }
            case WC_6: {
                return "4 Richtige";
            }
            case WC_7: {
                return "3 Richtige + SZ";
            }
            case WC_8: {
                return "3 Richtige";
            }
            case WC_9: {
                return "2 Richtige + SZ";
            }
            default: {
                return resources.getString(R.string.no_hits);
            }
        }
    }

    /**
     * Reads the flag left by the most recent getPrizeForLotto call, so that call must come first.
     * The field is static, so every caller shares one value.
     */
    public static boolean isHitAnyNumberLotto() {
        return hitAnyNumberLotto;
    }

    /**
     * True as soon as the last Spiel 77 digit matches.
     */
    public static boolean isHitAnyNumberSpiel77(GameInfo spiel77Results,
            TicketLotto6of49 lottoTicketViewData) {
        return getHitsNumberForSpiel77(spiel77Results, lottoTicketViewData) > 0;
    }

    /**
     * True as soon as the last compared Super 6 digit matches.
     */
    public static boolean isHitAnyNumberSuper6(GameInfo super6Results,
            TicketLotto6of49 lottoTicketViewData) {
        return getHitsNumberForSuper6(super6Results, lottoTicketViewData) > 0;
    }

    /**
     * Keeps only the values of numbers on sub-board 0; numbers on sub-boards 0, 0 and 1 give the
     * first two values.
     */
    private static List<Integer> convertToListOfNormalNumbers(
            CopyOnWriteArrayList<TicketNumber> ticketNumbers) {
        List<Integer> integers = new ArrayList<>();

        for (TicketNumber number : ticketNumbers) {
            // if part of first board add to list
            if (number.getSubboard() == 0) {
                integers.add(number.getValue());
            }
        }

        return integers;
    }

    /**
     * Maps WC_1 to WC_7 onto 1 to 7; every other category gives 0.
     */
    private static int getHitNumberForGluckspiraleWinCategory(Type winningCategoryType) {
        int hitNumber = 0;

        if (winningCategoryType.equals(Type.WC_1)) {
            hitNumber = 1;
        }
        else if (winningCategoryType.equals(Type.WC_2)) {
            hitNumber = 2;
        }
        else if (winningCategoryType.equals(Type.WC_3)) {
            hitNumber = 3;
        }
        else if (winningCategoryType.equals(Type.WC_4)) {
            hitNumber = 4;
        }
        else if (winningCategoryType.equals(Type.WC_5)) {
            hitNumber = 5;
        }
        else if (winningCategoryType.equals(Type.WC_6)) {
            hitNumber = 6;
        }
        else if (winningCategoryType.equals(Type.WC_7)) {
            hitNumber = 7;
        }

        return hitNumber;
    }

    /**
     * Picks the highest-ranked category, where WC_1 ranks highest and WC_9 lowest. The search
     * starts from WC_9 so that a list of low categories still yields one of them. [WC_8, WC_5,
     * WC_6] gives WC_5, and an empty list gives null.
     */
    private static Quota.Type getMaxQuota(List<Quota.Type> winningQuotas) {
        Type maxWinningQuota = null;
        Map<Type, Integer> quotaPrioritizes = new HashMap<>();
        quotaPrioritizes.put(Type.WC_9, 1);
        quotaPrioritizes.put(Type.WC_8, 2);
        quotaPrioritizes.put(Type.WC_7, 3);
        quotaPrioritizes.put(Type.WC_6, 4);
        quotaPrioritizes.put(Type.WC_5, 5);
        quotaPrioritizes.put(Type.WC_4, 6);
        quotaPrioritizes.put(Type.WC_3, 7);
        quotaPrioritizes.put(Type.WC_2, 8);
        quotaPrioritizes.put(Type.WC_1, 9);

        if (winningQuotas.size() > 0) {
            maxWinningQuota = Type.WC_9;

            for (Type winningQuota : winningQuotas) {
                if (quotaPrioritizes.get(winningQuota) > quotaPrioritizes.get(maxWinningQuota)) {
                    maxWinningQuota = winningQuota;
                }
            }
        }

        return maxWinningQuota;
    }

    /**
     * Returns the prize of the first Super 6 quota of the given category, or 0.0 when the quota
     * list is null, empty or has no match. super6Results must be non-null.
     */
    private static double getPrizeFromSuper6WinningQuotas(GameInfo super6Results,
            Type currentWinningCategory) {
        if (super6Results.getWinningQuotas() != null && super6Results.getWinningQuotas().size() > 0) {
            for (Quota winningQuota : super6Results.getWinningQuotas()) {
                if (winningQuota.getType().equals(currentWinningCategory)) {
                    return winningQuota.getPrizeAsDouble();
                }
            }
        }

        return 0.0;
    }

    /**
     * Maps the count of matching trailing digits to a category: 6 gives WC_1, and so on down to 1
     * as WC_6. A count of 0, or any other count, gives null.
     */
    private static Type getQuotaTypeForSuper6(int hitsNumberForSuper6) {
        switch (hitsNumberForSuper6) {
            case 1: {
                return Type.WC_6;
            }
            case 2: {
                return Type.WC_5;
            }
            case 3: {
                return Type.WC_4;
            }
            case 4: {
                return Type.WC_3;
            }
            case 5: {
                return Type.WC_2;
            }
            case 6: {
                return Type.WC_1;
            }
            default: {
                return null;
            }
        }
    }

}
