package org.melmevik.oneconfig.api.event.v1.events

/** Posted around each game tick. */
sealed class TickEvent {
    /** Posted at the end of each game tick. */
    object End : TickEvent()
}
