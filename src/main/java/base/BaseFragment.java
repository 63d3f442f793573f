/*
 * Gives a lazy-loading fragment one presenter for its whole life. onCreate asks the subclass for
 * the presenter and attaches the fragment as its view, and onDestroy detaches it. Subclasses reach
 * the presenter through the public presenter field.
 */
package base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.fragment.BaseLazyFragment;

/**
 * Lazy-loading fragment with a presenter: the presenter is created and attached to this fragment
 * in onCreate, before any view is built, and detached in onDestroy.
 */
public abstract class BaseFragment<P extends BasePresenter> extends BaseLazyFragment {

    public P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter may return null. Then nothing is attached and presenter stays null.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Detached before super.onDestroy, so no view calls reach a destroyed fragment.
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Called once in each onCreate, right after super.onCreate.
     */
    public abstract P createPresenter();
}
