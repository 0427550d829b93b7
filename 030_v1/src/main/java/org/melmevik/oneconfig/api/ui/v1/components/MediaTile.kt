/*
 * Keeps four deprecated composables in the old experimental v1 package as thin wrappers. Each one
 * takes the same parameters as a same-named function in org.melmevik.design.ui.components, passes
 * all of them through by name, and returns what that call returns. Nothing is stored here, and the
 * only work done is evaluating default arguments. Because every argument is passed explicitly,
 * callers of the old API get the defaults declared in this file, whatever the design-ui defaults
 * are.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The ReplaceWith expression names every parameter so the IDE quick fix can rewrite a call site
 * onto the design-ui MediaTile and add its import. A parameter added to the signature must also be
 * added here and to the forwarding call, or migrated and forwarded calls drop it. The fully
 * qualified target name keeps the body from resolving to this wrapper of the same name.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.MediaTile. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "MediaTile(onClick = onClick, label = label, modifier = modifier, selected = selected, onSelectedChange = onSelectedChange, selecting = selecting, title = title, subtitle = subtitle, aspectRatio = aspectRatio, enabled = enabled, shape = shape, interactionSource = interactionSource, actions = actions, badge = badge, tags = tags, image = image)", imports = arrayOf("org.melmevik.design.ui.components.MediaTile")))
@ExperimentalOneConfigUiApi
@Composable
fun MediaTile(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onSelectedChange: ((Boolean) -> Unit)? = null,
    selecting: Boolean = false,
    title: String? = null,
    subtitle: String? = null,
    aspectRatio: Float? = 16f / 9f,
    enabled: Boolean = true,
    shape: androidx.compose.ui.graphics.Shape? = null,
    interactionSource: MutableInteractionSource? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    badge: (@Composable () -> Unit)? = null,
    tags: (@Composable RowScope.() -> Unit)? = null,
    image: @Composable BoxScope.() -> Unit,
) = org.melmevik.design.ui.components.MediaTile(onClick = onClick, label = label, modifier = modifier, selected = selected, onSelectedChange = onSelectedChange, selecting = selecting, title = title, subtitle = subtitle, aspectRatio = aspectRatio, enabled = enabled, shape = shape, interactionSource = interactionSource, actions = actions, badge = badge, tags = tags, image = image)

/**
 * The label default is chosen from selected at each call: selected = true passes the deselect key
 * with "Deselect" as fallback text to layoutString, and false passes the select key with "Select".
 * The size default is read from MediaTileDefaults.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.SelectDot. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "SelectDot(selected = selected, onClick = onClick, modifier = modifier, label = label, enabled = enabled, size = size)", imports = arrayOf("org.melmevik.design.ui.components.SelectDot")))
@ExperimentalOneConfigUiApi
@Composable
fun SelectDot(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String = if (selected) layoutString("oneconfig.ui.selection.deselect", "Deselect") else layoutString("oneconfig.ui.selection.select", "Select"),
    enabled: Boolean = true,
    size: Dp = MediaTileDefaults.selectDotSize,
) = org.melmevik.design.ui.components.SelectDot(selected = selected, onClick = onClick, modifier = modifier, label = label, enabled = enabled, size = size)

/**
 * Pure pass-through: shape and interactionSource stay null unless the caller gives them, and the
 * null is handed on unchanged.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.FilmstripTile. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "FilmstripTile(selected = selected, onClick = onClick, label = label, modifier = modifier, shape = shape, interactionSource = interactionSource, content = content)", imports = arrayOf("org.melmevik.design.ui.components.FilmstripTile")))
@ExperimentalOneConfigUiApi
@Composable
fun FilmstripTile(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    shape: androidx.compose.ui.graphics.Shape? = null,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) = org.melmevik.design.ui.components.FilmstripTile(selected = selected, onClick = onClick, label = label, modifier = modifier, shape = shape, interactionSource = interactionSource, content = content)

/**
 * These defaults are fixed here rather than in design-ui: at most 9 tiles, and a 16:9 ratio that,
 * unlike MediaTile's, cannot be null. The tileModifier default returns a plain Modifier for every
 * index. The previous and next labels come from layoutString with English fallbacks. label,
 * itemKey, tileModifier and thumbnail are per-index lambdas forwarded as given.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.Filmstrip. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "Filmstrip(count = count, index = index, onIndexChange = onIndexChange, label = label, modifier = modifier, itemKey = itemKey, tileMinWidth = tileMinWidth, maxTiles = maxTiles, aspectRatio = aspectRatio, gap = gap, tileModifier = tileModifier, shape = shape, previousLabel = previousLabel, nextLabel = nextLabel, thumbnail = thumbnail)", imports = arrayOf("org.melmevik.design.ui.components.Filmstrip")))
@ExperimentalOneConfigUiApi
@Composable
fun Filmstrip(
    count: Int,
    index: Int,
    onIndexChange: (Int) -> Unit,
    label: (Int) -> String,
    modifier: Modifier = Modifier,
    itemKey: ((Int) -> Any)? = null,
    tileMinWidth: Dp = FilmstripDefaults.tileMinWidth,
    maxTiles: Int = 9,
    aspectRatio: Float = 16f / 9f,
    gap: Dp = FilmstripDefaults.gap,
    tileModifier: (Int) -> Modifier = { Modifier },
    shape: androidx.compose.ui.graphics.Shape? = null,
    previousLabel: String = layoutString("oneconfig.ui.filmstrip.previous", "Earlier items"),
    nextLabel: String = layoutString("oneconfig.ui.filmstrip.next", "Later items"),
    thumbnail: @Composable BoxScope.(Int) -> Unit,
) = org.melmevik.design.ui.components.Filmstrip(count = count, index = index, onIndexChange = onIndexChange, label = label, modifier = modifier, itemKey = itemKey, tileMinWidth = tileMinWidth, maxTiles = maxTiles, aspectRatio = aspectRatio, gap = gap, tileModifier = tileModifier, shape = shape, previousLabel = previousLabel, nextLabel = nextLabel, thumbnail = thumbnail)
