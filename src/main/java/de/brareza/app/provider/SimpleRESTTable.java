/*
 * Serves the simple_rest URI as a virtual table with no SQLite storage. query maps the URI's last
 * path segment to a request type, fetches the response through RequestManager by one of several
 * routes (login, basket badge, dated draw results, navigation menu, version check, voucher or a
 * generic request) and, except for login and badge, passes it through a file cache. The result
 * comes back as a one-row MatrixCursor. Insert, update and delete throw
 * UnsupportedOperationException, while createTable and upgradeTable do nothing.
 */
package de.brareza.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;

import de.brareza.app.R;
import de.brareza.app.provider.LottoStorage.SimpleREST;
import de.brareza.app.provider.LottoStorage.SimpleRESTRequestType;
import de.brareza.app.utilities.Storage;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.network.RequestManager;
import de.brareza.app.utilities.network.ResponseType;

import java.io.IOException;

public final class SimpleRESTTable extends Table {
    private static final String TAG = SimpleRESTTable.class.getSimpleName();

    public SimpleRESTTable(Context context, int code) {
        super(context, code, SimpleREST.TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
    }

    @Override
    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported operation for " + tableName);
    }

    @Override
    public Uri insert(SQLiteDatabase db, ContentValues values) {
        throw new UnsupportedOperationException("Unsupported operation for " + tableName);
    }

