package com.selsavik.androidstdlib.core;

import android.app.Application;

/**
 * Application base of the library; KwNetworkApp extends it and hands itself on as the Context of
 * its image caches.
 */
public abstract class KwApplication extends Application {
}
