/*
 * Wraps one page of controller rows; getListData returns data as it stands, whatever the refresh
 * flag says.
 */
package com.calnelor.cloudgame.http.model;

import com.calnelor.cloudgame.http.bean.MyControllerBean;
import java.util.List;

/**
 * A page of controllers.
 */
public class MyControllerListModel extends BaseListModel {
    public List<MyControllerBean> data;

    @Override
    public List getListData(boolean refresh) {
        return data;
    }
}
