/*
 * Building blocks for the HUD settings screens: search-filtered, foldable cards and the grid, rows
 * and animated folds placed inside them. CardSection hides itself when the query matches neither
 * its title nor its labels. It keeps its own fold state and wraps its content in an Accordion. It
 * also measures its width and passes the leftover first-column width to its content. GridRow takes
 * that width as col1, so rows in one card line up with the fixed second and third columns.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.Tooltip
import org.melmevik.oneconfig.internal.ui.components.IconButton
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.blockInteraction
import org.melmevik.oneconfig.internal.ui.components.settings.SwitchControl
import org.melmevik.oneconfig.internal.ui.screens.Accordion
import org.melmevik.oneconfig.internal.ui.screens.displayAlpha
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Horizontal gap between grid columns, also counted when sizing the first column and a wide cell.
 */
internal val GridGap = 12.dp

/**
 * Fixed widths of the second and third grid columns; CardSection subtracts both from the card
 * width.
 */
internal val GridCol2 = 112.dp
internal val GridCol3 = 96.dp

/**
 * Vertical spacing between rows in a card and above unfolded content in RowWithFold.
 */
private val CardRowGap = 12.dp

// True when the query is empty or matches any of the labels.
internal fun hudSearchMatches(query: String, vararg labels: String): Boolean {
    // With no labels and a non-empty query, any() finds nothing, so the result is false.
    return query.isEmpty() || labels.any { it.searchMatches(query) }
}

// A searchable, optionally foldable card; its content gets the width of the first grid column.
@Composable
internal fun CardSection(
    title: String,
    query: String,
    vararg labels: String,
    checked: Boolean? = null,
    onCheckedChange: (Boolean) -> Unit = {},
    onReset: (() -> Unit)? = null,
    canReset: Boolean = true,
    collapsedByDefault: Boolean? = null,
    content: @Composable (slider: Dp) -> Unit,
) {
    // The title is matched along with the labels; returning early draws nothing, so a card that
    // misses the search disappears entirely.
    if (!hudSearchMatches(query, title, *labels)) return
    // Cards with neither a switch nor a default fold state cannot fold: they are always open and
    // get no fold callback.
    val collapsible = checked != null || collapsedByDefault != null
    // Starts open when the switch is on, or unless the card is collapsed by default.
    val selfFolded = remember { mutableStateOf(checked ?: (collapsedByDefault != true)) }
    // A non-empty query forces the card open without touching selfFolded, so the stored fold comes
    // back once the query is cleared. Example: checked null and collapsedByDefault true give
    // selfFolded false, so the card shows closed until searched or opened.
    val unfolded = !collapsible || selfFolded.value || query.isNotEmpty()
    // Non-collapsible cards pass null here instead of a fold callback.
    val setFolded = if (collapsible) remember { { open: Boolean -> selfFolded.value = open } } else null
    // The Accordion gets the computed visibility and the switch state, and hands its content
    // lambda an enabled flag.
    Accordion(
        text = title,
        visible = unfolded,
        setVisible = setFolded,
        checked = checked,
        setChecked = remember(onCheckedChange) {
            { value ->
                onCheckedChange(value)
                // Toggling the switch also opens or closes the card.
                selfFolded.value = value
            }
        },
        buttons = {
            if (onReset != null && canReset) {
                // The theme is read inside the buttons slot, where the reset button is drawn.
                val theme = LocalTheme.current
                // Shows "Reset <title>" above the button on hover.
                Tooltip(
                    { Text("Reset $title", color = theme.textColor, fontSize = 12.sp) },
                    Modifier,
                    Alignment.TopCenter,
                ) {
                    // The reset button appears only when a reset action is given and canReset is
                    // true.
                    IconButton(
                        icon = "refresh",
                        modifier = Modifier.size(24.dp, 20.dp).padding(horizontal = 4.dp, vertical = 2.dp),
                        color = theme.textColorSecondary,
                        hoveredColor = theme.textColor,
                        onClick = onReset,
                    )
                }
            }
        },
    ) { enabled ->
        BoxWithConstraints(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                // Disabled cards are dimmed and stop taking input.
                .alpha(if (enabled) 1f else displayAlpha(Property.Display.DISABLED))
                .blockInteraction(!enabled, true),
        ) {
            // The first column takes what the two fixed columns and the gaps leave.
            val slider = maxWidth - GridCol2 - GridCol3 - GridGap * 2
            // Example: a 400dp inner width gives 400 - 112 - 96 - 24 = 168dp for the first column,
            // which content receives as slider.
            Column(
                verticalArrangement = Arrangement.spacedBy(CardRowGap),
                horizontalAlignment = Alignment.Start,
            ) {
                content(slider)
            }
        }
    }
}

