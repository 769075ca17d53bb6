/*
 * Follows the AsyncTaskLoader start, stop and reset cycle for a single cursor that it owns. The
 * cursor arrives through deliverResult and is closed when it is replaced, canceled or reset.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A cursor loader for queries that subclasses run themselves in loadInBackground, with no content
 * URI to watch. The loader keeps the delivered cursor and closes it when it is replaced or reset.
 * A kept cursor that the receiver has closed is not delivered again: the next start loads afresh.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    @Override
    public void deliverResult(Cursor data) {
        // A result that arrives after reset is not wanted, so it is closed at once.
        if (isReset()) {
            closeCursor(data);
            return;
        }
        Cursor old = cursor;
        cursor = data;
        // While the loader is stopped the cursor is kept but not passed on; onStartLoading
        // delivers it later.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The identity check keeps a redelivered cursor, as onStartLoading does, from being closed
        // right after delivery.
        if (old != data) {
            closeCursor(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null && !cursor.isClosed()) {
            deliverResult(cursor);
        }
        // takeContentChanged covers onContentChanged calls made while the loader was stopped.
        if (takeContentChanged() || cursor == null || cursor.isClosed()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        // A canceled result was never delivered, so only the loader can close it.
        closeCursor(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The pending load is canceled before the kept cursor is closed.
        onStopLoading();
        closeCursor(cursor);
        cursor = null;
    }

    private static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }
}
