package com.calnelor.cloudgame.gameplay;

/**
 * The on-screen controllers' editing state.
 */
public final class GameplayState {
    /** Key views are being edited: touches move them and taps open their dialog. */
    public static boolean editMode;
    /** A key view is being dragged. */
    public static boolean moving;

    private GameplayState() {
    }
}
