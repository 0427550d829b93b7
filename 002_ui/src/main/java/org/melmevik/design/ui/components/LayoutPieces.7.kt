/*
 * Places caller-supplied composable slots in a column that fills its space, using the theme's
 * spacing for the toolbar's gutters and gaps. A slot passed as null is not composed at all, so a
 * page without a toolbar or side panel leaves no empty space for it.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

// Lays out an optional toolbar row above a body that holds the content area and,
// optionally, a side panel divided from it.
@ExperimentalDesignUiApi
@Composable
fun PageScaffold(
    modifier: Modifier = Modifier,
    toolbar: (@Composable RowScope.() -> Unit)? = null,
    sidePanel: (@Composable () -> Unit)? = null,
    sidePanelWidth: Dp = 320.dp,
    content: @Composable () -> Unit,
) {
    val spacing = PolyTheme.current.spacing
    // fillMaxSize comes after the caller's modifier, so any padding or size limits the caller sets
    // apply first.
    Column(modifier.fillMaxSize()) {
        if (toolbar != null) {
            // The toolbar is at least the large control height, centers its items vertically and
            // keeps a gap of spacing.m between them.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = ControlSize.Large.height)
                    .padding(horizontal = spacing.pageGutter, vertical = spacing.m),
                horizontalArrangement = Arrangement.spacedBy(spacing.m),
                verticalAlignment = Alignment.CenterVertically,
                content = toolbar,
            )
        }
        // weight(1f) gives this row all the height the toolbar leaves, or the whole column when
        // there is no toolbar.
        Row(Modifier.fillMaxWidth().weight(1f)) {
            // The content takes the width left by the fixed panel: 1000dp with the default 320dp
            // panel leaves 680dp, minus the divider.
            Box(Modifier.weight(1f).fillMaxHeight()) { content() }
            if (sidePanel != null) {
                // The divider is composed only with a panel, so content alone has no trailing
                // separator.
                Divider(vertical = true)
                Box(Modifier.width(sidePanelWidth).fillMaxHeight()) { sidePanel() }
            }
        }
    }
}
