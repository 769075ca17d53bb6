/*
 * Scores EuroJackpot ticket boards against a closed draw and turns the result into prize tiers,
 * prize amounts and display text. Board numbers are split by subboard into normal numbers
 * (subboard 0) and euro numbers (any other subboard). Each drawn number whose type and value match
 * the board is counted, and the pair of counts is mapped to a Quota.Type by the two-int
 * getQuotaTypeForEuroJackpot. Prize lookups then search the draw's quota list for that type, and
 * getTextMessageForQuotaType renders the same table back as localized text. All methods are static
 * and share no state.
 */
package de.brareza.app.utilities;

import android.content.Context;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketNumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jackpot winning utilities.
 * Used for Jackpot tickets only!
 */
public class JackpotTicketsUtils {

	/**
	 * Returns list of the last 8 Fridays.
	 *
	 * @param drawDateSaturday Date
	 */
	public static List<Date> getDatesForLotto(final Date drawDateSaturday) {
		// Walks backwards one day at a time from the given date, and the start date itself is
		// included if it is a Friday.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(drawDateSaturday);

		List<Date> dates = new ArrayList<Date>();

		// The counter only advances on a Friday, so the loop runs until eight Fridays are
		// collected, newest first. Example: starting from a Saturday, the first step back lands on
		// the Friday before, and then every seventh day is added until the list holds eight dates.
		// Each date keeps the time of day of the input.
		for (int i = 0; i < 8; i++) {
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
				dates.add(calendar.getTime());
			else
				i--;
			calendar.add(Calendar.DATE, -1);
		}

		return dates;
	}

	/**
	 * Returns number of type with max priority from provided list.
	 *
	 * @param quotasList List of Numbers.
	 * @return Type with highest priority.
	 */
	public static Quota.Type getMaxQuotaType(final List<Quota.Type> quotasList) {
		// Rank per tier: a larger number means a better tier, so WC_1 ranks highest at 12 and
		// WC_12 lowest at 1.
		Map<Quota.Type, Integer> quotaPrioritizes = new HashMap<Quota.Type, Integer>();

		quotaPrioritizes.put(Quota.Type.WC_12, 1);
		quotaPrioritizes.put(Quota.Type.WC_11, 2);
		quotaPrioritizes.put(Quota.Type.WC_10, 3);
		quotaPrioritizes.put(Quota.Type.WC_9, 4);
		quotaPrioritizes.put(Quota.Type.WC_8, 5);
		quotaPrioritizes.put(Quota.Type.WC_7, 6);
		quotaPrioritizes.put(Quota.Type.WC_6, 7);
		quotaPrioritizes.put(Quota.Type.WC_5, 8);
		quotaPrioritizes.put(Quota.Type.WC_4, 9);
		quotaPrioritizes.put(Quota.Type.WC_3, 10);
		quotaPrioritizes.put(Quota.Type.WC_2, 11);
		quotaPrioritizes.put(Quota.Type.WC_1, 12);

		Quota.Type maxType = null;
		// An empty list yields null. Otherwise the scan starts from the lowest-ranked tier and
		// keeps whichever type ranks higher. Example: [WC_10, WC_3, WC_8] has ranks 3, 10 and 5,
		// so WC_3 is returned.
		if (quotasList.size() > 0) {
			maxType = Quota.Type.WC_12;
			for (Quota.Type type : quotasList) {
				if (quotaPrioritizes.get(type) > quotaPrioritizes.get(maxType)) {
					maxType = type;
				}
			}
		}
		return maxType;
	}

