/*
 * Draws lottery-style random numbers for a fixed set of game modes, each holding how many numbers
 * to pick and an inclusive range. Callers get the shared instance and call execute with a mode and
 * a field count. execute passes the mode's values to a per-field loop. That loop fills each field
 * either with independent digits, where repeats can occur, or with distinct numbers taken from a
 * shuffled range.
 */
package de.brareza.app.utilities;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomProvider {

    private static RandomProvider instance = null;

    public enum GenerateMode {

        LOTTO_6_OF_49(6, 1, 49),
        EUROJACKPOT(5, 1, 50),
        EUROJACKPOT_2_OF_8(2, 1, 10),
        EUROJACKPOT_TICKET_NUMBER(7, 0, 9),
        GLUCKSSPIRALE(7, 0, 9),
        LOTTO_TICKET_NUMBER(7, 0, 9),
        LOTTO_SYSTEM(7, 1, 49);

        private int select;
        private int min;
        /**
         * Inclusive upper bound of the range, passed as max to getRandomNumbers; for LOTTO_6_OF_49
         * the values run from 1 to 49.
         */
        private int size;

        GenerateMode(int select, int min, int size) {
            this.select = select;
            this.min = min;
            this.size = size;
        }

        public int getMin() {
            return min;
        }

        public int getSelect() {
            return select;
        }

        public int getSize() {
            return size;
        }

        /**
         * Enum constants exist once per process, so this changes the pick count for every later
         * execute call with this mode.
         */
        public void setNumbersToSelect(int select) {
            this.select = select;
        }
    }

    public static RandomProvider getInstance() {
        if (instance == null) {
            instance = new RandomProvider();
        }

        return instance;
    }

    private RandomProvider() {

    }

    /**
     * Returns one list per field, or null only for a mode that has no case. Ticket-number modes
     * allow repeats, so seven digits from 0 to 9 can contain the same digit twice.
     */
    public ArrayList<Integer>[] execute(GenerateMode mode, int fields) {
        ArrayList<Integer>[] result = null;

        switch (mode) {
            case LOTTO_6_OF_49:
            case LOTTO_SYSTEM:
            case EUROJACKPOT:
            case EUROJACKPOT_2_OF_8:
                result = getRandomNumbers(fields, mode.getSelect(), mode.getMin(), mode.getSize(), false);
                break;
            case EUROJACKPOT_TICKET_NUMBER:
                result = getRandomNumbers(fields, mode.getSelect(), mode.getMin(), mode.getSize(), true);
                break;
            case GLUCKSSPIRALE:
                result = getRandomNumbers(fields, mode.getSelect(), mode.getMin(), mode.getSize(), true);
                break;
            case LOTTO_TICKET_NUMBER:
                result = getRandomNumbers(fields, mode.getSelect(), mode.getMin(), mode.getSize(), true);
                break;
            default:
                result = null;
        }

        return result;
    }

    private ArrayList<Integer>[] getRandomNumbers(int fields, int count, int min, int max, boolean duplicates) {
        ArrayList<Integer>[] result = new ArrayList[fields];
        ArrayList<Integer> values = null;

        for (int i = 0; i < fields; i++) {
            values = getRandomNumbers(count, min, max, duplicates);
            result[i] = values;
        }

        return result;
    }

    private ArrayList<Integer> getRandomNumbers(int count, int min, int max, boolean duplicates) {

        ArrayList<Integer> result = null;

        if (duplicates) {
            List<Integer> values = new ArrayList<Integer>(count);
            for (int i = 0; i < count; i++) {
                values.add(new SecureRandom().nextInt(max - min + 1) + min);
            }

            result = (ArrayList<Integer>) values;
        } else {
            List<Integer> values = new ArrayList<Integer>(count);

            // Builds every candidate from min to max, shuffles them and keeps the first count. For
            // 1 to 49 that is 49 values, of which 6 are kept. count must not exceed max - min + 1,
            // or subList throws IndexOutOfBoundsException.
            for (int i = min; i <= max; i++) {
                values.add(new Integer(i));
            }

            Collections.shuffle(values, new SecureRandom());
            values = values.subList(0, count);
            // Copies the sublist into a new ArrayList, so the result is no longer a view backed by
            // the full shuffled list.
            result = new ArrayList<>(values);
        }

        return result;
    }
}
