/*
 * Runs a background job with no inputs, progress or result, using the parallel thread pool on
 * newer platform levels.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class Task extends AsyncTask<Void, Void, Void>
{
    @SuppressLint("NewApi")
    public void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // Passing an empty array calls the inherited varargs execute rather than this
            // no-argument method, so it does not call itself.
            execute(new Void[]{});
        }
    }

    @Override
    protected abstract Void doInBackground(final Void ... params);
}
