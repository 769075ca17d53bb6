package de.brareza.app.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.network.ResponseType;

/**
 * Interface definitions for lotto app data model
 */
public class LottoStorage {

	/*
	 * Content provider uri.
	 */
	public static final String AUTHORITY = "de.brareza.kiosk.app.lite.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/*
	 * Request types and urls
	 */
	public enum SimpleRESTRequestType {

		/**
		 * Each constant carries a path relative to Lotto24Constants.sBaseUrl, the response type
		 * that picks the cursor column, and a cache flag. Constants built with the two-argument
		 * constructor are never cached.
		 */
		VERSION_CHECK("", ResponseType.JSON),
		NAVIGATION_MENU("webshop/mobileAppNavigationMenu.htm",
				ResponseType.XML, true),

		// XML part
		DRAW_INFO_GLUECKSSPIRALE("webshop/infoservice/drawinfo/gls",
				ResponseType.XML),
		DRAW_INFO_LOTTO("webshop/infoservice/drawinfo/LOTTO", ResponseType.XML),
		DRAW_INFO_EURO_JACKPOT("webshop/infoservice/drawinfo/EJP",
				ResponseType.XML),
		DRAW_INFO_SUPER_6("webshop/infoservice/drawinfo/super6",
				ResponseType.XML),
		DRAW_INFO_SPIEL_77("webshop/infoservice/drawinfo/s77",
				ResponseType.XML),
		NEXT_DRAW_GLUECKSSPIRALE("webshop/infoservice/drawinfo/gls/nextdraw",
				ResponseType.XML),
		NEXT_DRAW_LOTTO("webshop/infoservice/drawinfo/LOTTO/nextdraw",
				ResponseType.XML),
		CURRENT_DRAWS_LOTTO("webshop/infoservice/drawinfo/lotto/currentdraws",
				ResponseType.XML),
		NEXT_DRAW_EURO_JAKCPOT("webshop/infoservice/drawinfo/EJP/nextdraw",
				ResponseType.XML),
		JACKPOT_LOTTO("webshop/infoservice/drawinfo/LOTTO/jackpot",
				ResponseType.XML),
		JACKPOT_EUROJACKPOT("webshop/infoservice/drawinfo/EJP/jackpot",
				ResponseType.XML),

		/**
		 * Price model paths carry a query string, so the whole string, including "?product=...",
		 * is also what readFromCache and saveToCache pass to Storage.stripPath.
		 */
		PRICE_MODEL_LOTTO_NORMAL_SYSTEM(
				"webshop/pricemodel?product=lottonormal", ResponseType.JSON,
				true), PRICE_MODEL_LOTTO_VOLL_SYSTEM(
				"webshop/pricemodel?product=lottovollsystem",
				ResponseType.JSON, true), PRICE_MODEL_LOTTO_TAIL_SYSTEM(
				"webshop/pricemodel?product=lottovewsystem",
				ResponseType.JSON, true), PRICE_MODEL_EURO_JACKPOT(
				"webshop/pricemodel?product=eurojackpot", ResponseType.JSON,
				true), PRICE_MODEL_GLUECKSPIRALE(
				"webshop/pricemodel?product=gluecksspirale", ResponseType.JSON,
				true),

		/* Not cached requests */
		LOGIN("/webshop/j_acegi_security_check",
				ResponseType.XML), BADGE(
				"webshop/basket/basketitemscount.htm",
				ResponseType.BADGE), CHANNELS("", ResponseType.CHANNELS, false), VOUCHER(
				"", ResponseType.JSON);

		/**
		 * SEPARATOR is not referenced; buildRequestUrl appends a literal "/" instead.
		 */
		@SuppressWarnings("unused")
		private static final String SEPARATOR = "/";

		/**
		 * Returns the SimpleREST column name, not a numeric index, that holds a response of the
		 * given type. Every ResponseType needs a case here, or callers get
		 * IllegalArgumentException.
		 */
		public static String getColumnIndexByResponseType(
				ResponseType responseType) {
			String indexUri;

			switch (responseType) {
			case XML:
				indexUri = SimpleREST.XML_RESPONSE;
				break;
			case JSON:
				indexUri = SimpleREST.JSON_RESPONSE;
				break;
			case COOKIE:
				indexUri = SimpleREST.COOKIE_RESPONSE;
				break;
			case BADGE:
				indexUri = SimpleREST.BADGE_RESPONSE;
				break;
			case CHANNELS:
				indexUri = SimpleREST.CHANNELS_RESPONSE;
				break;
			default:
				throw new IllegalArgumentException("Unknown response type.");
			}

			return indexUri;
		}