    @Override
    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String response = "";
        // A non-numeric segment throws NumberFormatException, and an id with no mapping throws
        // IllegalArgumentException (3 or 4, for example). A URI ending in "/2" resolves to
        // DRAW_INFO_LOTTO.
        Integer requestKey = Integer.valueOf(uri.getLastPathSegment());
        SimpleRESTRequestType type = SimpleRESTRequestType.getSimpleRESTRequestTypeById(requestKey);
        // Login and badge responses skip handleCache; both types are built with the two-argument
        // constructor, so they are never cached.
        if(isLoginRequestType(type)) {
            response = handleLoginRequest(selectionArgs, type);
            AppLog.d(TAG, "Login response: "+response);
        } else if(isBasketBadgeRequest(type)) {
            response = handleBadgeRequest(selectionArgs, type);
        } else {
            // The five draw-info types use the dated request only when selectionArgs is non-null;
            // otherwise they fall through to the generic executeRequest at the end of the chain.
            if (type.equals(SimpleRESTRequestType.DRAW_INFO_LOTTO) && selectionArgs != null) {
                response = handleChangeResultDate(selectionArgs, type);
            } else if (type.equals(SimpleRESTRequestType.DRAW_INFO_EURO_JACKPOT) && selectionArgs != null) {
                response = handleChangeResultDate(selectionArgs, type);
            } else if(type.equals(SimpleRESTRequestType.DRAW_INFO_GLUECKSSPIRALE) && selectionArgs != null) {
                response = handleChangeResultDate(selectionArgs, type);
            } else if (type.equals(SimpleRESTRequestType.DRAW_INFO_SPIEL_77) && selectionArgs != null) {
                response = handleChangeResultDate(selectionArgs, type);
            } else if (type.equals(SimpleRESTRequestType.DRAW_INFO_SUPER_6) && selectionArgs != null) {
                response = handleChangeResultDate(selectionArgs, type);
            } else if(type.equals(SimpleRESTRequestType.NAVIGATION_MENU)) {
                RequestManager requestManager = RequestManager.getInstance();
                response = requestManager.fetchNavigationMenu(getContext());
                // Runs after the menu fetch and casts the shared client to AbstractHttpClient, so
                // a client of any other type would throw ClassCastException here.
                RequestManager.setUpRetryConnection((AbstractHttpClient) requestManager.getClient());
            } else if(type.equals(SimpleRESTRequestType.VERSION_CHECK)) {
                // VERSION_CHECK and VOUCHER both use executeVersionCheckRequest and differ only in
                // the URL string resource, because both enum paths are empty.
                response = RequestManager.getInstance().executeVersionCheckRequest(getContext().getResources().getString(R.string.version_check_url));
            } else if(type.equals(SimpleRESTRequestType.VOUCHER)) {
                response = RequestManager.getInstance().executeVersionCheckRequest(getContext().getResources().getString(R.string.voucher_url));
            } else {
                response = RequestManager.getInstance().executeRequest(type);
            }
            // For cacheable types (NAVIGATION_MENU and the five price models), a null network
            // response is replaced by the cached file, and a non-null one overwrites that file.
            response = handleCache(type, response);
        }
        final long id = 1;
        String xmlResponse = "";
        String jsonResponse = "";
        String cookieResponse = "";
        String badgeResponse = "";
        String channelsResponse = "";
        // Only the column matching the type's response type receives the response; the others stay
        // empty strings. The response can be null after a failed badge or dated request or a cache
        // miss, and the column then holds null.
        if(type.getResponseType() == ResponseType.XML) {
            xmlResponse = response;
        }
        if(type.getResponseType() == ResponseType.JSON) {
            jsonResponse = response;
        }
        if(type.getResponseType() == ResponseType.COOKIE) {
            cookieResponse = response;
            AppLog.d(TAG, "response is cookie: "+response);
        }
        if(type.getResponseType() == ResponseType.BADGE) {
            badgeResponse = response;
            AppLog.d(TAG, "badge value: "+response);
        }
        if(type.getResponseType() == ResponseType.CHANNELS) {
            channelsResponse = response;
            AppLog.d(TAG, "channels value: "+response);
        }
        MatrixCursor mCursor = new MatrixCursor(SimpleREST.TABLE_COLUMNS);
        // Values must be added in the same order as SimpleREST.TABLE_COLUMNS (_ID, XML, JSON,
        // cookie, badge, channels), because RowBuilder fills columns by position.
        MatrixCursor.RowBuilder rb = mCursor.newRow();
        rb.add(id);
        rb.add(xmlResponse);
        rb.add(jsonResponse);
        rb.add(cookieResponse);
        rb.add(badgeResponse);
        rb.add(channelsResponse);
        return mCursor;
    }

    @Override
    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported operation for "+tableName);
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Appends the session as a path parameter, so with session "abc" the URL becomes the base URL,
     * then "webshop/basket/basketitemscount.htm;jsessionid=abc".
     */
    private String buildBadgeUrl(SimpleRESTRequestType type, String sessionid) {
        String url = type.getURL();
        url += ";jsessionid="+sessionid;
        return url;
    }

    private String handleBadgeRequest(String[] selectionArgs, SimpleRESTRequestType type) {
        AppLog.d(TAG, "requesting badge");
        String response = null;
        // selectionArgs must be non-null, with the session id at index 0; an empty array is
        // rejected with IllegalArgumentException.
        if(selectionArgs.length < 1) {
            AppLog.e(TAG, "jsessionid not set");
            throw new IllegalArgumentException("jsessionid must be filled!");
        } else {
            AppLog.e(TAG, "executing basket badge fetch");
            String badgeUrl = buildBadgeUrl(type, selectionArgs[0]);
            try {
                response = RequestManager.getInstance().fetchBasketBadge(badgeUrl);
            } catch(IOException|RuntimeException e) {
                L.e("Fetching badge caused error: " + Log.getStackTraceString(e));
                response = null;
            }
            AppLog.e(TAG, "basket badge response: "+response);
        }
        return response;
    }

    private String handleCache(SimpleRESTRequestType type, String response) {
        if (type.isCache()) {
            if (response == null) {
                response = readFromCache(type);
            } else {
                saveToCache(type, response);
            }
        }

        return response;
    }

    private String handleChangeResultDate(String[] selectionArgs, SimpleRESTRequestType type) {
        String response = null;
        try {
            // An IOException is dropped here, so the method returns null and the caller's cursor
            // carries null in the response column.
            response = RequestManager.getInstance().executeResultForDate(type, selectionArgs);
        } catch (IOException e) {
        }
        return response;
    }

    private String handleLoginRequest(String[] selectionArgs, SimpleRESTRequestType type) {
        AppLog.d(TAG, "request login: "+type);
        String response = null;
        // Expects the login name at index 0 and the password at index 1; any further arguments are
        // ignored.
        if(selectionArgs.length < 2) {
            AppLog.e(TAG, "login and password not set");
            throw new IllegalArgumentException("Login and password must be filled!");
        } else {
            try {
                AppLog.e(TAG, "executing login");
                response = RequestManager.getInstance().executeLogin(new String[]{selectionArgs[0], selectionArgs[1]});
                AppLog.e(TAG, "login response: "+response);
            } catch (IOException e) {
                AppLog.d(TAG, "Log in error:", e);
                // On network failure the response becomes the literal class name "IOException",
                // which a caller can tell apart from a server reply.
                response = IOException.class.getSimpleName();
            }
        }
        return response;
    }

    private boolean isBasketBadgeRequest(SimpleRESTRequestType type) {
        return type.equals(SimpleRESTRequestType.BADGE);
    }

    private boolean isLoginRequestType(SimpleRESTRequestType type) {
        return type.equals(SimpleRESTRequestType.LOGIN);
    }

    private String readFromCache(SimpleRESTRequestType type) {
        // The cache file name comes from the request path through Storage.stripPath, and
        // saveToCache derives it the same way, so reads and writes for one type use the same file.
        String path = Storage.stripPath(type.getPath());
        Storage storage = Storage.createInstance();
        return storage.readDataFileToString(path);
    }

    private void saveToCache(SimpleRESTRequestType type, String response) {
        String path = Storage.stripPath(type.getPath());
        Storage storage = Storage.createInstance();
        storage.saveStringDataToFile(path, response);
    }
}
