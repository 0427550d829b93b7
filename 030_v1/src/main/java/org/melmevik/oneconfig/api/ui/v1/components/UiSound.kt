/*
 * Nine sound cues for UI actions, including HUD select and start/end pairs for dragging and
 * resizing; deprecated in favour of design-ui's UiSound.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.UiSound. This will be removed in a later release.",
    replaceWith = ReplaceWith("UiSound", "org.melmevik.design.ui.components.UiSound"),
)
@ExperimentalOneConfigUiApi
enum class UiSound {
    Click,
    Open,
    Close,
    SliderTick,
    HudSelect,
    HudDragStart,
    HudDragEnd,
    HudResizeStart,
    HudResizeEnd,
}
