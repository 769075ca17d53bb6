/*
 * Keeps one process-wide JackpotHunter that holds one Item per game type, created up front for
 * Lotto6aus49 and EuroJackpot. Each Item pairs the remote Config with the current jackpot size in
 * whole units. isHunterActive compares that size with the hunter limit, which is given in
 * millions. isLoadingNeccessary tells callers whether some item still lacks a config.
 */
package de.brareza.app.jackpot;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.brareza.app.jackpot.models.Config;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class JackpotHunter {
    public enum Type {
        Lotto6aus49,
        EuroJackpot;
    }

    public static class Item {
        /**
         * Turns the million-based size text and hunter limit into whole units.
         */
        private static long ONE_MILLION = 1000000L;
        private Config config;
        /**
         * -1 marks an unknown size, which makes isHunterActive return false.
         */
        private long jackpotSize = -1L;
        private Type type;

        public Item(final Type type) {
            this.type = type;
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(final Config config) {
            this.config = config;
        }

        public Type getType() {
            return this.type;
        }

        /**
         * For example, a limit of 20 needs a size of at least 20,000,000, so 19,999,999 leaves
         * hunting off. Casting the int limit to long before multiplying keeps large limits from
         * overflowing.
         */
        public boolean isHunterActive() {
            return jackpotSize >= 0
                    &&
                    config != null
                    &&
                    config.getHunter() != null
                    &&
                    jackpotSize >= ((long) config.getHunter().getLimit() * ONE_MILLION);
        }

        /**
         * The text is taken in millions, so "26" becomes 26,000,000 and "7.5" 7,500,000. Text that
         * is not a number throws NumberFormatException.
         */
        public void setJackpotSize(String jackpotSizeText) {
            if (TextUtils.isEmpty(jackpotSizeText)) {
                jackpotSize = -1L;
            } else {
                // The cast truncates toward zero after scaling, so any fraction of a unit is
                // dropped.
                jackpotSize = (long) (Double.parseDouble(jackpotSizeText) * ONE_MILLION);
                DebugingUtils.d(this, "current jackpot size => " + jackpotSize);
            }
        }
    }

    private static JackpotHunter instance;
    private HashMap<Type, Item> jackpots = new HashMap<Type, Item>();

    public static JackpotHunter getInstance() {
        if (instance == null) {
            instance = new JackpotHunter();
        }
        return JackpotHunter.instance;
    }

    private JackpotHunter() {
        jackpots.put(Type.Lotto6aus49, new Item(Type.Lotto6aus49));
        jackpots.put(Type.EuroJackpot, new Item(Type.EuroJackpot));
    }

    /**
     * Returns null only for a type with no entry, such as null, because the constructor adds both
     * enum values.
     */
    public Item getJackpotForType(Type type) {
        Item item = null;
        if (jackpots != null && !jackpots.isEmpty()) {
            item = jackpots.get(type);
        }
        return item;
    }

    /**
     * True while any item has no config yet.
     */
    public boolean isLoadingNeccessary() {
        boolean loadingNeccessary = false;
        Set<Entry<Type, Item>> entrySet = jackpots.entrySet();
        for (Entry<Type, Item> entry : entrySet) {
            if (entry.getValue().getConfig() == null) {
                loadingNeccessary = true;
                break;
            }
        }
        return loadingNeccessary;
    }
}
