package org.melmevik.oneconfig.api.event.v1.events

/** Posted before the game opens [screen] (null: back to the game); a handler setting [cancelled] keeps it closed. */
class ScreenOpenEvent(val screen: Any?) {
    var cancelled: Boolean = false
}
