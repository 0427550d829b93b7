package org.melmevik.oneconfig.api.ui.v1

/**
 * A button drawn on the HUD editor's launcher overlay.
 */
@ExperimentalOneConfigUiApi
class HudEditorLauncherButton(
    /** The edge of the launcher row the button is placed on. */
    val slot: HudEditorLauncherSlot,
    /** The icon drawn on the button. */
    val icon: String,
    /** The label shown for the button. */
    val label: String,
    /** Called when the button is clicked. */
    val onClick: () -> Unit,
)
