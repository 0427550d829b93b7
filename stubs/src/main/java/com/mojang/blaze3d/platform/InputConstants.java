// Stand-in for the game's input constants (provided by the host in real life): GLFW key codes and modifier
// bits, and the conversion of the stand-in window's AWT key codes to them.
package com.mojang.blaze3d.platform;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_UNKNOWN = -1;
    public static final int KEY_T = 84;
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_ALT = 4;
    public static final int MOD_SUPER = 8;

    /** The key of no input ("key.keyboard.unknown"). */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(KEY_UNKNOWN);

    private InputConstants() {
    }

    /** The key named [name] ("key.keyboard.t", "key.mouse.left"), or {@link #UNKNOWN}. */
    public static Key getKey(String name) {
        Key known = Key.NAMED.get(name);
        if (known != null) return known;
        for (Type type : Type.values()) {
            String prefix = type.prefix + ".";
            if (!name.startsWith(prefix)) continue;
            String rest = name.substring(prefix.length());
            for (int code = -1; code < 349; code++) {
                if (type.nameOf(code).equals(rest)) return type.getOrCreate(code);
            }
        }
        // A name that matches no key gives UNKNOWN in this stub, unlike the game's getKey, which
        // throws an IllegalArgumentException.
        return UNKNOWN;
    }

    /** The kinds of input a key mapping can be bound to. */
    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + nameOf(v), this, v));
        }

        private String nameOf(int value) {
            if (this == MOUSE) {
                return switch (value) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(value + 1);
                };
            }
            if (value >= 65 && value <= 90 || value >= 48 && value <= 57) return String.valueOf((char) value).toLowerCase(Locale.ROOT);
            if (value >= 290 && value <= 314) return "f" + (value - 289);
            if (value >= 320 && value <= 329) return "keypad." + (value - 320);
            return switch (value) {
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case KEY_ESCAPE -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 266 -> "page.up";
                case 267 -> "page.down";
                case 268 -> "home";
                case 269 -> "end";
                case 162 -> "world.2";
                case 280 -> "caps.lock";
                case 281 -> "scroll.lock";
                case 282 -> "num.lock";
                case 283 -> "print.screen";
                case 284 -> "pause";
                case 330 -> "keypad.decimal";
                case 331 -> "keypad.divide";
                case 332 -> "keypad.multiply";
                case 333 -> "keypad.subtract";
                case 334 -> "keypad.add";
                case 335 -> "keypad.enter";
                case 348 -> "menu";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 343 -> "left.win";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                case 347 -> "right.win";
                default -> "unknown";
            };
        }
    }

    /** One key or mouse button, by kind and GLFW code. */
    public static final class Key {
        private static final Map<String, Key> NAMED = new HashMap<>();

        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            synchronized (NAMED) {
                NAMED.putIfAbsent(name, this);
            }
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key as the controls show it: "T", "Space", "Left Click". */
        public Component getDisplayName() {
            String shown = name.substring(name.lastIndexOf('.') + 1);
            if (type == Type.MOUSE && value <= 2) shown = shown + " click";
            else if (name.endsWith(".shift") || name.endsWith(".control") || name.endsWith(".alt") || name.endsWith(".win")) shown = name.substring(type.prefix.length() + 1).replace('.', ' ');
            // The label is literal text cut from the key's name, key.keyboard.left.shift giving
            // "Left shift", where the game's key shows a translated or keyboard-layout name.
            return Component.literal(shown.length() == 1 ? shown.toUpperCase(Locale.ROOT) : Character.toUpperCase(shown.charAt(0)) + shown.substring(1));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The GLFW key code of an AWT key event: as {@link #fromAwt(int)}, with the right-hand modifier keys told apart. */
    public static int fromAwt(KeyEvent event) {
        // The game's class has no AWT conversions, since it reads input through GLFW; this method
        // and the AWT methods below exist only in this stub.
        int code = fromAwt(event.getKeyCode());
        if (event.getKeyLocation() != KeyEvent.KEY_LOCATION_RIGHT) return code;
        return switch (code) {
            case 340 -> 344;
            case 341 -> 345;
            case 342 -> 346;
            case 343 -> 347;
            default -> code;
        };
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
