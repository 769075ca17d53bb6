/*
 * Holds the static tables that link jackpot amount texts, channel names and switch button ids, and
 * reads and writes each channel's on/off flag in Preferences, using the channel name as the key.
 * The static block fills the mappings once, when the class loads. CHANNEL_CONTENT is filled only
 * by initD360PushChannelRegistration, so getChannelContentString returns null until that has run
 * with a Context. Registration then reports the stored state of every mapped channel to the 360
 * SDK. LottoMessagingService reads the subscribed list to filter pushes, and PushController writes
 * the flags when a switch changes.
 */
package de.brareza.app.push;

import android.content.Context;

import com.zenleren.sdk.D360;

import de.brareza.app.R;
import de.brareza.app.utilities.BiDiMap;
import de.brareza.app.utilities.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PushUtils {

    /**
     * State values passed to the SDK's content subscription call: -1 for on, 0 for off, the same
     * values PushController sends.
     */
    private static final int SUBSCRIPTION_360_ON = -1;
    private static final int SUBSCRIPTION_360_OFF = 0;
    private final static HashMap<String, String> CHANNEL_CONTENT = new HashMap<>();

    //message content for jackpot alarms
    public static final List<String> EJP_JACKPOT_TEXTS = new ArrayList<>();
    /**
     * The three jackpot tables for each game hold three amounts each. Lotto and EuroJackpot keep
     * separate maps because "15.000.000" occurs in both games.
     */
    public static final BiDiMap<String, Integer> EJP_JACKPOT_TO_BUTTON_ID_MAPPING = new BiDiMap<>(3);
    public static final BiDiMap<String, String> EJP_TEXT_TO_CHANNEL = new BiDiMap<>(3);

    public static final List<String> LOTTO_JACKPOT_TEXTS = new ArrayList<>();
    public static final BiDiMap<String, Integer> LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING = new BiDiMap<>(3);
    public static final BiDiMap<String, String> LOTTO_TEXT_TO_CHANNEL = new BiDiMap<>(3);

    /**
     * Used as the size argument of the channel map, which receives eight channels below.
     */
    public static final int MAX_CHANNELS = 10;
    public static final BiDiMap<String, Integer> CHANNEL_TO_BUTTON_MAPPING = new BiDiMap<>(MAX_CHANNELS);

    static {
        LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING.put("5.000.000", R.id.l6of49Alarm5);
        LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING.put("10.000.000", R.id.l6of49Alarm10);
        LOTTO_JACKPOT_TO_BUTTON_ID_MAPPING.put("15.000.000", R.id.l6of49Alarm15);

        EJP_JACKPOT_TO_BUTTON_ID_MAPPING.put("15.000.000", R.id.ejpAlarm15);
        EJP_JACKPOT_TO_BUTTON_ID_MAPPING.put("30.000.000", R.id.ejpAlarm30);
        EJP_JACKPOT_TO_BUTTON_ID_MAPPING.put("40.000.000", R.id.ejpAlarm40);

        // The lists are filled in ascending order, and the text-to-channel entries below read them
        // by index, so the order must be kept.
        LOTTO_JACKPOT_TEXTS.add(0, "5.000.000");
        LOTTO_JACKPOT_TEXTS.add(1, "10.000.000");
        LOTTO_JACKPOT_TEXTS.add(2, "15.000.000");

        EJP_JACKPOT_TEXTS.add(0, "15.000.000");
        EJP_JACKPOT_TEXTS.add(1, "30.000.000");
        EJP_JACKPOT_TEXTS.add(2, "40.000.000");

        LOTTO_TEXT_TO_CHANNEL.put(LOTTO_JACKPOT_TEXTS.get(0), "lotto.jackpot.5");
        LOTTO_TEXT_TO_CHANNEL.put(LOTTO_JACKPOT_TEXTS.get(1), "lotto.jackpot.10");
        LOTTO_TEXT_TO_CHANNEL.put(LOTTO_JACKPOT_TEXTS.get(2), "lotto.jackpot.15");

        EJP_TEXT_TO_CHANNEL.put(EJP_JACKPOT_TEXTS.get(0), "ejp.jackpot.15");
        EJP_TEXT_TO_CHANNEL.put(EJP_JACKPOT_TEXTS.get(1), "ejp.jackpot.30");
        EJP_TEXT_TO_CHANNEL.put(EJP_JACKPOT_TEXTS.get(2), "ejp.jackpot.40");

        //JACKPOTS
        CHANNEL_TO_BUTTON_MAPPING.put("lotto.jackpot.5", R.id.l6of49Alarm5);
        // These channel names are also the preference keys, the keys of CHANNEL_CONTENT, and the
        // strings matched against a push's "channels" field, so all of them must stay in step.
        CHANNEL_TO_BUTTON_MAPPING.put("lotto.jackpot.10", R.id.l6of49Alarm10);
        CHANNEL_TO_BUTTON_MAPPING.put("lotto.jackpot.15", R.id.l6of49Alarm15);
        CHANNEL_TO_BUTTON_MAPPING.put("ejp.jackpot.15", R.id.ejpAlarm15);
        CHANNEL_TO_BUTTON_MAPPING.put("ejp.jackpot.30", R.id.ejpAlarm30);
        CHANNEL_TO_BUTTON_MAPPING.put("ejp.jackpot.40", R.id.ejpAlarm40);
        //RESULTS
        CHANNEL_TO_BUTTON_MAPPING.put("lotto.result", R.id.l6of49ResultsSw);
        CHANNEL_TO_BUTTON_MAPPING.put("ejp.result", R.id.ejpResultsSw);
        //DEADLINES
        CHANNEL_TO_BUTTON_MAPPING.put("lotto.cutoff.1", R.id.l6of49DeadlineSw);
        CHANNEL_TO_BUTTON_MAPPING.put("ejp.cutoff.1", R.id.ejpDeadlineSw);
    }

    public static String getChannelContentString(final String channel) {
        return CHANNEL_CONTENT.get(channel);
    }

    /**
     * Builds a new list on every call from the channel names in the button map, keeping only those
     * whose preference is on. The result is empty when none are on.
     */
    public static List<String> getAllSubscribedChannelsList() {
        List<String> channelList = new LinkedList<>();

        List<String> allChannels = new ArrayList<>(CHANNEL_TO_BUTTON_MAPPING.valuesReverse());

        for (String channel : allChannels) {
            if (getChannelSubscription(channel))//preference is true
            {
                channelList.add(channel);
            }
        }
        return channelList;
    }

    public static boolean getChannelSubscription(final String channel){
        return Preferences.getPushBoolean(channel);
    }

    public static void setChannelSubscription(final String channel, final boolean isSubscribed){
        Preferences.putBoolean(channel, isSubscribed);
    }

    /**
     * D360Helper.init calls this after D360.init. The content strings must be built first, because
     * each SDK call sends the channel's content string along with its state.
     */
    public static void initD360PushChannelRegistration(final Context context) {
        initContentStrings(context);
        //subscription state depending on preferences
        for (String channel : CHANNEL_TO_BUTTON_MAPPING.valuesReverse()) {
            if (getChannelSubscription(channel)) {
                D360.events().logSubscriptionToContent(channel, CHANNEL_CONTENT.get(channel), SUBSCRIPTION_360_ON, null);
            } else {
                D360.events().logSubscriptionToContent(channel, CHANNEL_CONTENT.get(channel), SUBSCRIPTION_360_OFF, null);
            }
        }
    }

    /**
     * Joins the parts with ", ": category "A", draw "B" and amount "" give "A, B"; with amount "C"
     * the result is "A, B, C". A null amount throws NullPointerException at the equals call.
     */
    private static String buildContentString(final String category, final String lottoordraw, final String jackpotAmount) {
        if (jackpotAmount.equals("")) {
            return "" + category + ", " + lottoordraw;
        }
        return category + ", " + lottoordraw + ", " + jackpotAmount;
    }

    private static void initContentStrings(final Context context) {
        String lottoName = context.getString(R.string.game_name_lotto_6_of_49);
        String ejpName = context.getString(R.string.game_name_euro_jackpot);

        String jackpot = context.getString(R.string.jackpot_alarm);
        String deadline = context.getString(R.string.deadline_push);
        String results = context.getString(R.string.game_results);

        // The integer formatted into push_jackpot_text is the amount in millions, matching the
        // number in the channel name, such as 5 for "lotto.jackpot.5".
        CHANNEL_CONTENT.put("lotto.jackpot.5", buildContentString(jackpot, lottoName, context.getString(R.string.push_jackpot_text, 5)));
        CHANNEL_CONTENT.put("lotto.jackpot.10", buildContentString(jackpot, lottoName, context.getString(R.string.push_jackpot_text, 10)));
        CHANNEL_CONTENT.put("lotto.jackpot.15", buildContentString(jackpot, lottoName, context.getString(R.string.push_jackpot_text, 15)));
        CHANNEL_CONTENT.put("ejp.jackpot.15", buildContentString(jackpot, ejpName, context.getString(R.string.push_jackpot_text, 15)));
        CHANNEL_CONTENT.put("ejp.jackpot.30", buildContentString(jackpot, ejpName, context.getString(R.string.push_jackpot_text, 30)));
        CHANNEL_CONTENT.put("ejp.jackpot.40", buildContentString(jackpot, ejpName, context.getString(R.string.push_jackpot_text, 40)));

        // Result and deadline channels have no amount, so their content string has only two parts.
        CHANNEL_CONTENT.put("lotto.result", buildContentString(results, lottoName, ""));
        CHANNEL_CONTENT.put("ejp.result", buildContentString(results, ejpName, ""));

        CHANNEL_CONTENT.put("lotto.cutoff.1", buildContentString(deadline, lottoName, ""));
        CHANNEL_CONTENT.put("ejp.cutoff.1", buildContentString(deadline, ejpName, ""));
    }
}
