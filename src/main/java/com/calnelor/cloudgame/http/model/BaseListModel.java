package com.calnelor.cloudgame.http.model;

import com.calnelor.cloudgame.bean.BaseModel;
import java.util.List;

/**
 * A page of a list from the server.
 */
public abstract class BaseListModel extends BaseModel {
    /** The rows of this page. */
    public abstract List getListData(boolean refresh);
}
