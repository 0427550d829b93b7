package org.melmevik.oneconfig.api.hud.v1

/**
 * A group template: a named set of HUD classes that are added together as one group, with actions that can be run on
 * such a group (see [HudGroups.runPresetAction]).
 */
class HudPreset(
    val id: String,
    val name: String,
    val icon: String?,
    /** The id of the config (mod) the preset's library entry belongs to, if any. */
    val libraryConfigId: String?,
    val members: List<Class<out Hud>>,
    val actions: List<Action> = emptyList(),
) {
    /** An action on a group made from the preset: [run] gets the group's members. */
    class Action(val name: String, val description: String?, val run: (List<Hud>) -> Unit)
}
