/*
 * Renders keyboard and mouse shortcut cheat-sheets in Compose. ShortcutKeys draws a list of
 * ShortcutInput values as key caps, arrow keys, mouse glyphs and plain labels. Rows pair a
 * description with those keys, group blocks stack rows under an uppercase title, and ShortcutSheet
 * spreads the non-empty groups across equal-width columns. ShortcutSheetPanel wraps the sheet in a
 * popup surface, ShortcutSheetDialog wraps it in a modal dialog, and ShortcutHint shows one label
 * beside its keys. Density is passed from ShortcutSheet down through columns and groups to every
 * row, choosing between divided comfortable rows and tighter keys-first compact rows.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/** Builds a chord of [ShortcutInput.Key] inputs from a `"Cmd+Alt+S"` style binding. */
@ExperimentalDesignUiApi
fun shortcutKeys(name: String): List<ShortcutInput> =
    name.split('+').map(String::trim).filter(String::isNotEmpty).map { ShortcutInput.Key(it) }

/**
 * Renders [inputs] in a row; consecutive non-label inputs are joined with a `+`.
 * [density] shrinks the key caps and spacing when compact.
 */
@ExperimentalDesignUiApi
@Composable
fun ShortcutKeys(
    inputs: List<ShortcutInput>,
    modifier: Modifier = Modifier,
    density: ShortcutSheetDensity = ShortcutSheetDensity.Comfortable,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val compact = density == ShortcutSheetDensity.Compact
    // In comfortable mode null is passed to KeyCap and ArrowKey, which leaves their sizing to
    // those components. Compact mode forces one shared cap height.
    val keyHeight: Dp? = if (compact) ShortcutSheetDefaults.compactKeyHeight else null
    val secondary = theme.textColorSecondary
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(if (compact) spacing.xs else spacing.s),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        inputs.forEachIndexed { index, input ->
            val joined = index > 0 && input !is ShortcutInput.Label && inputs[index - 1] !is ShortcutInput.Label
            if (joined) {
                LayoutText("+", theme.typography.caption, secondary, maxLines = 1)
            }
            when (input) {
                is ShortcutInput.Key -> KeyCap(input.label, height = keyHeight)
                // In compact mode every ArrowDirection is drawn as its own small key at the
                // compact height, in a tight row. Comfortable mode uses the ArrowKeys cluster.
                ShortcutInput.Arrows -> if (compact) {
                    Row(horizontalArrangement = Arrangement.spacedBy(spacing.xxs)) {
                        ArrowDirection.entries.forEach { direction ->
                            ArrowKey(direction, size = keyHeight)
                        }
                    }
                } else {
                    ArrowKeys()
                }
                is ShortcutInput.Mouse -> if (compact) {
                    KeyCap(input.label, height = keyHeight)
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(spacing.s),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        MouseGlyph(input.gesture)
                        LayoutText(input.label, theme.typography.caption, secondary, maxLines = 1)
                    }
                }
                is ShortcutInput.Label -> LayoutText(input.text, theme.typography.caption, secondary, maxLines = 1)
            }
        }
    }
}

/**
 * A cheat-sheet: [groups] each rendered as an `eyebrow` title over an aligned list of
 * description + key rows. [columns] splits the groups into side-by-side columns.
 */
@ExperimentalDesignUiApi
@Composable
fun ShortcutSheet(
    groups: List<ShortcutGroup>,
    modifier: Modifier = Modifier,
    columns: Int = 1,
    density: ShortcutSheetDensity = ShortcutSheetDensity.Comfortable,
    columnGap: Dp = PolyTheme.current.spacing.xxl * 2,
) {
    // Groups with no shortcuts are removed before columns are counted, so a title-only group
    // neither renders nor takes a column. If no group is left, nothing is emitted.
    val visible = groups.filter { it.shortcuts.isNotEmpty() }
    if (visible.isEmpty()) return

    // The column count is clamped to the range 1 through visible.size, which is at least 1 here.
    // Zero or a negative number gives one column, and asking for more columns than groups gives
    // one group per column.
    val columnCount = columns.coerceIn(1, visible.size)
    if (columnCount == 1) {
        ShortcutColumn(visible, modifier, density)
        return
    }

    // This is ceiling division: 5 groups in 2 columns gives 3 per column, so chunked yields [3,
    // 2]. The number of chunks can be smaller than columnCount: 4 groups in 3 columns gives 2 per
    // column and therefore two columns.
    val groupsPerColumn = (visible.size + columnCount - 1) / columnCount
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(columnGap),
        verticalAlignment = Alignment.Top,
    ) {
        // Each chunk gets weight 1f, so the columns split the width left after the gaps evenly.
        visible.chunked(groupsPerColumn).forEach { chunk ->
            ShortcutColumn(chunk, Modifier.weight(1f), density)
        }
    }
}

/** Inline, embeddable shortcut map not tied to an open dialog. */
@ExperimentalDesignUiApi
@Composable
fun ShortcutSheetPanel(
    groups: List<ShortcutGroup>,
    modifier: Modifier = Modifier,
    title: String? = null,
    columns: Int = 1,
    density: ShortcutSheetDensity = ShortcutSheetDensity.Compact,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    Column(
        modifier = modifier
            .themedSurface(SurfaceKind.Popup)
            .padding(horizontal = spacing.l, vertical = spacing.m),
        verticalArrangement = Arrangement.spacedBy(spacing.s),
        horizontalAlignment = Alignment.Start,
    ) {
        // With a null title only the sheet is drawn inside the popup surface. The caller's
        // modifier applies to this outer column, not to the sheet.
        title?.let {
            LayoutText(
                it,
                theme.typography.label,
                theme.textColor,
                maxLines = 1,
            )
        }
        ShortcutSheet(groups = groups, columns = columns, density = density)
    }
}

