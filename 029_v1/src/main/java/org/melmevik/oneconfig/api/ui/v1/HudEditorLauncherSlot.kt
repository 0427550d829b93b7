package org.melmevik.oneconfig.api.ui.v1

/**
 * The launcher-row edge a [HudEditorLauncherButton] is placed on.
 *
 * **Stability: [ExperimentalOneConfigUiApi].**
 */
@ExperimentalOneConfigUiApi
enum class HudEditorLauncherSlot {
    /** The start edge. */
    Start,

    /** The end edge. */
    End,
}
