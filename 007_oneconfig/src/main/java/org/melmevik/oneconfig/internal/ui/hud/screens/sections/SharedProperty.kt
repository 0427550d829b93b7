package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.hud.screens.comparable
import org.melmevik.oneconfig.internal.ui.hud.screens.sameValue

/**
 * One option, identified by [id], backed by the matching [Property] of every selected HUD.
 * [proxy] stands in for all of [props] at once.
 */
class SharedProperty(
    val id: String,
    val props: List<Property<*>>,
) {
    fun proxy(onWrite: () -> Unit = {}): Property<Any?> = SharedProperties.proxy(this, onWrite)

    /** Mixed unless every one of [props] agrees. */
    fun resolve(): SharedValue<Any?> {
        val values = props.map(::comparable)
        // props must be non-empty: first() throws on an empty list, unlike resolveShared, which
        // reports Mixed.
        val first = values.first()
        // The check includes first itself, so a single property always resolves to Single.
        return if (values.all { first.sameValue(it) }) SharedValue.Single(first) else SharedValue.Mixed
    }
}
