/*
 * Builds the query string for a quick-tip order by appending key=value pairs to one StringBuffer
 * that starts with "?". Most keys are the current game prefix joined to a name from Parameters,
 * such as lotto_ plus numberOfBlocks. Voucher, source and target keys carry no prefix, and the
 * Glücksspirale helpers always use gls_. The three-argument constructor writes the block count and
 * a ticket count of 1 straight away, so new QuickTippParamsBuilder(LOTTO, SIX, BASKET) already
 * holds "?&lotto_numberOfBlocks=6&lotto_numberOfTickets=1". The add methods then extend that text,
 * and build returns it, while buildDefault and buildForGls first append a fixed tail.
 */
package de.brareza.app.uri.builders;

public class QuickTippParamsBuilder {

    private static final String QUESTION_MARK = "?";
    private static final String AMPERSAND = "&";
    private static final String EQUALS = "=";
    private static final int DEFAULT_DURATION = 1;
    private static final int DEFAULT_NUMBER_OF_TICKETS = 1;

    /**
     * Every method appends to this one buffer and nothing ever clears it, so each instance builds
     * one query. Each pair is written with a leading "&", which is why the text reads "?&..."
     * right after the question mark.
     */
    private StringBuffer builder = new StringBuffer(QUESTION_MARK);

    /**
     * Because this is long, jackpot * ONE_MILLION is done in long arithmetic, so a jackpot of 90
     * gives 90000000 and large inputs do not wrap at the int range.
     */
    private static final long ONE_MILLION = 1L * 1000000;
    private ProductPrefix gamePrefix;
    private QuicktippFields fieldsNumber;
    private Target target;

    /**
     * Leaves gamePrefix, fieldsNumber and target null and writes only "?". The setters must run
     * before any method that reads those fields, or that method throws NullPointerException.
     */
    public QuickTippParamsBuilder() {
    }


    /**
     * Writes numberOfBlocks and numberOfTickets at once, so gamePrefix and fieldsNumber must be
     * non-null here. Pairs written now keep the values given to the constructor.
     */
    public QuickTippParamsBuilder(ProductPrefix gamePrefix, QuicktippFields fieldsNumber, Target target) {
        this.gamePrefix = gamePrefix;
        this.fieldsNumber = fieldsNumber;
        this.target = target;
        this.addNumberOfBlocks().addNumberOfTickets(DEFAULT_NUMBER_OF_TICKETS);
    }

