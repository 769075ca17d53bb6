/*
 * Static helpers over a closed draw result, ticket data and quota types. As written, each returns
 * a fixed value without reading its arguments: 0.0 for the prize and null for the quota list, the
 * highest quota type and the message text.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketGlucksspirale;

import java.util.List;

public class GlucksspiraleTicketsUtils {

    public static double getPrizeFromJackpotWinningQuotas(
            ClosedDrawInfo glucksspiraleResult, List<Quota.Type> winningQuotas) {
        return 0.0;
    }

    public static List<Quota.Type> getQuotasForGlucksspirale(
            ClosedDrawInfo glucksspiraleResult, TicketGlucksspirale
            ticketData) {
        return null;
    }

    public static Quota.Type getMaxQuotaType(List<Quota.Type> winningQuotas) {
        return null;
    }

    public static String getTextMessageForQuotaType(Quota.Type string) {
        return null;
    }

}
