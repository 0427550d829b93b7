package org.melmevik.oneconfig.api.event.v1.events

/** Posted each time the game has (re)loaded its resources. */
object ResourceFinishedLoading
