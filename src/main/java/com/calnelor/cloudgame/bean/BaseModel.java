package com.calnelor.cloudgame.bean;

/**
 * A server answer: code 0 is success, msg tells why not.
 */
public class BaseModel extends BaseBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