	/**
	 * Returns number of the winning prize for a given EuroJackpot.
	 *
	 * @return prize of the winning or 0 in case there is no winning
	 */
	public static double getPrizeForEuroJackpot(ClosedDrawInfo jackpotResult, TicketBoard ticketBoard) throws IllegalArgumentException {
		// Both arguments are required, and a null throws IllegalArgumentException rather than
		// returning 0.
		if (jackpotResult == null)
			throw new IllegalArgumentException();
		if (ticketBoard == null)
			throw new IllegalArgumentException();

		CopyOnWriteArrayList<TicketNumber> ticketNumbers = ticketBoard.getNumberList();
		// Normal numbers are those on subboard 0, and euro numbers are those on any other
		// subboard.
		List<Integer> normalNumbersForTicket = convertToListOfNormalNumbers(ticketNumbers);
		List<Integer> euroNumbersForTicket = convertToListOfEuroNumbers(ticketNumbers);

		List<Number> jackpotResultNumbers = jackpotResult.getWinningNumbers();

		int totalCorrectNormalNumbers = 0;
		int totalCorrectEuroNumbers = 0;

		// Each drawn number adds at most one hit to its own type's count, however often its value
		// appears on the board.
		for (Number number : jackpotResultNumbers) {
			if (number.getNumberType().equals(NumberType.NORMAL)) {
				if (normalNumbersForTicket.contains(number.getValue())) {
					totalCorrectNormalNumbers++;
				}
			}

			if (number.getNumberType().equals(NumberType.EURO_NUMBER)) {
				if (euroNumbersForTicket.contains(number.getValue())) {
					totalCorrectEuroNumbers++;
				}
			}
		}

		// Example: 4 normal hits and 1 euro hit give WC_5. 1 normal hit and 1 euro hit give null,
		// which makes the method return 0.
		Quota.Type type = getQuotaTypeForEuroJackpot(totalCorrectNormalNumbers, totalCorrectEuroNumbers);

		// A draw without quota data also yields 0, even when the board hit a tier.
		return (type != null && jackpotResult.getWinningQuotas() != null)
				? getPriceForNumberType(type, jackpotResult.getWinningQuotas())
				: 0;
	}

	/**
	 * Sums the prize of every listed tier, so a tier that appears twice is paid twice, for example
	 * two boards that both hit WC_10, as getQuotasForEuroJackpot would report them. A null draw,
	 * or a draw with no quotas, returns 0 before the list is read.
	 */
	public static double getPrizeFromJackpotWinningQuotas(ClosedDrawInfo jackpotResult, List<Quota.Type> winningQuotas) {
		double winningPrize = 0;

		if (jackpotResult != null) {
			if (jackpotResult.getWinningQuotas() == null || jackpotResult.getWinningQuotas().size() == 0) {
				return 0;
			}
		} else {
			return winningPrize;
		}

		// A tier missing from the draw's quota list adds 0.
		for (Quota.Type numberType : winningQuotas) {
			winningPrize += getPriceForNumberType(numberType, jackpotResult.getWinningQuotas());
		}

		return winningPrize;
	}

	/**
	 * Null-tolerant wrapper: a missing tier or a missing quota list gives 0 instead of reaching
	 * the lookup.
	 */
	public static double getPrizeFromQuotaType(Quota.Type winningType, List<Quota> winningQuotas)
			throws IllegalArgumentException {

		if (winningType == null || winningQuotas == null) {
			return 0;
		}

		return getPriceForNumberType(winningType, winningQuotas);
	}

	/**
	 * Returns type of the winning for a given EuroJackpot.
	 *
	 * @return type of the winning or null in case there is no winning
	 */
	public static Quota.Type getQuotaTypeForEuroJackpot(ClosedDrawInfo jackpotResult, TicketBoard ticketBoard) throws IllegalArgumentException {
		// Uses the same validation and hit counting as getPrizeForEuroJackpot, but returns the
		// tier itself instead of its prize.
		if (jackpotResult == null)
			throw new IllegalArgumentException();
		if (ticketBoard == null)
			throw new IllegalArgumentException();

		CopyOnWriteArrayList<TicketNumber> ticketNumbers = ticketBoard.getNumberList();
		List<Integer> normalNumbersForTicket = convertToListOfNormalNumbers(ticketNumbers);
		List<Integer> euroNumbersForTicket = convertToListOfEuroNumbers(ticketNumbers);

		List<Number> jackpotResultNumbers = jackpotResult.getWinningNumbers();

		int totalCorrectNormalNumbers = 0;
		int totalCorrectEuroNumbers = 0;

		for (Number number : jackpotResultNumbers) {
			if (number.getNumberType().equals(NumberType.NORMAL)) {
				if (normalNumbersForTicket.contains(number.getValue())) {
					totalCorrectNormalNumbers++;
				}
			}

			if (number.getNumberType().equals(NumberType.EURO_NUMBER)) {
				if (euroNumbersForTicket.contains(number.getValue())) {
					totalCorrectEuroNumbers++;
				}
			}
		}

		return getQuotaTypeForEuroJackpot(totalCorrectNormalNumbers, totalCorrectEuroNumbers);
	}