    /**
     * BLOCK holds a format pattern, so blockNum 2 with prefix lotto_ gives "&lotto_block2="
     * followed by blockVal exactly as passed, without URL encoding.
     */
    public QuickTippParamsBuilder addBlock(int blockNum, String blockVal) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(String.format(Parameters.BLOCK.getParamName(), blockNum))
                .append(EQUALS)
                .append(blockVal);
        return this;
    }

    public QuickTippParamsBuilder addDrawCycle(String value) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.DRAW_CYCLE.getParamName())
                .append(EQUALS)
                .append(value);
        return this;
    }

    public QuickTippParamsBuilder addDuration(int duration) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.DURATION.getParamName())
                .append(EQUALS)
                .append(duration);
        return this;
    }

    /**
     * An empty value writes nothing, so no bare vaid= appears. The key has no game prefix, and a
     * null value throws NullPointerException from isEmpty.
     */
    public QuickTippParamsBuilder addVoucherId(String value) {
        if (!value.isEmpty())
            builder.append(AMPERSAND)
                    .append(Parameters.VOUCHER.getParamName())
                    .append(EQUALS)
                    .append(value);
        return this;
    }

    /**
     * Stores the value as block 1 of the current game, for example gls_block1=..., and writes
     * nothing for an empty value.
     */
    public QuickTippParamsBuilder addGLSTicketNumber(String value) {
        if (!value.isEmpty())
            builder.append(AMPERSAND)
                    .append(gamePrefix.getPrefixName())
                    .append(String.format(Parameters.BLOCK.getParamName(), 1))
                    .append(EQUALS)
                    .append(value);
        return this;
    }

    /**
     * Always uses the gls_ prefix whatever gamePrefix is, so the key is gls_duration even while a
     * Lotto query is being built.
     */
    public QuickTippParamsBuilder addGluecksSpiraleDuration(int duration) {
        builder.append(AMPERSAND)
                .append(ProductPrefix.GLUCKSSPIRALE.getPrefixName())
                .append(Parameters.DURATION.getParamName())
                .append(EQUALS)
                .append(duration);
        return this;
    }

    public QuickTippParamsBuilder addGluecksSpiraleSubscription(Boolean value) {
        builder.append(AMPERSAND)
                .append(ProductPrefix.GLUCKSSPIRALE.getPrefixName())
                .append(Parameters.SUBSCRIPTION.getParamName())
                .append(EQUALS)
                .append(value.toString());
        return this;
    }

    /**
     * Only the LOTTO, VOLLSYSTEM and TEILSYSTEM prefixes get a gls_block1 entry; for any other
     * game the call writes nothing.
     */
    public QuickTippParamsBuilder addGluecksSpiraleTicket(String value) {
        if (gamePrefix == ProductPrefix.LOTTO || gamePrefix == ProductPrefix.VOLLSYSTEM || gamePrefix == ProductPrefix.TEILSYSTEM)
            builder.append(AMPERSAND)
                    .append(ProductPrefix.GLUCKSSPIRALE.getPrefixName())
                    .append(String.format(Parameters.BLOCK.getParamName(), 1))
                    .append(EQUALS)
                    .append(value);
        return this;
    }

    public QuickTippParamsBuilder addJackpotHunter(Boolean value) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.JACKPOT_HUNTER.getParamName())
                .append(EQUALS)
                .append(value.toString());
        return this;
    }

    /**
     * Only LOTTO passes the check. The threshold pair follows only when enabled is true: enabled
     * true with jackpot 15 adds jphSubscription=true and jphSubscriptionThreshold=15000000. A null
     * enabled throws NullPointerException when it is unboxed.
     */
    public QuickTippParamsBuilder addJackpotSubscription(Boolean enabled, int jackpot) {
        if (gameSupportsJackpotSubscription()) {
            builder.append(AMPERSAND)
                    .append(gamePrefix.getPrefixName())
                    .append(Parameters.JACKPOT_SUBSCRIPTION.getParamName())
                    .append(EQUALS)
                    .append(enabled);
            if (enabled) {
                builder.append(AMPERSAND)
                        .append(gamePrefix.getPrefixName())
                        .append(Parameters.JACKPOT_SUBSCRIPTION_THRESHOLD.getParamName())
                        .append(EQUALS)
                        .append(jackpot * ONE_MILLION);
            }
        }
        return this;
    }

    public QuickTippParamsBuilder addLottoTicketNumber(String value) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.TICKET_NUMBER.getParamName())
                .append(EQUALS)
                .append(value);
        return this;
    }

    /**
     * Written only when the builder's own game is GLUCKSSPIRALE.
     */
    public QuickTippParamsBuilder addOptimized(Boolean value) {
        if (gamePrefix == ProductPrefix.GLUCKSSPIRALE) {
            builder.append(AMPERSAND)
                    .append(gamePrefix.getPrefixName())
                    .append(Parameters.OPTIMIZED.getParamName())
                    .append(EQUALS)
                    .append(value.toString());
        }
        return this;
    }

    /**
     * Shares the Super 6 game check, so for EUROJACKPOT or LOTTO_SMALL the flag is left out
     * without any error.
     */
    public QuickTippParamsBuilder addSpiel77(Boolean value) {
        if (gameSupportsSuper6OrSuper7()) {
            builder.append(AMPERSAND)
                    .append(gamePrefix.getPrefixName())
                    .append(Parameters.SPIEL77.getParamName())
                    .append(EQUALS)
                    .append(value.toString());
        }
        return this;
    }

    public QuickTippParamsBuilder addSubscription(Boolean value) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.SUBSCRIPTION.getParamName())
                .append(EQUALS)
                .append(value.toString());
        return this;
    }

    public QuickTippParamsBuilder addSuper6(Boolean value) {
        if (gameSupportsSuper6OrSuper7()) {
            builder.append(AMPERSAND)
                    .append(gamePrefix.getPrefixName())
                    .append(Parameters.SUPER6.getParamName())
                    .append(EQUALS)
                    .append(value.toString());
        }
        return this;
    }

    /**
     * Writes two pairs with the same index, so blockNum 3 gives block3 and systemType3, which
     * keeps a block's numbers and its system type matched.
     */
    public QuickTippParamsBuilder addSystemBlock(int blockNum, String blockVal, String system) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(String.format(Parameters.BLOCK.getParamName(), blockNum))
                .append(EQUALS)
                .append(blockVal);

        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(String.format(Parameters.SYSTEM_TYPE.getParamName(), blockNum))
                .append(EQUALS)
                .append(system);
        return this;
    }

    /**
     * Returns void, so it must come last in a chain. target must be set, or getName throws
     * NullPointerException.
     */
    public void appendTarget() {
        builder.append(AMPERSAND)
                .append(Parameters.TARGET.getParamName())
                .append(EQUALS)
                .append(target.getName());
    }

    /**
     * Returns the text so far and does not add a target. The buffer keeps its contents, so later
     * adds extend the same string.
     */
    public String build() {
        return builder.toString();
    }

    /**
     * Adds the target and then a fixed tail: Spiel 77 off (written only for games that pass
     * gameSupportsSuper6OrSuper7), subscription and jackpot hunter off, duration 1 and drawCycle
     * next.
     */
    public String buildDefault() {
        this.builder.append(AMPERSAND).append(Parameters.TARGET.getParamName())
                .append(EQUALS)
                .append(target.getName());
        addSpiel77(Boolean.FALSE);
        addSubscription(Boolean.FALSE);
        addJackpotHunter(Boolean.FALSE);
        addDuration(DEFAULT_DURATION);
        addDrawCycle("next");

        return this.builder.toString();
    }

    /**
     * Same tail as buildDefault, except that Spiel 77 is requested on. It is still written only
     * for games that pass gameSupportsSuper6OrSuper7.
     */
    public String buildForGls() {
        this.builder.append(AMPERSAND).append(Parameters.TARGET.getParamName())
                .append(EQUALS)
                .append(target.getName());
        addSpiel77(Boolean.TRUE);
        addSubscription(Boolean.FALSE);
        addJackpotHunter(Boolean.FALSE);
        addDuration(DEFAULT_DURATION);
        addDrawCycle("next");

        return this.builder.toString();
    }

    public void setFieldsNumber(QuicktippFields fieldsNumber) {
        this.fieldsNumber = fieldsNumber;
    }

    /**
     * The new prefix applies only to pairs appended after this call; pairs already in the buffer
     * keep the old one.
     */
    public void setGamePrefix(ProductPrefix gamePrefix) {
        this.gamePrefix = gamePrefix;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * The checks compare enum identity, so LOTTO_SMALL fails even though its prefix text is the
     * same as LOTTO's.
     */
    protected boolean gameSupportsSuper6OrSuper7() {
        return gamePrefix == ProductPrefix.LOTTO || gamePrefix == ProductPrefix.GLUCKSSPIRALE || gamePrefix == ProductPrefix.DUO_LOTTO
                                || gamePrefix == ProductPrefix.TEILSYSTEM || gamePrefix == ProductPrefix.VOLLSYSTEM;
    }

    protected boolean gameSupportsJackpotHunter() {
        return gamePrefix == ProductPrefix.LOTTO || gamePrefix == ProductPrefix.EUROJACKPOT;
    }

    protected boolean gameSupportsJackpotSubscription() {
        return gamePrefix == ProductPrefix.LOTTO;
    }

    /**
     * Called from the three-argument constructor; SIX, for example, writes numberOfBlocks=6.
     */
    private QuickTippParamsBuilder addNumberOfBlocks() {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.NUMBER_OF_BLOCKS.getParamName())
                .append(EQUALS)
                .append(fieldsNumber.getFieldsNumber());
        return this;
    }

    private QuickTippParamsBuilder addNumberOfTickets(int value) {
        builder.append(AMPERSAND)
                .append(gamePrefix.getPrefixName())
                .append(Parameters.NUMBER_OF_TICKETS.getParamName())
                .append(EQUALS)
                .append(value);
        return this;
    }

    /**
     * Like voucher and target, source is written without a game prefix.
     */
    public QuickTippParamsBuilder addSource(String value){
        builder.append(AMPERSAND)
                .append(Parameters.SOURCE.getParamName())
                .append(EQUALS)
                .append(value);
        return this;
    }

    /**
     * Query key names. BLOCK and SYSTEM_TYPE contain a %d that String.format replaces with the
     * block index; the others are appended as literal text.
     */
    public enum Parameters {
        TARGET("target"),
        TICKET_NUMBER("ticketNumber"),
        NUMBER_OF_BLOCKS("numberOfBlocks"),
        NUMBER_OF_TICKETS("numberOfTickets"),
        DURATION("duration"),
        DRAW_CYCLE("drawCycle"),
        SUBSCRIPTION("subscription"),
        BLOCK("block%d"),
        SPIEL77("spiel77"),
        SUPER6("super6"),
        OPTIMIZED("optimized"),
        SYSTEM_TYPE("systemType%d"),
        VOUCHER("vaid"),
        SOURCE("source"),
        JACKPOT_HUNTER("jackpotHunter"),
        JACKPOT_SUBSCRIPTION("jphSubscription"),
        JACKPOT_SUBSCRIPTION_THRESHOLD("jphSubscriptionThreshold");

        private String paramName;

        Parameters(String paramName) {
            this.paramName = paramName;
        }

        public String getParamName() {
            return paramName;
        }
    }

    public enum Target {
        BASKET("basket"),
        TICKET("ticket");

        private String target;

        Target(String target) {
            this.target = target;
        }

        public String getName() {
            return target;
        }
    }

    public enum QuicktippFields {
        TWELVE(12),
        ELEVEN(11),
        TEN(10),
        NINE(9),
        EIGHT(8),
        SEVEN(7),
        SIX(6),
        FIVE(5),
        FOUR(4),
        THREE(3),
        TWO(2),
        ONE(1),;

        private int fieldsNumber;

        /**
         * Maps 1 to 12 onto the constants. Any other value, including 0 and negative numbers,
         * throws IllegalArgumentException.
         */
        public static QuicktippFields getQuicktippField(int val) {
            switch (val) {
                case 1:
                    return ONE;
                case 2:
                    return TWO;
                case 3:
                    return THREE;
                case 4:
                    return FOUR;
                case 5:
                    return FIVE;
                case 6:
                    return SIX;
                case 7:
                    return SEVEN;
                case 8:
                    return EIGHT;
                case 9:
                    return NINE;
                case 10:
                    return TEN;
                case 11:
                    return ELEVEN;
                case 12:
                    return TWELVE;
                default:
                    throw new IllegalArgumentException("Max value is 12");
            }
        }

        QuicktippFields(int fieldsNumber) {
            this.fieldsNumber = fieldsNumber;
        }

        public int getFieldsNumber() {
            return fieldsNumber;
        }
    }

    /**
     * Text placed before each game-specific key. LOTTO and LOTTO_SMALL both produce lotto_, so
     * their keys look the same while the identity checks above still tell them apart.
     */
    public enum ProductPrefix {
        LOTTO("lotto_"),
        EUROJACKPOT("ejp_"),
        GLUCKSSPIRALE("gls_"),
        TEILSYSTEM("teilsystem_"),
        VOLLSYSTEM("vollsystem_"),
        LOTTO_SMALL("lotto_"),
        DUO_LOTTO("duolotto_");

        private String prefixName;

        ProductPrefix(String prefixName) {
            this.prefixName = prefixName;
        }

        public String getPrefixName() {
            return prefixName;
        }
    }
}
