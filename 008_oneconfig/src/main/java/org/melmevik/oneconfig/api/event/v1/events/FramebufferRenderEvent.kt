package org.melmevik.oneconfig.api.event.v1.events

/** Posted around each rendered frame. */
sealed class FramebufferRenderEvent {
    /** Posted once a frame has been rendered. */
    object End : FramebufferRenderEvent()
}
