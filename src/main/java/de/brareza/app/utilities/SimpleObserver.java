/*
 * Gives empty bodies to all three rx Observer callbacks, so an error reaching onError is dropped
 * unless a subclass overrides it.
 */
package de.brareza.app.utilities;

import rx.Observer;

/**
 * An Observer that does nothing; subclasses override the callbacks they need.
 */
public abstract class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
