package org.melmevik.oneconfig.api.ui.v1.keybind

/**
 * How a key drives an on/off state (see [KeyPressState]): on while held, flipped on each press,
 * or flipped on a quick tap and only held while pressed longer.
 */
public enum class KeyPressMode {
    Held,
    Toggle,
    QuickPress,
}
