/*
 * Defines the HUD tour's steps, whose declaration order is the tour order behind isFirst, isLast
 * and offset. Each step's id builds its title and body string keys; each also has a focus target,
 * a category defaulting to StudioCategory.Settings, and flags for interactivity and a controller
 * body.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.compose.host.controller.Controllers

enum class HudTourStep(
    val id: String,
    val focus: HudTourFocus,
    val interactive: Boolean = false,
    val category: StudioCategory = StudioCategory.Settings,
    val controllerBody: Boolean = false,
) {
    Welcome("welcome", HudTourFocus.None),
    Adding("adding", HudTourFocus.Library, controllerBody = true),
    Dragging("dragging", HudTourFocus.Hud, controllerBody = true),
    Merging("merging", HudTourFocus.None, interactive = true, controllerBody = true),
    Anchoring("anchoring", HudTourFocus.AnchorMenu, controllerBody = true),
    Settings("settings", HudTourFocus.Panel, controllerBody = true),
    Style("style", HudTourFocus.Panel, category = StudioCategory.Style),
    Fonts("fonts", HudTourFocus.Panel, category = StudioCategory.Style),
    Layout("layout", HudTourFocus.Panel, category = StudioCategory.Layout),
    Done("done", HudTourFocus.None, controllerBody = true);

    val title: String get() = tourString("$id.title")
    /**
     * With Controllers.isActive() true, Adding reads "adding.body_controller", while Style always
     * reads "style.body" because its controllerBody is false.
     */
    val body: String get() = tourString(
        if (controllerBody && Controllers.isActive()) "$id.body_controller" else "$id.body",
    )

    val isFirst: Boolean get() = ordinal == 0
    val isLast: Boolean get() = ordinal == entries.lastIndex

    /**
     * Out-of-range results give null, so Welcome.offset(-1) and Done.offset(1) both return null.
     */
    fun offset(delta: Int): HudTourStep? = entries.getOrNull(ordinal + delta)
}
