/*
 * Carries the server's answer about which controller a game has bound: its id, its type and a bind
 * flag.
 */
package com.calnelor.cloudgame.http.model;

import com.calnelor.cloudgame.bean.BaseModel;

/**
 * The controller bound to a game.
 */
public class BindKeyModel extends BaseModel {
    public BindKeyData data;

    public static class BindKeyData {
        public int keyboardId;
        public int keyboardType;
        public boolean is_bind_keyboard;
    }
}