	/**
	 * Maps the pair (normal hits, euro hits) to a tier. Only the twelve listed pairs win, from 2+1
	 * (WC_12) up to 5+2 (WC_1). Any other pair, such as 2+0 or 1+1, or any count outside 0 to 5
	 * normal and 0 to 2 euro, returns null.
	 */
	public static Quota.Type getQuotaTypeForEuroJackpot(int totalCorrectNormalNumbers, int totalCorrectEuroNumbers) {
		return (totalCorrectNormalNumbers == 2 && totalCorrectEuroNumbers == 1)
				? Quota.Type.WC_12
				: (totalCorrectNormalNumbers == 1 && totalCorrectEuroNumbers == 2)
				? Quota.Type.WC_11
				: (totalCorrectNormalNumbers == 3 && totalCorrectEuroNumbers == 0)
				? Quota.Type.WC_10
				: (totalCorrectNormalNumbers == 3 && totalCorrectEuroNumbers == 1)
				? Quota.Type.WC_9
				: (totalCorrectNormalNumbers == 2 && totalCorrectEuroNumbers == 2)
				? Quota.Type.WC_8
				: (totalCorrectNormalNumbers == 3 && totalCorrectEuroNumbers == 2)
				? Quota.Type.WC_7
				: (totalCorrectNormalNumbers == 4 && totalCorrectEuroNumbers == 0)
				? Quota.Type.WC_6
				: (totalCorrectNormalNumbers == 4 && totalCorrectEuroNumbers == 1)
				? Quota.Type.WC_5
				: (totalCorrectNormalNumbers == 4 && totalCorrectEuroNumbers == 2)
				? Quota.Type.WC_4
				: (totalCorrectNormalNumbers == 5 && totalCorrectEuroNumbers == 0)
				? Quota.Type.WC_3
				: (totalCorrectNormalNumbers == 5 && totalCorrectEuroNumbers == 1)
				? Quota.Type.WC_2
				: (totalCorrectNormalNumbers == 5 && totalCorrectEuroNumbers == 2)
				? Quota.Type.WC_1
				: null;
	}

	/**
	 * Returns types of the winnings for a given EuroJackpot.
	 *
	 * @return list of winning types, empty in case there is no winning
	 */
	public static List<Quota.Type> getQuotasForEuroJackpot(ClosedDrawInfo jackpotResult, TicketJackpot ticket) throws IllegalArgumentException {
		// Unlike the single-board methods, this scores every board of the ticket and reports one
		// tier per winning board.
		if (jackpotResult == null)
			throw new IllegalArgumentException();
		if (ticket == null)
			throw new IllegalArgumentException();

		Map<Integer, TicketBoard> boards = ticket.getBoardsMap();

		List<Quota.Type> winningQuotas = new ArrayList<Quota.Type>();

		for (Map.Entry<Integer, TicketBoard> board : boards.entrySet()) {
			// The board stored under key 0 is skipped and never scored.
			if (board.getKey() == 0)
				continue;

			TicketBoard ticketBoard = board.getValue();
			CopyOnWriteArrayList<TicketNumber> ticketNumbers = ticketBoard.getNumberList();
			List<Integer> normalNumbersForTicket = convertToListOfNormalNumbers(ticketNumbers);
			List<Integer> euroNumbersForTicket = convertToListOfEuroNumbers(ticketNumbers);

			List<Number> jackpotResultNumbers = jackpotResult.getWinningNumbers();

			int totalCorrectNormalNumbers = 0;
			int totalCorrectEuroNumbers = 0;

			for (Number number : jackpotResultNumbers) {
				if (number.getNumberType().equals(NumberType.NORMAL)) {
					if (normalNumbersForTicket.contains(number.getValue())) {
						totalCorrectNormalNumbers++;
					}
				}

				if (number.getNumberType().equals(NumberType.EURO_NUMBER)) {
					if (euroNumbersForTicket.contains(number.getValue())) {
						totalCorrectEuroNumbers++;
					}
				}
			}

			Quota.Type type = getQuotaTypeForEuroJackpot(totalCorrectNormalNumbers, totalCorrectEuroNumbers);

			// Boards without a win add nothing, so the list length equals the number of winning
			// boards. Its order follows the map's iteration order.
			if (type != null)
				winningQuotas.add(type);
		}

		return winningQuotas;
	}

