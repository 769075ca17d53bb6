/*
 * Checks the prize-class rules of LuckyTicketsUtils, JackpotTicketsUtils and
 * GlucksspiraleTicketsUtils on tickets built with their builders and on hand-made draws. A Lotto
 * ticket holds its Losnummer digits as board 0 and its play boards as 1, 2 and so on, with spiel77
 * and super6 flags. A draw holds NORMAL numbers, an optional SUPER_NUMBER and quotas whose prize
 * text ends in " EUR". Each test traces a class table or a prize sum by hand, and sorted() copies
 * lists before sorting so that the order the utilities return does not matter.
 */
package de.brareza.app.utilities;

import static de.brareza.app.LuckyTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.brareza.app.LuckyTestSupport;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.Quota.Type;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketLotto6of49;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The winning-class rules of 6aus49 with Spiel 77 and Super 6, EuroJackpot and GlücksSpirale.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketWinningRulesTest {

    @Test
    public void lottoClassesNeedThreeHitsOrTwoWithSuperzahl() {
        // The index is the number of hits: 2 with the Superzahl gives WC_9, 3 without it gives
        // WC_8, and anything below those gives null.
        Type[] withSz = {null, null, Type.WC_9, Type.WC_7, Type.WC_5, Type.WC_3, Type.WC_1};
        Type[] withoutSz = {null, null, null, Type.WC_8, Type.WC_6, Type.WC_4, Type.WC_2};
        for (int hits = 0; hits <= 6; hits++) {
            // The second argument is 1 when the Superzahl matches and 0 when it does not.
            assertEquals("hits " + hits + " + SZ", withSz[hits], LuckyTicketsUtils.getQuotaType(hits, 1));
            assertEquals("hits " + hits, withoutSz[hits], LuckyTicketsUtils.getQuotaType(hits, 0));
        }
    }

    @Test
    public void lottoPrizeAddsEveryWinningBoardAndSkipsTheLosnummer() {
        // Losnummer 3 7 1 2 4 6 5: its digits are no board, Superzahl 5
        TicketLotto6of49 ticket = lotto("3712465", set(3, 7, 20, 21, 22, 23), set(7, 12, 30, 31, 32, 33), set(1, 2, 4, 6, 8, 9));
        ClosedDrawInfo draw = lottoDraw(5, 3, 7, 12, 19, 33, 41);

        assertEquals(Arrays.asList(Type.WC_7, Type.WC_9), sorted(LuckyTicketsUtils.getQuotaTypesForLotto(draw, ticket)));
        // The single class reported is the best one, and WC_7 outranks WC_9.
        assertEquals(Type.WC_7, LuckyTicketsUtils.getQuotaTypeForLotto(draw, ticket));
        // The prizes of all winning boards add up: WC_7 25.00 + WC_9 5.00 = 30.00, and each
        // quota's count of 9 does not multiply them.
        assertEquals(25.0 + 5.0, LuckyTicketsUtils.getPrizeForLotto(draw, ticket), 0.001);

        // With Superzahl 4, board 1 (2 hits) wins nothing and board 2 drops to 3 hits without SZ,
        // which is WC_8.
        ClosedDrawInfo otherSuperzahl = lottoDraw(4, 3, 7, 12, 19, 33, 41);
        assertEquals(Collections.singletonList(Type.WC_8), LuckyTicketsUtils.getQuotaTypesForLotto(otherSuperzahl, ticket));
        assertEquals("3 Richtige", LuckyTicketsUtils.getTextMessageForQuotaType(Type.WC_8, RuntimeEnvironment.getApplication().getResources()));
        assertEquals("Keine Treffer", LuckyTicketsUtils.getTextMessageForQuotaType(null, RuntimeEnvironment.getApplication().getResources()));
    }

    @Test
    public void spiel77AndSuper6CountTheEndingUpToTheFirstMiss() {
        // The Losnummer 1234565 serves both Spiel 77 (all seven digits) and Super 6.
        TicketLotto6of49 ticket = lotto("1234565", set(1, 2, 3, 4, 5, 6));

        // Compared from the end, draw 4565 matches the last four digits of 1234565, so 4 hits,
        // which pay the single WC_4 quota of 50.00.
        assertEquals(4, LuckyTicketsUtils.getHitsNumberForSpiel77(game(4565, "WC_4", "50.00"), ticket));
        assertEquals(50.0, LuckyTicketsUtils.getPrizeForSpiel77(game(4565, "WC_4", "50.00"), ticket), 0.001);
        // The last digits 0 and 5 differ, so the count stops at 0 even though the six digits
        // before them agree.
        assertEquals(0, LuckyTicketsUtils.getHitsNumberForSpiel77(game(1234560, "WC_7", "5.00"), ticket));
        assertEquals(7, LuckyTicketsUtils.getHitsNumberForSpiel77(game(1234565, "WC_1", "77777.00"), ticket));
        // Super 6 is the last six digits, the first Losnummer digit never counts
        assertEquals(6, LuckyTicketsUtils.getHitsNumberForSuper6(game(234565, "WC_1", "100000.00"), ticket));
        // The prize text "100,000.00 EUR" must parse to 100000 even with a comma as thousands
        // separator.
        assertEquals(100000.0, LuckyTicketsUtils.getPrizeForSuper6(game(234565, "WC_1", "100,000.00"), ticket), 0.001);
        assertEquals(0, LuckyTicketsUtils.getHitsNumberForSuper6(game(234564, "WC_6", "2.50"), ticket));

        // With both add-on flags false, Spiel 77 pays 0 even on a full seven-digit match.
        TicketLotto6of49 without = lotto("1234565", false, set(1, 2, 3, 4, 5, 6));
        assertEquals(0.0, LuckyTicketsUtils.getPrizeForSpiel77(game(1234565, "WC_1", "77777.00"), without), 0.001);
    }

    @Test
    public void euroJackpotHasTwelveClasses() {
        // Row i holds (numbers, Euro numbers) for class WC_(i+1); note that 2 + 2 ranks above 3 +
        // 1.
        int[][] hits = {{5, 2}, {5, 1}, {5, 0}, {4, 2}, {4, 1}, {4, 0}, {3, 2}, {2, 2}, {3, 1}, {3, 0}, {1, 2}, {2, 1}};
        for (int i = 0; i < hits.length; i++) {
            assertEquals(Type.valueOf("WC_" + (i + 1)), JackpotTicketsUtils.getQuotaTypeForEuroJackpot(hits[i][0], hits[i][1]));
        }
        // These three pairs lie below the lowest class and give null.
        assertNull(JackpotTicketsUtils.getQuotaTypeForEuroJackpot(2, 0));
        assertNull(JackpotTicketsUtils.getQuotaTypeForEuroJackpot(1, 1));
        assertNull(JackpotTicketsUtils.getQuotaTypeForEuroJackpot(0, 2));
        assertEquals("5 Richtige + 2 Eurozahl", JackpotTicketsUtils.getTextMessageForQuotaType(Type.WC_1));
        assertEquals("3 Richtige", JackpotTicketsUtils.getTextMessageForQuotaType(Type.WC_10));
        assertEquals("Kein Treffer", JackpotTicketsUtils.getTextMessageForQuotaType(null));
    }

    @Test
    public void euroJackpotStarsOnlyMatchTheEuroNumbers() {
        // The third argument of addBoardSets is the board index.
        TicketJackpot ticket = new TicketJackpot.Builder().setTicketName("EJ").setTicketNumber("1")
                .addBoardSets(set(1, 2, 3, 9, 10), set(4, 5), 1)
                .addBoardSets(set(1, 2, 20, 21, 22), set(1, 9), 2)
                .addBoardSets(set(40, 41, 42, 43, 44), set(2, 3), 3).build();
        ClosedDrawInfo draw = new ClosedDrawInfo();
        draw.setWinningNumbers(Arrays.asList(new Number(NumberType.NORMAL, 1), new Number(NumberType.NORMAL, 2),
                new Number(NumberType.NORMAL, 3), new Number(NumberType.NORMAL, 4), new Number(NumberType.NORMAL, 5),
                new Number(NumberType.EURO_NUMBER, 1), new Number(NumberType.EURO_NUMBER, 9)));
        draw.setWinningQuotas(Arrays.asList(new Quota("17.30 EUR", Type.WC_10, 1), new Quota("8.00 EUR", Type.WC_8, 1)));

        // board 1: 3 + 0 (its 4 and 5 are stars, the draw's 4 and 5 are numbers), board 2: 2 + 2
        List<Type> types = JackpotTicketsUtils.getQuotasForEuroJackpot(draw, ticket);
        // Board 1 gets 3 + 0, which is WC_10; board 2 gets 2 + 2, which is WC_8; board 3 hits
        // nothing.
        assertEquals(Arrays.asList(Type.WC_8, Type.WC_10), sorted(types));
        // WC_8 is the better class here.
        assertEquals(Type.WC_8, JackpotTicketsUtils.getMaxQuotaType(types));
        // The prize sums the quotas of the winning classes: 17.30 + 8.00 = 25.30, with the " EUR"
        // suffix ignored.
        assertEquals(25.3, JackpotTicketsUtils.getPrizeFromJackpotWinningQuotas(draw, types), 0.001);
    }

    @Test
    public void gluecksspiraleClassesNeedTheWholeEnding() {
        TicketGlucksspirale ticket = new TicketGlucksspirale.Builder().setTicketName("GS")
                .addBoardList(LuckyTestSupport.digits("7654042"), 0).build();
        GameInfo draw = new GameInfo();
        // Each class number is compared with the ticket ending of the class's own length: WC_1 2,
        // WC_2 42, WC_3 042 and WC_5 54042 match, while WC_4 1042, WC_6 654043 and WC_7 7654041 do
        // not.
        draw.setWinningNumbers(Arrays.asList(new Number(NumberType.WC_1, 2), new Number(NumberType.WC_2, 42),
                new Number(NumberType.WC_3, 42), new Number(NumberType.WC_4, 1042), new Number(NumberType.WC_5, 54042),
                new Number(NumberType.WC_6, 654043), new Number(NumberType.WC_7, 7654041)));

        // WC_3 42 is the ending 042; WC_4 1042 misses in its first digit and pays nothing
        List<Type> types = GlucksspiraleTicketsUtils.getWinningQuotasForGlucksspirale(draw, ticket);
        assertEquals(Arrays.asList(Type.WC_1, Type.WC_2, Type.WC_3, Type.WC_5), sorted(types));
        // Among the GlücksSpirale classes, getMaxQuota picks the higher WC number.
        assertEquals(Type.WC_5, GlucksspiraleTicketsUtils.getMaxQuota(types));
        // So WC_7 wins over WC_1, the opposite of the Lotto and EuroJackpot ranking.
        assertEquals(Type.WC_7, GlucksspiraleTicketsUtils.getMaxQuota(Arrays.asList(Type.WC_7, Type.WC_1)));

        // 1114042 agrees with 7654042 only in the last four digits, so the result is WC_4.
        assertEquals(Collections.singletonList(Type.WC_4), GlucksspiraleTicketsUtils.getWinningQuotasForSpiel77(game(1114042, "WC_4", "1"), ticket));
        // The last digit already differs (3 against 2), so nothing is won.
        assertEquals(Collections.emptyList(), GlucksspiraleTicketsUtils.getWinningQuotasForSpiel77(game(7654043, "WC_1", "1"), ticket));
        // 654042 equals the last six ticket digits, which gives WC_1.
        assertEquals(Collections.singletonList(Type.WC_1), GlucksspiraleTicketsUtils.getWinningQuotasForSuper6(game(654042, "WC_1", "1"), ticket));
        // A short draw number such as 42 still yields a class, WC_4 here.
        assertEquals(Collections.singletonList(Type.WC_4), GlucksspiraleTicketsUtils.getWinningQuotasForSuper6(game(42, "WC_4", "1"), ticket));
    }

    @Test
    public void drawDateChoicesAreTheGamesLastEightDrawDays() throws Exception {
        // The German locale renders a weekday abbreviation followed by day and month, which is the
        // form of the expected strings.
        SimpleDateFormat format = new SimpleDateFormat("EE dd.MM.", Locale.GERMAN);
        // A Saturday evening time serves as the reference point for all three lists.
        Date saturday = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN).parse("2030-01-12 19:25");
        // Lotto lists eight Wednesdays and Saturdays, newest first and starting with the given
        // Saturday; EuroJackpot lists the eight Fridays before it; GlücksSpirale lists eight
        // Saturdays including the given one.
        assertEquals("[Sa. 12.01., Mi. 09.01., Sa. 05.01., Mi. 02.01., Sa. 29.12., Mi. 26.12., Sa. 22.12., Mi. 19.12.]",
                formatted(format, LuckyTicketsUtils.getDatesForLotto(saturday)));
        assertEquals("[Fr. 11.01., Fr. 04.01., Fr. 28.12., Fr. 21.12., Fr. 14.12., Fr. 07.12., Fr. 30.11., Fr. 23.11.]",
                formatted(format, JackpotTicketsUtils.getDatesForLotto(saturday)));
        assertEquals("[Sa. 12.01., Sa. 05.01., Sa. 29.12., Sa. 22.12., Sa. 15.12., Sa. 08.12., Sa. 01.12., Sa. 24.11.]",
                formatted(format, GlucksspiraleTicketsUtils.getDatesForGlucksspirale(saturday)));
    }

    private static String formatted(SimpleDateFormat format, List<Date> dates) {
        List<String> texts = new ArrayList<>();
        for (Date date : dates) {
            texts.add(format.format(date));
        }
        // List.toString gives the "[a, b, ...]" form used in the expected strings.
        return texts.toString();
    }

    /**
     * Turns both add-ons on by default.
     */
    private static TicketLotto6of49 lotto(String losnummer, HashSet<Integer>... boards) {
        return lotto(losnummer, true, boards);
    }

    private static TicketLotto6of49 lotto(String losnummer, boolean addOns, HashSet<Integer>... boards) {
        TicketLotto6of49.Builder builder = new TicketLotto6of49.Builder().setTicketName("T");
        // The Losnummer goes on board 0 and the play boards start at index 1.
        builder.addBoardList(LuckyTestSupport.digits(losnummer), 0);
        for (int i = 0; i < boards.length; i++) {
            builder.addBoardSet(boards[i], i + 1);
        }
        // Both add-on flags always take the same value in these tests.
        builder.setExtraFlag("spiel77", addOns);
        builder.setExtraFlag("super6", addOns);
        return builder.build();
    }

    private static ClosedDrawInfo lottoDraw(int superzahl, int... numbers) {
        List<Number> winning = new ArrayList<>();
        for (int n : numbers) {
            winning.add(new Number(NumberType.NORMAL, n));
        }
        // The Superzahl goes after the normal numbers, and the quotas are fixed at WC_7 25.00,
        // WC_8 12.00 and WC_9 5.00.
        winning.add(new Number(NumberType.SUPER_NUMBER, superzahl));
        ClosedDrawInfo draw = new ClosedDrawInfo();
        draw.setWinningNumbers(winning);
        draw.setWinningQuotas(Arrays.asList(new Quota("25.00 EUR", Type.WC_7, 9), new Quota("12.00 EUR", Type.WC_8, 9),
                new Quota("5.00 EUR", Type.WC_9, 9)));
        return draw;
    }

    private static GameInfo game(int number, String quotaType, String prize) {
        GameInfo game = new GameInfo();
        // A single NORMAL number holds the whole Spiel 77, Super 6 or class number.
        game.setWinningNumbers(Collections.singletonList(new Number(NumberType.NORMAL, number)));
        // The prize text gets " EUR" appended to match the format of real quotas.
        game.setWinningQuotas(Collections.singletonList(new Quota(prize + " EUR", Type.valueOf(quotaType), 1)));
        return game;
    }

    private static List<Type> sorted(List<Type> types) {
        List<Type> copy = new ArrayList<>(types);
        // Sorts by enum declaration order, so WC_8 comes before WC_10.
        Collections.sort(copy);
        return copy;
    }
}
