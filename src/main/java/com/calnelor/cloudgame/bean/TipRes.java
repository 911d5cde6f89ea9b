package com.calnelor.cloudgame.bean;

/**
 * A notice from the server, shown once at session start.
 */
public class TipRes {
    public int id;
    public String title;
    public String content;

    public int getId() {
        return id;
    }
}