	/**
	 * Returns text message for a given quota of the winning for a given EuroJackpot.
	 *
	 * @return detailed text message for a winning or a "no hit" message in case there is no winning
	 */
	public static String getTextMessageForQuotaType(Quota.Type type) {
		String textMessage;
		// The text is resolved through the application-wide context, so callers do not have to
		// supply a Context.
		Context context = Lotto24Application.getStaticApplicationContext();
		if (type == null) {
			textMessage = context.getString(R.string.kein_treffen);
			return textMessage;
		}

		// Each case mirrors the pair that produces the tier in getQuotaTypeForEuroJackpot. The
		// normal hit count is passed as a number and the euro hit count as a string, and tiers
		// with zero euro hits use the shorter richtige string.
		switch (type) {
			case WC_12:
				textMessage = context.getString(R.string.richtige_with_ez, 2, "1");
				break;
			case WC_11:
				textMessage = context.getString(R.string.richtige_with_ez, 1, "2");
				break;
			case WC_10:
				textMessage = context.getString(R.string.richtige, 3);
				break;
			case WC_9:
				textMessage = context.getString(R.string.richtige_with_ez, 3, "1");
				break;
			case WC_8:
				textMessage = context.getString(R.string.richtige_with_ez, 2, "2");
				break;
			case WC_7:
				textMessage = context.getString(R.string.richtige_with_ez, 3, "2");
				break;
			case WC_6:
				textMessage = context.getString(R.string.richtige, 4);
				break;
			case WC_5:
				textMessage = context.getString(R.string.richtige_with_ez, 4, "1");
				break;
			case WC_4:
				textMessage = context.getString(R.string.richtige_with_ez, 4, "2");
				break;
			case WC_3:
				textMessage = context.getString(R.string.richtige, 5);
				break;
			case WC_2:
				textMessage = context.getString(R.string.richtige_with_ez, 5, "1");
				break;
			case WC_1:
				textMessage = context.getString(R.string.richtige_with_ez, 5, "2");
				break;
			// Any Quota.Type not handled above falls back to the no-hit message.
			default:
				textMessage = context.getString(R.string.kein_treffen);
				break;
		}

		return textMessage;
	}

	/* Convert euro numbers (subboard != 0) of the ticket to list of integers */
	private static List<Integer> convertToListOfEuroNumbers(CopyOnWriteArrayList<TicketNumber> ticketNumbers) {
		List<Integer> numbersForLotto = new ArrayList<Integer>();

		for (TicketNumber number : ticketNumbers) {
			// Any non-zero subboard counts as euro. Together with convertToListOfNormalNumbers
			// this puts each ticket number into exactly one of the two lists.
			if (number.getSubboard() != 0)
				numbersForLotto.add(number.getValue());
		}

		return numbersForLotto;
	}

	/* Convert normal numbers (subboard == 0) of the ticket to list of integers */
	private static List<Integer> convertToListOfNormalNumbers(CopyOnWriteArrayList<TicketNumber> ticketNumbers) {
		List<Integer> numbersForLotto = new ArrayList<Integer>();

		for (TicketNumber number : ticketNumbers) {
			if (number.getSubboard() == 0)
				numbersForLotto.add(number.getValue());
		}

		return numbersForLotto;
	}

	/**
	 * Returns the prize of the first quota whose type matches. If none matches the result is 0,
	 * the same value used for no win.
	 */
	private static double getPriceForNumberType(Quota.Type type, List<Quota> jackpotResultQuotas) {
		for (Quota quota : jackpotResultQuotas) {
			if (quota.getType().equals(type)) {
				return quota.getPrizeAsDouble();
			}
		}
		return 0;
	}
}
