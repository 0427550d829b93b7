package org.melmevik.oneconfig.internal.ui.api

import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModCardIcons
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.compat.ConfigEntrypoints

/** The [ConfigData] of a registered config tree; its id is the tree's id (the config's file name). */
class TreeConfigData(val tree: Tree, override val source: ConfigSource) : ConfigData {
    override val id: String = tree.id

    /** The tree's title, else its id without `.json`. */
    override val title: Any get() = tree.title ?: id.removeSuffix(".json")

    override val description: String? get() = tree.description

    /** The config's icon (its tree's `icon` metadata), as the registered [ModCardIcons] providers resolve it. */
    override val icon: String? get() = ModCardIcons.resolve(id, tree.getMetadata<Any?>("icon") as? String)

    override val category: Config.Category
        get() = tree.getMetadata<Any?>("category") as? Config.Category ?: Config.Category.OTHER

    /** The toggle registered for [id], else the one of the mod whose config entrypoint registered this tree. */
    override val toggle: ModToggle?
        get() = super.toggle ?: ConfigEntrypoints.providerModIds()
            .firstOrNull { mod -> ConfigEntrypoints.ownedTrees(mod).any { it.id == id } }?.let(ModToggles::toggleFor)
}
