package org.melmevik.oneconfig.api.ui.v1.page

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Where the menu button (or any other external launch point) takes the
 * player.
 */
@ExperimentalOneConfigUiApi
sealed interface OneConfigDestination {
    /** A page registered via [OneConfigPages.register]. */
    data class Page(val id: String) : OneConfigDestination

    /** An external mod's existing config ([ModConfigTarget]). */
    data class ModConfig(val target: ModConfigTarget) : OneConfigDestination

    /** An ad-hoc page that is not registered with [OneConfigPages]. */
    data class Custom(val page: OneConfigPage) : OneConfigDestination
}