		/**
		 * Maps a SimpleREST integer key, taken from the last URI segment, to its request type.
		 * These cases must stay in step with the SimpleREST key constants: 38 is VOUCHER_TEASER
		 * there and VOUCHER here. The unused numbers (3, 4, 6, 9, 11, 14 to 24, 27) and anything
		 * above 38 throw IllegalArgumentException.
		 */
		public static SimpleRESTRequestType getSimpleRESTRequestTypeById(int id) {
			SimpleRESTRequestType type;

			L.d("id: " + id);

			switch (id) {
			case 0:
				type = NAVIGATION_MENU;
				break;
			case 1:
				type = DRAW_INFO_GLUECKSSPIRALE;
				break;
			case 2:
				type = DRAW_INFO_LOTTO;
				break;
			case 5:
				type = DRAW_INFO_EURO_JACKPOT;
				break;
			case 7:
				type = DRAW_INFO_SUPER_6;
				break;
			case 8:
				type = DRAW_INFO_SPIEL_77;
				break;
			case 10:
				type = NEXT_DRAW_LOTTO;
				break;
			case 12:
				type = NEXT_DRAW_GLUECKSSPIRALE;
				break;
			case 13:
				type = NEXT_DRAW_EURO_JAKCPOT;
				break;
			case 25:
				type = JACKPOT_LOTTO;
				break;
			case 26:
				type = JACKPOT_EUROJACKPOT;
				break;
			case 28:
				type = PRICE_MODEL_LOTTO_NORMAL_SYSTEM;
				break;
			case 29:
				type = PRICE_MODEL_LOTTO_VOLL_SYSTEM;
				break;
			case 30:
				type = PRICE_MODEL_LOTTO_TAIL_SYSTEM;
				break;
			case 31:
				type = PRICE_MODEL_EURO_JACKPOT;
				break;
			case 32:
				type = PRICE_MODEL_GLUECKSPIRALE;
				break;
			case 33:
				type = LOGIN;
				break;
			case 34:
				type = BADGE;
				break;
			case 35:
				type = CHANNELS;
				break;
			case 36:
				type = CURRENT_DRAWS_LOTTO;
				break;
			case 37:
				type = VERSION_CHECK;
				break;
			case 38:
				type = VOUCHER;
				break;
			default:
				throw new IllegalArgumentException("Unknown url.");
			}
			return type;
		}

		// Instance variables
		private String url;
		private ResponseType type;
		private boolean cache;

		/**
		 * Requests built through this constructor are not cached.
		 */
		SimpleRESTRequestType(final String url, final ResponseType type) {
			this.url = url;
			this.type = type;
			this.cache = false;
		}

		SimpleRESTRequestType(final String url, final ResponseType type,
				final boolean cache) {
			this.url = url;
			this.type = type;
			this.cache = cache;
		}

		/**
		 * getPath and getRawURL both return the relative path, not the full URL. getPath is also
		 * the cache file key.
		 */
		public String getPath() {
			return url;
		}

		public String getRawURL() {
			return url;
		}

		public ResponseType getResponseType() {
			return type;
		}

		/**
		 * Constructs request urls.
		 * 
		 * @return Request url.
		 */
		public String getURL() {
			return buildRequestUrl();
		}

		public boolean isCache() {
			return cache;
		}

		private boolean baseUrlEndsWithSlash() {
			return Lotto24Constants.sBaseUrl.endsWith("/");
		}

		/**
		 * Builds the request url based on request type.
		 * 
		 * @return Request url.
		 */
		private String buildRequestUrl() {
			StringBuilder urlBuilder = new StringBuilder(
					Lotto24Constants.sBaseUrl);

			if (!baseUrlEndsWithSlash()) {
				urlBuilder.append("/");
			}

			urlBuilder.append(url);

			L.d("Url request is: " + urlBuilder.toString());

			return urlBuilder.toString();
		}
	}

