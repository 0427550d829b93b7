/*
 * Gives public UI code the option width and page search query by reading internal composition
 * locals and shell helpers. Each method is @Composable, so it can only be called during
 * composition. The OrNull variants read separate nullable sources, not the plain ones.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidth
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidthOrNull
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery as shellPageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQueryOrNull as shellPageSearchQueryOrNull

internal class OneConfigUIShellBridgeImpl : OneConfigUIShellBridge {
    @Composable
    override fun optionWidth(): Dp = LocalOptionWidth.current

    @Composable
    override fun pageSearchQuery(): String = shellPageSearchQuery()

    @Composable
    override fun optionWidthOrNull(): Dp? = LocalOptionWidthOrNull.current

    @Composable
    override fun pageSearchQueryOrNull(): String? = shellPageSearchQueryOrNull()
}
