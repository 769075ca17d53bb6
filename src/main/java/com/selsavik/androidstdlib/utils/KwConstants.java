package com.selsavik.androidstdlib.utils;

/**
 * Constants shared by the library's utils; HtmlUtils implements it.
 */
public interface KwConstants {
}