	/*
	 * Default table names. These names are also used as their uri segments.
	 */
	public final static class Boards implements BaseColumns, BoardsColumns,
			ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "boards";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, TICKET_ID,
				POSITION, EXTRA };

		/* Uri */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants.
		 */
		private Boards() {
			/*
			 * Do not instantiate.
			 */
		}

	}

	/*
	 * Draw info tickets
	 */
	public final static class GlucksspiraleTickets implements BaseColumns,
			GlucksspiraleTicketsColumns, TicketsColumns, BoardsColumns,
			NumbersColumns, ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "glucksspirale_tickets";

		/* WHERE clause */
		private static final String TICKET_WHERE = Tickets.TABLE_NAME + "."
				+ _ID + "=?";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, GAME, DRAWING,
				TERM, TICKET_NUMBER, EXTRA,
				NAME,
				BOARD_ID, BOARD_POSITION, BOARD_EXTRA,
				VALUE, NUMBER_ID, NUMBER_EXTRA, };

		/**
		 * This URI, plus TICKET_WHERE with the ticket id as its single argument, is what query()
		 * sends to the resolver.
		 */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants and query().
		 */
		private GlucksspiraleTickets() {
			/*
			 * Do not instantiate.
			 */
		}

		/**
		 * Queries this table
		 * 
		 * @param contentResolver
		 *            Must be not null
		 * @param id
		 *            Ticket id
		 * @param projection
		 *            Columns you want to be returned
		 * @return The query cursor
		 */
		public static Cursor query(final ContentResolver contentResolver,
				final long id, final String[] projection) {

			/* Arguments */
			final String[] attArgs = { Long.toString(id) };

			/* Fire query */
			Cursor tickets = contentResolver.query(CONTENT_URI, projection,
					TICKET_WHERE, attArgs, null);

			// May be null if the resolver cannot reach the provider; the caller owns the cursor
			// and must close it.
			return tickets;
		}

	}

	/*
	 * Draw info tickets
	 */
	public final static class JackpotTickets implements BaseColumns,
			JackpotTicketsColumns, TicketsColumns, BoardsColumns,
			NumbersColumns, ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "jackpot_tickets";

		/* WHERE clause */
		private static final String TICKET_WHERE = Tickets.TABLE_NAME + "."
				+ _ID + "=?";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, GAME, DRAWING,
				TERM, TICKET_NUMBER, EXTRA,
				NAME,
				BOARD_ID, BOARD_POSITION, BOARD_EXTRA,
				NUMBER_ID, SUBBOARD, VALUE, NUMBER_EXTRA, };

		/**
		 * This URI, plus TICKET_WHERE with the ticket id as its single argument, is what query()
		 * sends to the resolver.
		 */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants and query().
		 */
		private JackpotTickets() {
			/*
			 * Do not instantiate.
			 */
		}

		/**
		 * Queries this table
		 * 
		 * @param contentResolver
		 *            Must be not null
		 * @param id
		 *            Ticket id
		 * @param projection
		 *            Columns you want to be returned
		 * @return The query cursor
		 */
		public static Cursor query(final ContentResolver contentResolver,
				final long id, final String[] projection) {

			/* Arguments */
			final String[] attArgs = { Long.toString(id) };

			/* Fire query */
			Cursor tickets = contentResolver.query(CONTENT_URI, projection,
					TICKET_WHERE, attArgs, null);

			// May be null if the resolver cannot reach the provider; the caller owns the cursor
			// and must close it.
			return tickets;
		}

	}

	/*
	 * Draw info tickets
	 */
	public final static class Lotto6of49Tickets implements BaseColumns,
			Lotto6of49TicketsColumns, TicketsColumns, BoardsColumns,
			NumbersColumns, ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "lotto6of49_tickets";

		/* WHERE clause */
		private static final String TICKET_WHERE = Tickets.TABLE_NAME + "."
				+ _ID + "=?";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, GAME, DRAWING,
				TERM, TICKET_NUMBER, EXTRA,
				NAME,
				BOARD_ID, BOARD_POSITION, BOARD_EXTRA,
				NUMBER_ID, SUBBOARD, VALUE, NUMBER_EXTRA, };

		/**
		 * This URI, plus TICKET_WHERE with the ticket id as its single argument, is what query()
		 * sends to the resolver.
		 */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants and query().
		 */
		private Lotto6of49Tickets() {
			/*
			 * Do not instantiate.
			 */
		}

		/**
		 * Queries this table
		 * 
		 * @param contentResolver
		 *            Must be not null
		 * @param id
		 *            Ticket id
		 * @param projection
		 *            Columns you want to be returned
		 * @return The query cursor
		 */
		public static Cursor query(final ContentResolver contentResolver,
				final long id, final String[] projection) {

			/* Arguments */
			final String[] attArgs = { Long.toString(id) };

			/* Fire query */
			Cursor tickets = contentResolver.query(CONTENT_URI, projection,
					TICKET_WHERE, attArgs, null);

			// May be null if the resolver cannot reach the provider; the caller owns the cursor
			// and must close it.
			return tickets;
		}

	}

	/*
	 * Pending tickets
	 */
	public final static class Tickets implements BaseColumns, TicketsColumns,
			ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "tickets";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, GAME, DRAWING,
				TERM, TICKET_NUMBER, NAME, EXTRA };

		/**
		 * TICKET_WHERE in the three ticket view classes qualifies _ID with this TABLE_NAME, so
		 * renaming it changes those selections too.
		 */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants.
		 */
		private Tickets() {
			/*
			 * Do not instantiate.
			 */
		}

	}

	/*
	 * Numbers columns
	 */
	public final static class Numbers implements BaseColumns, NumbersColumns,
			ExtraColumns {

		/* Table name */
		public static final String TABLE_NAME = "numbers";

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, Numbers.BOARD_ID,
				NumbersColumns.SUBBOARD, NumbersColumns.VALUE, EXTRA };

		/* Columns which are needed to be referenced in multiple columns */
		public static final String BOARD_ID = "board_id";

		/* Uri */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants.
		 */
		private Numbers() {
			/*
			 * Do not instantiate.
			 */
		}

	}

	/*
	 * Simple REST calls.
	 */
	public final static class SimpleREST implements BaseColumns,
			SimpleRESTColumns {

		/* The table columns and their names above from BaseColumns. */
		public static final String[] TABLE_COLUMNS = { _ID, XML_RESPONSE,
				JSON_RESPONSE, COOKIE_RESPONSE, BADGE_RESPONSE,
				CHANNELS_RESPONSE };

		/* Keys (URIS) for SimpleREST requests (content provider!) */

		/* Responses for navigation menu requests */
		public static final int NAVIGATION_MENU = 0;

		/* Draw info keys */
		public static final int INFO_GLUECKSSPIRALE = 1;
		/**
		 * These keys are the last segment of SimpleREST.CONTENT_URI and must equal the ids in
		 * getSimpleRESTRequestTypeById. Gaps between the numbers have no request type.
		 */
		public static final int INFO_LOTTO = 2;
		public static final int INFO_EURO_JAKCPOT = 5;
		public static final int INFO_SUPER_6 = 7;
		public static final int INFO_SPIEL_77 = 8;
		public static final int INFO_NEXT_LOTTO = 10;

		public static final int NEXT_DRAW_GLUECKSSPIRALE = 12;
		public static final int NEXT_DRAW_EURO_JAKCPOT = 13;

		// Current draw
		public static final int CURRENT_DRAWS_LOTTO = 36;

		// Jackpot
		public static final int JACKPOT_LOTTO = 25;
		/**
		 * Key 27 is unassigned; requesting it throws IllegalArgumentException.
		 */
		public static final int JACKPOT_EUROJACKPOT = 26;

		/* Requested & calculated prices */
		public static final int PRICE_MODEL_LOTTO_NORMAL_SYSTEM = 28;
		public static final int PRICE_MODEL_LOTTO_VOLL_SYSTEM = 29;
		public static final int PRICE_MODEL_LOTTO_TAIL_SYSTEM = 30;
		public static final int PRICE_MODEL_EURO_JACKPOT = 31;
		public static final int PRICE_MODEL_GLUECKSPIRALE = 32;

		/* Login key */
		public static final int LOGIN = 33;

		/* Badge key */
		public static final int BADGE = 34;

		// Channels
		public static final int CHANNELS = 35;

		/* Version check key */
		public static final int VERSION_CHECK = 37;

		/* Voucher teaser key */
		public static final int VOUCHER_TEASER = 38;

		/* The table name */
		public static final String TABLE_NAME = "simple_rest";

		/* Uri */
		public static final Uri CONTENT_URI = Uri.parse(LottoStorage.CONTENT_URI
				+ "/" + TABLE_NAME);

		/**
		 * Holds only constants.
		 */
		private SimpleREST() {
			/* Do not instantiate */
		}

	}

	/*
	 * Boards columns
	 */
	protected interface BoardsColumns {

		/**
		 * Boards.TICKET_ID refers to a row in the tickets table.
		 */
		public static final String TICKET_ID = "ticket_id";
		public static final String POSITION = "position";

	}

	/*
	 * GlucksspiraleTickets columns
	 */
	protected interface GlucksspiraleTicketsColumns {

		/* Columns which are needed to be referenced in multiple columns */
		public static final String BOARD_ID = "board_id";
		/**
		 * The three *TicketsColumns interfaces declare the same names and values, so a class
		 * implementing several of them can still refer to each name unambiguously. Any change must
		 * be made in all three.
		 */
		public static final String NUMBER_ID = "number_id";

		public static final String BOARD_POSITION = "boardPosition";
		public static final String BOARD_EXTRA = "boardExtra";
		public static final String NUMBER_EXTRA = "numberExtra";

	}

	/*
	 * Extra commons.
	 */
	protected interface ExtraColumns {

		/**
		 * Shared by every table class that implements ExtraColumns.
		 */
		public static final String EXTRA = "extra";

	}

	/*
	 * JackpotTickets columns
	 */
	protected interface JackpotTicketsColumns {

		/* Columns which are needed to be referenced in multiple columns */
		public static final String BOARD_ID = "board_id";
		/**
		 * Must match the values in GlucksspiraleTicketsColumns and Lotto6of49TicketsColumns.
		 */
		public static final String NUMBER_ID = "number_id";

		public static final String BOARD_POSITION = "boardPosition";
		public static final String BOARD_EXTRA = "boardExtra";
		public static final String NUMBER_EXTRA = "numberExtra";

	}

	/*
	 * Lotto6of49Tickets columns
	 */
	protected interface Lotto6of49TicketsColumns {

		/* Columns which are needed to be referenced in multiple columns */
		public static final String BOARD_ID = "board_id";
		/**
		 * Must match the values in GlucksspiraleTicketsColumns and JackpotTicketsColumns.
		 */
		public static final String NUMBER_ID = "number_id";

		public static final String BOARD_POSITION = "boardPosition";
		public static final String BOARD_EXTRA = "boardExtra";
		public static final String NUMBER_EXTRA = "numberExtra";

	}

	/*
	 * Numbers columns
	 */
	protected interface NumbersColumns {

		/**
		 * Numbers uses these names in TABLE_COLUMNS, and the jackpot and 6of49 ticket classes use
		 * them as well.
		 */
		public static final String SUBBOARD = "subboard";
		public static final String VALUE = "value";

	}

	/*
	 * Simple REST columns
	 */
	protected interface SimpleRESTColumns {

		/**
		 * The order of SimpleREST.TABLE_COLUMNS after _ID must match the order in which
		 * SimpleRESTTable.query adds values to its row.
		 */
		public static final String XML_RESPONSE = "XMLResponse";
		public static final String JSON_RESPONSE = "JSONResponse";
		public static final String COOKIE_RESPONSE = "CookieResponse";
		public static final String BADGE_RESPONSE = "BadgeResponse";
		public static final String CHANNELS_RESPONSE = "ChannelsResponse";

	}

	/*
	 * Tickets columns
	 */
	protected interface TicketsColumns {

		/**
		 * Tickets.TABLE_COLUMNS and the ticket view classes all list these names.
		 */
		public static final String GAME = "game";
		public static final String DRAWING = "drawing";
		public static final String TERM = "term";
		public static final String TICKET_NUMBER = "ticketNumber";
		public static final String NAME = "name";

	}

}
