/*
 * Lists the palette pages, title display modes, the actions a palette item can trigger, and the
 * left or right support sides.
 */
package com.valravan.newcolorus.info;

public class PaletteInfo {

    public enum PalettePage {
        HISTORY,
        BASIC,
        PATTERN
    }

    public enum PaletteDisplayType {
        NONE,
        TITLE
    }

    public enum PaletteAction {
        NONE,
        OPEN,
        PURCHASE,
        PURCHASED,
        MAGIC_WAND
    }

    public enum PaletteSupportType {
        LEFT,
        RIGHT
    }
}