// One line of a card grid: a flexible first column and two fixed-width ones.
@Composable
internal fun GridRow(
    col1: Dp,
    first: @Composable () -> Unit = {},
    second: @Composable () -> Unit = {},
    third: @Composable () -> Unit = {},
    wide: (@Composable () -> Unit)? = null,
) {
    // The third cell is always placed, even when empty, so its column stays at the same x in every
    // row of a card.
    Row(horizontalArrangement = Arrangement.spacedBy(GridGap)) {
        // The wide box spans col1, one gap and GridCol2, exactly where first and second would sit.
        // This keeps the third column aligned, e.g. col1 168dp gives a 292dp wide cell. first and
        // second are ignored when wide is set.
        if (wide != null) {
            // Wide content spans the first two columns.
            Box(Modifier.width(col1 + GridGap + GridCol2)) { wide() }
        } else {
            Box(Modifier.width(col1)) { first() }
            Box(Modifier.width(GridCol2)) { second() }
        }
        Box(Modifier.width(GridCol3)) { third() }
    }
}

/**
 * Puts the label above its control, 10dp apart.
 */
@Composable
internal fun LabeledControl(label: String, content: @Composable () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = label, color = LocalTheme.current.textColor, fontSize = 14.sp)
        content()
    }
}

/**
 * The label takes weight 1, filling the free width and pushing the content to the row's end;
 * content runs in RowScope so it can use weight or align too.
 */
@Composable
internal fun ControlRow(label: String, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = LocalTheme.current.textColor,
            fontSize = 14.sp,
        )
        content()
    }
}

/**
 * The switch state is owned by the caller; this row only shows it and reports changes.
 */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    ControlRow(label = label) {
        SwitchControl(checked = checked, onCheckedChange = onCheckedChange)
    }
}

// A row with extra content below it that folds in and out.
@Composable
internal fun RowWithFold(
    unfolded: Boolean,
    row: @Composable () -> Unit,
    folded: @Composable () -> Unit,
) {
    // The row is always shown; only the content below it animates.
    Column {
        row()
        // Expands and shrinks with a spring of stiffness 400 plus a fade, both passed through
        // ReducedMotion.
        AnimatedVisibility(
            visible = unfolded,
            enter = ReducedMotion.enter(expandVertically(spring(stiffness = 400f)) + fadeIn()),
            exit = ReducedMotion.exit(shrinkVertically(spring(stiffness = 400f)) + fadeOut()),
        ) {
            // The top padding sits inside the animated part, so the gap exists only while the fold
            // is open.
            Column(
                modifier = Modifier.padding(top = CardRowGap),
                verticalArrangement = Arrangement.spacedBy(CardRowGap),
            ) { folded() }
        }
    }
}

// Fades a grid cell in and out.
@Composable
internal fun FadingCell(visible: Boolean, content: @Composable () -> Unit) {
    // Only fades, with no size animation.
    AnimatedVisibility(
        visible = visible,
        enter = ReducedMotion.enter(fadeIn()),
        exit = ReducedMotion.exit(fadeOut()),
    ) { content() }
}
