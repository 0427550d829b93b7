// Stand-in for the game's input constants (provided by the host in real life): GLFW key codes and modifier
// bits, and the conversion of the stand-in window's AWT key codes to them.
package com.mojang.blaze3d.platform;

import java.awt.event.KeyEvent;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_UNKNOWN = -1;
    public static final int KEY_T = 84;
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_ALT = 4;
    public static final int MOD_SUPER = 8;

    private InputConstants() {
    }

    /** The GLFW key code of an AWT key code, or {@link #KEY_UNKNOWN}. */
    public static int fromAwt(int awtKeyCode) {
        if (awtKeyCode >= KeyEvent.VK_A && awtKeyCode <= KeyEvent.VK_Z) return awtKeyCode;
        if (awtKeyCode >= KeyEvent.VK_0 && awtKeyCode <= KeyEvent.VK_9) return awtKeyCode;
        if (awtKeyCode >= KeyEvent.VK_F1 && awtKeyCode <= KeyEvent.VK_F12) return 290 + awtKeyCode - KeyEvent.VK_F1;
        return switch (awtKeyCode) {
            case KeyEvent.VK_SPACE -> 32;
            case KeyEvent.VK_QUOTE -> 39;
            case KeyEvent.VK_COMMA -> 44;
            case KeyEvent.VK_MINUS -> 45;
            case KeyEvent.VK_PERIOD -> 46;
            case KeyEvent.VK_SLASH -> 47;
            case KeyEvent.VK_SEMICOLON -> 59;
            case KeyEvent.VK_EQUALS -> 61;
            case KeyEvent.VK_OPEN_BRACKET -> 91;
            case KeyEvent.VK_BACK_SLASH -> 92;
            case KeyEvent.VK_CLOSE_BRACKET -> 93;
            case KeyEvent.VK_BACK_QUOTE -> 96;
            case KeyEvent.VK_ESCAPE -> KEY_ESCAPE;
            case KeyEvent.VK_ENTER -> 257;
            case KeyEvent.VK_TAB -> 258;
            case KeyEvent.VK_BACK_SPACE -> 259;
            case KeyEvent.VK_INSERT -> 260;
            case KeyEvent.VK_DELETE -> 261;
            case KeyEvent.VK_RIGHT -> 262;
            case KeyEvent.VK_LEFT -> 263;
            case KeyEvent.VK_DOWN -> 264;
            case KeyEvent.VK_UP -> 265;
            case KeyEvent.VK_PAGE_UP -> 266;
            case KeyEvent.VK_PAGE_DOWN -> 267;
            case KeyEvent.VK_HOME -> 268;
            case KeyEvent.VK_END -> 269;
            case KeyEvent.VK_SHIFT -> 340;
            case KeyEvent.VK_CONTROL -> 341;
            case KeyEvent.VK_ALT -> 342;
            case KeyEvent.VK_META -> 343;
            default -> KEY_UNKNOWN;
        };
    }

    /** The GLFW number of an AWT mouse event's button (0 left, 1 right, 2 middle). */
    public static int mouseButtonFromAwt(java.awt.event.MouseEvent event) {
        return switch (event.getButton()) {
            case java.awt.event.MouseEvent.BUTTON1 -> 0;
            case java.awt.event.MouseEvent.BUTTON3 -> 1;
            case java.awt.event.MouseEvent.BUTTON2 -> 2;
            default -> event.getButton() - 1;
        };
    }

    /** The GLFW modifier bits of an AWT input event's modifiers. */
    public static int modifiersFromAwt(java.awt.event.InputEvent event) {
        int mods = 0;
        if (event.isShiftDown()) mods |= MOD_SHIFT;
        if (event.isControlDown()) mods |= MOD_CONTROL;
        if (event.isAltDown()) mods |= MOD_ALT;
        if (event.isMetaDown() && !(event instanceof java.awt.event.MouseEvent)) mods |= MOD_SUPER;
        return mods;
    }
}
