package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.shortcutKeys`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.shortcutKeys. This will be removed in a later release.", ReplaceWith("shortcutKeys(name = name)", "org.melmevik.design.ui.components.shortcutKeys"))
fun shortcutKeys(name: String): List<ShortcutInput> =
    org.melmevik.design.ui.components.shortcutKeys(name).map { it.toOld() }

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.ShortcutKeys`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutKeys. This will be removed in a later release.", ReplaceWith("ShortcutKeys(inputs = inputs, modifier = modifier, density = density)", "org.melmevik.design.ui.components.ShortcutKeys"))
fun ShortcutKeys(
	inputs: List<ShortcutInput>,
	modifier: Modifier = Modifier,
	density: ShortcutSheetDensity = ShortcutSheetDensity.Comfortable,
) = org.melmevik.design.ui.components.ShortcutKeys(inputs.map { it.toKit() }, modifier, density.toKit())

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.ShortcutSheet`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutSheet. This will be removed in a later release.", ReplaceWith("ShortcutSheet(groups = groups, modifier = modifier, columns = columns, density = density, columnGap = columnGap)", "org.melmevik.design.ui.components.ShortcutSheet"))
fun ShortcutSheet(
	groups: List<ShortcutGroup>,
	modifier: Modifier = Modifier,
	columns: Int = 1,
	density: ShortcutSheetDensity = ShortcutSheetDensity.Comfortable,
	columnGap: Dp = OneConfigTheme.current.spacing.xxl * 2,
) = org.melmevik.design.ui.components.ShortcutSheet(groups.map { it.toKit() }, modifier, columns, density.toKit(), columnGap)

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.ShortcutSheetPanel`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutSheetPanel. This will be removed in a later release.", ReplaceWith("ShortcutSheetPanel(groups = groups, modifier = modifier, title = title, columns = columns, density = density)", "org.melmevik.design.ui.components.ShortcutSheetPanel"))
fun ShortcutSheetPanel(
	groups: List<ShortcutGroup>,
	modifier: Modifier = Modifier,
	title: String? = null,
	columns: Int = 1,
	density: ShortcutSheetDensity = ShortcutSheetDensity.Compact,
) = org.melmevik.design.ui.components.ShortcutSheetPanel(groups.map { it.toKit() }, modifier, title, columns, density.toKit())

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.ShortcutSheetDialog`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutSheetDialog. This will be removed in a later release.", ReplaceWith("ShortcutSheetDialog(groups = groups, onDismiss = onDismiss, modifier = modifier, title = title, columns = columns, width = width, closeLabel = closeLabel)", "org.melmevik.design.ui.components.ShortcutSheetDialog"))
fun ShortcutSheetDialog(
	groups: List<ShortcutGroup>,
	onDismiss: () -> Unit,
	modifier: Modifier = Modifier,
	title: String? = ShortcutSheetDefaults.title,
	columns: Int = 2,
	width: Dp = ShortcutSheetDefaults.dialogWidth,
	closeLabel: String = layoutString("oneconfig.ui.shortcuts.close", "Close"),
) = org.melmevik.design.ui.components.ShortcutSheetDialog(
	groups.map { it.toKit() }, onDismiss, modifier, title, columns, width, closeLabel,
)

/**
 * @deprecated Moved to design-ui as `org.melmevik.design.ui.components.ShortcutHint`. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutHint. This will be removed in a later release.", ReplaceWith("ShortcutHint(label = label, inputs = inputs, modifier = modifier)", "org.melmevik.design.ui.components.ShortcutHint"))
fun ShortcutHint(
	label: String,
	inputs: List<ShortcutInput>,
	modifier: Modifier = Modifier,
) = org.melmevik.design.ui.components.ShortcutHint(label, inputs.map { it.toKit() }, modifier)
