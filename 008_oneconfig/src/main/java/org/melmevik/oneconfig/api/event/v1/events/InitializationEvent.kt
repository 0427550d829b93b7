package org.melmevik.oneconfig.api.event.v1.events

/** Posted once, when OneConfig has started. */
object InitializationEvent
