package de.brareza.app.parsers;

import de.brareza.app.parsers.json.EuroJackpotParser;
import de.brareza.app.parsers.json.GluecksSpiraleParser;
import de.brareza.app.parsers.json.Lotto6of49Parser;
import de.brareza.app.parsers.json.LottoTeilSystemParser;
import de.brareza.app.parsers.json.LottoVollSystemParser;
import de.brareza.app.parsers.json.VoucherParser;
import de.brareza.app.parsers.xml.ClosedDrawInfoParser;
import de.brareza.app.parsers.xml.DrawInfoParser;
import de.brareza.app.parsers.xml.GameInfoParser;
import de.brareza.app.parsers.xml.JackpotParser;
import de.brareza.app.parsers.xml.NavigationMenuParser;
import de.brareza.app.parsers.xml.NextDrawParser;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.AppLog;

/**
 * on demand singleton class Lotto24ParserFactory
 * <p/>
 * This will be the factory for getting a parser instance for a specific request type
 */
public class Lotto24ParserFactory {
    private static final String TAG            = Lotto24ParserFactory.class.getSimpleName();
    private static final Object lock           = new Object();
    /**
     * Created lazily on the first getInstance call; the factory keeps no state of its own.
     */
    private static       Lotto24ParserFactory instance = null;

    /**
     * Get a single instance of Lotto24ParserFactory, which is able to create parser to parse the results for the given requests.
     *
     * @return a single instance of Lotto24ParserFactory
     */
    public static Lotto24ParserFactory getInstance() {
        // The outer check skips locking once the instance exists; the inner check prevents a
        // second instance when two threads pass the outer check together.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Lotto24ParserFactory();
                }
            }
        }
        return instance;
    }

    /**
     * private constructor of Lotto24ParserFactory
     */
    private Lotto24ParserFactory() {
    }

    /**
     * Get a parser to parse the result for the given request type
     *
     * @param requestType the request to create a parser for
     * @return a parser for the given request, the parser must be of type {@link de.brareza.app.parsers.Lotto24Parser}
     * @throws IllegalArgumentException if param value does not have a corresponding parser
     */
    public Lotto24Parser getParserForRequest(LottoStorage.SimpleRESTRequestType requestType) {
        // requestType must not be null; both this toString call and the switch below dereference
        // it.
        AppLog.d(TAG, "creating parser for request: " + requestType.toString());

        // Each call returns a new parser, because parsers keep the last result in a field. Several
        // request types share one parser class, for example both jackpot types use JackpotParser.
        switch (requestType) {
            case DRAW_INFO_GLUECKSSPIRALE:
                return new GameInfoParser();
            case DRAW_INFO_EURO_JACKPOT:
                return new ClosedDrawInfoParser();
            case DRAW_INFO_LOTTO:
                return new ClosedDrawInfoParser();
            case NAVIGATION_MENU:
                return new NavigationMenuParser();
            case NEXT_DRAW_LOTTO:
                return new DrawInfoParser();
            case CURRENT_DRAWS_LOTTO:
                return new NextDrawParser();
            case NEXT_DRAW_EURO_JAKCPOT:
                return new DrawInfoParser();
            case JACKPOT_LOTTO:
                return new JackpotParser();
            case JACKPOT_EUROJACKPOT:
                return new JackpotParser();
            case PRICE_MODEL_LOTTO_NORMAL_SYSTEM:
                return new Lotto6of49Parser();
            case PRICE_MODEL_EURO_JACKPOT:
                return new EuroJackpotParser();
            case DRAW_INFO_SUPER_6:
                return new GameInfoParser();
            case DRAW_INFO_SPIEL_77:
                return new GameInfoParser();
            case NEXT_DRAW_GLUECKSSPIRALE:
                return new DrawInfoParser();
            case PRICE_MODEL_GLUECKSPIRALE:
                return new GluecksSpiraleParser();
            case PRICE_MODEL_LOTTO_TAIL_SYSTEM:
                return new LottoTeilSystemParser();
            case PRICE_MODEL_LOTTO_VOLL_SYSTEM:
                return new LottoVollSystemParser();
            case VOUCHER:
                return new VoucherParser();
        }
        // Reached for any enum value without a case above, so unmapped types fail here rather than
        // returning null.
        throw new IllegalArgumentException("Cannot find parser for request type: " + requestType);
    }
}
