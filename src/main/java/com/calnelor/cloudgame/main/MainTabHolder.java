/*
 * A view holder for BaseBean items whose bindData does nothing and which hands null to its base
 * holder's constructor.
 */
package com.calnelor.cloudgame.main;

import com.calnelor.cloudgame.bean.BaseBean;
import com.calnelor.cloudgame.refresh.BaseViewHolder;

public class MainTabHolder extends BaseViewHolder<BaseBean> {
    @Override
    public void bindData(BaseBean bean) {

    }

    protected MainTabHolder() {
        super(null);
    }
}
