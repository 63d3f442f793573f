/*
 * Holds a presenter's link to its view in a WeakReference that attachView replaces and detachView
 * clears. getView therefore gives null after detach or once the view has been collected, and
 * isViewAttached is only that null check.
 */
package base;

import java.lang.ref.WeakReference;

/**
 * Base of the MVP presenters. The screen attaches itself when it is created and detaches when it
 * is destroyed; work that finishes later checks isViewAttached before it touches getView().
 */
public abstract class BasePresenter<V> {

    /**
     * Held weakly, so a request still running cannot keep a closed screen alive.
     */
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Null once the view is detached.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
