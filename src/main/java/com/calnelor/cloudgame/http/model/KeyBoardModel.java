package com.calnelor.cloudgame.http.model;

import com.calnelor.cloudgame.bean.BaseBean;
import com.calnelor.cloudgame.bean.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout from the server.
 */
public class KeyBoardModel extends BaseModel {
    public KeyBoardListBean data;

    /** A keyboard layout: its id, name and keys. */
    public static class KeyBoardListBean extends BaseBean {
        public int id;
        public String name;
        public List<KeyBoardBaseBean> keyList = new ArrayList<>();
    }

    /** One key: text, position and size in dp, scan codes, press type (0 instant, 1 lock, 2 release). */
    public static class KeyBoardBaseBean extends HandleModel.KeyBean {
        public List<Integer> scanCodes = new ArrayList<>();
    }

    /** Text typed on the PC keyboard. */
    public static class KeyBoardTextBean {
        public String text;
    }
}
