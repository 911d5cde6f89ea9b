package com.calnelor.cloudgame.http.bean;

import com.calnelor.cloudgame.bean.BaseBean;

/**
 * A controller in the controller library.
 */
public class MyControllerBean extends BaseBean {
    public int controllerID;
    /** 0 keyboard, 1 gamepad. */
    public int controllerType;
    public String controllerName;
    public int file_uid;
    public boolean isSelected;
    public boolean isCollection;
    public boolean isLike;
    public int thumbUpNum;
    /** 1 while an upload is under review. */
    public int verifyStatus;
}
