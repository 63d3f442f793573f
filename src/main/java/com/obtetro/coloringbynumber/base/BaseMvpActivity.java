/*
 * Base activity that gets its presenter from the subclass, attaches itself as the presenter's view
 * at creation, and detaches it on destroy.
 */
package com.obtetro.coloringbynumber.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obtetro.coloringbynumber.activity.BaseActivity;

import base.BasePresenter;
import base.BaseView;

public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity implements BaseView {

    public T presenter;

    private void attachPresenter() {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the presenter is already set and attached while
        // BaseActivity.onCreate executes.
        attachPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // createPresenter may return null, so a null presenter is simply skipped.
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public abstract T createPresenter();
}
