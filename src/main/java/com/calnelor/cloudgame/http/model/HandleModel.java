package com.calnelor.cloudgame.http.model;

import com.calnelor.cloudgame.bean.BaseBean;
import com.calnelor.cloudgame.bean.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A gamepad layout from the server.
 */
public class HandleModel extends BaseModel {
    public HandleBean data;

    /** A gamepad layout: its id, name and pieces. */
    public static class HandleBean extends BaseBean {
        public int id;
        public String name;
        public HandleListBean handleListBean = new HandleListBean();
    }

    public static class HandleListBean {
        public List<DirectionBean> directionList = new ArrayList<>();
        public List<RockerBean> rockerList = new ArrayList<>();
        public List<KeyBean> keyList = new ArrayList<>();
        public List<HalfScreenRockerBean> halfScreenRockerList = new ArrayList<>();
    }

    /** A piece of a layout: its position and size in dp, x and y its position as a share of the screen. */
    public static class HandleBaseBean {
        public int showX;
        public int showY;
        public float x;
        public float y;
        public int width = 60;
        public int height = 60;
    }

    /** A button: text, text size ("13.0f"), the gamepad buttons it presses, press type (0 instant, 1 lock, 2 release). */
    public static class KeyBean extends HandleBaseBean {
        public String text;
        public String textSize;
        public String[] propertyArray = new String[0];
        public int typePress;
    }

    /** A direction pad. */
    public static class DirectionBean extends HandleBaseBean {
    }

    /** A stick: 13107 the left one, 17476 the right one. */
    public static class RockerBean extends HandleBaseBean {
        public int stick = 13107;
    }

    /** A stick that follows the finger over half of the screen. */
    public static class HalfScreenRockerBean extends RockerBean {
    }
}