/**
 * Modal keyboard cheat-sheet built on [ModalDialog].
 * Scrollable so long sheets never overflow.
 */
@ExperimentalDesignUiApi
@Composable
fun ShortcutSheetDialog(
    groups: List<ShortcutGroup>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = ShortcutSheetDefaults.title,
    columns: Int = 2,
    width: Dp = ShortcutSheetDefaults.dialogWidth,
    closeLabel: String? = layoutString("oneconfig.ui.shortcuts.close", "Close"),
) {
    val spacing = PolyTheme.current.spacing
    ModalDialog(
        onDismiss = onDismiss,
        modifier = modifier,
        width = width,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing.l),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null title becomes an empty string. The header row stays in place so the close
                // button still appears.
                DialogTitle(
                    text = title.orEmpty(),
                    modifier = Modifier.weight(1f),
                )
                // A null closeLabel gives the close button an empty content description.
                IconButton(
                    icon = "close",
                    contentDescription = closeLabel.orEmpty(),
                    onClick = onDismiss,
                    size = ControlSize.Compact,
                )
            }
        },
        scrollBody = false,
    ) {
        // scrollBody is false and scrolling is added here through verticalScroll on the sheet
        // itself. No density is passed, so the dialog always uses the comfortable layout.
        ShortcutSheet(
            groups = groups,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            columns = columns,
        )
    }
}

/**
 * An inline hint pairing a human label with a [ShortcutKeys] recipe: "Undo ⌘Z".
 */
@ExperimentalDesignUiApi
@Composable
fun ShortcutHint(
    label: String,
    inputs: List<ShortcutInput>,
    modifier: Modifier = Modifier,
) {
    val theme = PolyTheme.current
    // mergeDescendants lets accessibility services read the label and its keys as a single node.
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LayoutText(
            label,
            theme.typography.caption,
            theme.textColorSecondary,
            maxLines = 1,
        )
        // With an empty inputs list only the label is shown.
        if (inputs.isNotEmpty()) {
            ShortcutKeys(inputs)
        }
    }
}

/**
 * Stacks group blocks with a gap of spacing.m in compact mode, or the larger spacing.xxl +
 * spacing.xs in comfortable mode.
 */
@Composable
private fun ShortcutColumn(
    groups: List<ShortcutGroup>,
    modifier: Modifier,
    density: ShortcutSheetDensity,
) {
    val spacing = PolyTheme.current.spacing
    val compact = density == ShortcutSheetDensity.Compact
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compact) spacing.m else spacing.xxl + spacing.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        groups.forEach { group ->
            ShortcutGroupBlock(group = group, density = density)
        }
    }
}

@Composable
private fun ShortcutGroupBlock(group: ShortcutGroup, density: ShortcutSheetDensity) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val compact = density == ShortcutSheetDensity.Compact
    // Compact rows are separated by spacing.xxs. Comfortable rows get no extra gap because each
    // row carries its own vertical padding and divider.
    Column(
        verticalArrangement = if (compact) Arrangement.spacedBy(spacing.xxs) else Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is uppercased for the eyebrow style. Compact mode drops its bottom padding and
        // relies on the column spacing instead.
        group.title?.let {
            LayoutText(
                it.uppercase(),
                theme.typography.eyebrow,
                theme.textColorSecondary,
                modifier = Modifier.padding(bottom = if (compact) 0.dp else spacing.s),
                maxLines = 1,
            )
        }

        group.shortcuts.forEachIndexed { index, shortcut ->
            if (compact) {
                CompactShortcutRow(shortcut)
            } else {
                // divider is true only from the second row on, so lines fall between rows and
                // never above the first one.
                ShortcutRow(shortcut = shortcut, divider = index > 0)
            }
        }
    }
}

@Composable
private fun ShortcutRow(shortcut: Shortcut, divider: Boolean) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    Column(
        modifier = Modifier.semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The divider's alpha is the border alpha scaled by dividerAlpha. For example, a border
        // alpha of 0.8 and a dividerAlpha of 0.5 give 0.4.
        if (divider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(theme.borderColor.copy(alpha = theme.borderColor.alpha * ShortcutSheetDefaults.dividerAlpha)),
            )
        }

        // The minimum height keeps short rows the same size. The vertical padding is applied
        // inside that height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ShortcutSheetDefaults.rowMinHeight)
                .padding(vertical = spacing.s),
            horizontalArrangement = Arrangement.spacedBy(spacing.xl),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the description whatever width the keys leave, so long text wraps
            // to at most two lines instead of pushing the keys out.
            LayoutText(
                shortcut.description,
                theme.typography.small,
                theme.textColor,
                modifier = Modifier.weight(1f),
                maxLines = 2,
            )
            ShortcutKeys(shortcut.inputs)
        }
    }
}

@Composable
private fun CompactShortcutRow(shortcut: Shortcut) {
    val theme = PolyTheme.current
    // The compact layout puts the keys first and the description after them on one line.
    // Overflowing text is cut off with an ellipsis.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShortcutKeys(shortcut.inputs, density = ShortcutSheetDensity.Compact)
        Text(
            text = shortcut.description,
            style = theme.typography.small,
            color = theme.textColorSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
