package org.melmevik.oneconfig.internal.ui.sound

/**
 * Enumeration of high-level UI interaction events that can emit sound.
 *
 * Each value represents a distinct category of user action and is consumed by [UiSoundService].
 */
enum class UiSoundEvent {
    /** A panel, popup, or widget is opened. */
    OPEN,
    /** A panel, popup, or widget is closed. */
    CLOSE,
    /** A button or list item is pressed. */
    CLICK,
    /** A slider value changes by one step. */
    SLIDER_TICK,
    /** A HUD element is selected. */
    HUD_SELECT,
    /** A HUD drag begins. */
    HUD_DRAG_START,
    /** A HUD drag ends. */
    HUD_DRAG_END,
    /** A HUD resize begins. */
    HUD_RESIZE_START,
    /** A HUD resize ends. */
    HUD_RESIZE_END,
}
