package com.calnelor.cloudgame.mvp;

import android.os.Bundle;
import app.kad.sdk.BasePresenter;
import com.calnelor.cloudgame.BaseActivity;

/**
 * A screen with a presenter: the presenter is made and attached on create, detached on destroy.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter> extends BaseActivity {
    private P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
