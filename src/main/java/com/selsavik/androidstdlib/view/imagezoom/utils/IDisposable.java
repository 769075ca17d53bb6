package com.selsavik.androidstdlib.view.imagezoom.utils;

/**
 * Lets an owner release what an object holds without knowing its concrete type.
 */
public interface IDisposable {
    /**
     * Dispose any externally referenced resources.
     */
    public void dispose();
}
