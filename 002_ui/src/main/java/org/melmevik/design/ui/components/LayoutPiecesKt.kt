/*
 * Private helpers that the layout composables in this package delegate to. Some read Compose State
 * values for hover, tint and chevron rotation. Some set semantics, either a content description or
 * the heading role, on the receiver they are given. One applies the chevron rotation to a graphics
 * layer. The rest call StatusDot, Badge, SectionHeader, SectionChevron, Divider, KeyValueRow,
 * PageScaffold and CenteredPanel again. Each State reader returns the current value, so whatever
 * scope calls it is the one that reacts when that state changes.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * Reads hovered.value on every call instead of keeping a copy, so the calling scope sees hover
 * changes as they happen.
 */
private fun sectionHeaderHovered(hovered: State<Boolean>): Boolean = hovered.value
private fun sectionHeaderTint(tint: State<Color>) = tint.value
private fun sectionChevronRotation(rotation: State<Float>) = rotation.value
/**
 * Replaces any content description already on the receiver with the given non-null string.
 */
private fun statusDotDescription(contentDescription: String, semantics: SemanticsPropertyReceiver) { semantics.contentDescription = contentDescription }
// Restart helpers re-invoke a composable with the arguments it was first called with.
@Composable private fun statusDotRestartA(tone: BadgeTone, modifier: Modifier, size: Dp, glow: Boolean, onAccent: Boolean, contentDescription: String?) { StatusDot(tone, modifier, size, glow, onAccent, contentDescription) }
/**
 * Same as statusDotRestartA: every argument passes through unchanged, in declared order.
 */
@Composable private fun statusDotRestartB(tone: BadgeTone, modifier: Modifier, size: Dp, glow: Boolean, onAccent: Boolean, contentDescription: String?) { StatusDot(tone, modifier, size, glow, onAccent, contentDescription) }
private fun badgeDescriptionA(contentDescription: String, semantics: SemanticsPropertyReceiver) { semantics.contentDescription = contentDescription }
/**
 * All twelve parameters are passed by position, so this order must match Badge's parameter list.
 * Otherwise same-typed arguments swap silently, for example the Boolean flags overImage and dot.
 */
@Composable private fun badgeRestartA(text: String, modifier: Modifier, tone: BadgeTone, overImage: Boolean, style: BadgeStyle, icon: String?, dot: Boolean, contentDescription: String?, colors: BadgeColors, shape: Shape, labelStyle: TextStyle, contentPadding: PaddingValues) { Badge(text, modifier, tone, overImage, style, icon, dot, contentDescription, colors, shape, labelStyle, contentPadding) }
private fun badgeDescriptionB(contentDescription: String, semantics: SemanticsPropertyReceiver) { semantics.contentDescription = contentDescription }
@Composable private fun badgeRestartB(text: String, modifier: Modifier, tone: BadgeTone, overImage: Boolean, style: BadgeStyle, icon: String?, dot: Boolean, contentDescription: String?, colors: BadgeColors, shape: Shape, labelStyle: TextStyle, contentPadding: PaddingValues) { Badge(text, modifier, tone, overImage, style, icon, dot, contentDescription, colors, shape, labelStyle, contentPadding) }
/**
 * Marks the node as a heading so accessibility services can jump to it; sectionHeadingB does
 * exactly the same.
 */
private fun sectionHeadingA(semantics: SemanticsPropertyReceiver) { semantics.heading() }
private fun sectionHeadingB(semantics: SemanticsPropertyReceiver) { semantics.heading() }
/**
 * expanded and onToggle stay nullable and pass through as they are. The title and trailing slot
 * lambdas are passed by reference, so the repeated call renders the same slots.
 */
@Composable private fun sectionHeaderRestart(text: String, modifier: Modifier, eyebrow: Boolean, icon: String?, count: Int?, expanded: Boolean?, onToggle: (() -> Unit)?, rule: Boolean, contentPadding: PaddingValues, interactionSource: MutableInteractionSource, textStyle: TextStyle, color: Color, hoverColor: Color, uppercase: Boolean, iconSize: Dp, title: @Composable RowScope.(Modifier, TextStyle) -> Unit, trailing: @Composable RowScope.() -> Unit) { SectionHeader(text, modifier, eyebrow, icon, count, expanded, onToggle, rule, contentPadding, interactionSource, textStyle, color, hoverColor, uppercase, iconSize, title, trailing) }
/**
 * Reads the rotation inside the layer block, so a change updates rotationZ (in degrees) at draw
 * time without recomposing. If the state moves from 0f to 90f, rotationZ follows through the same
 * values.
 */
private fun sectionChevronLayer(rotation: State<Float>, layer: GraphicsLayerScope) { layer.rotationZ = sectionChevronRotation(rotation) }
@Composable private fun sectionChevronRestart(expanded: Boolean, modifier: Modifier) { SectionChevron(expanded, modifier) }
@Composable private fun dividerRestart(modifier: Modifier, vertical: Boolean) { Divider(modifier, vertical) }
/**
 * The body is empty, so applying it adds no semantics properties to the receiver.
 */
private fun keyValueRowSemanticsA(semantics: SemanticsPropertyReceiver) { }
/**
 * maxValueLines is forwarded as given; this helper does no range check on it.
 */
@Composable private fun keyValueRowRestartA(label: String, value: String, modifier: Modifier, maxValueLines: Int, stacked: Boolean) { KeyValueRow(label, value, modifier, maxValueLines, stacked) }
private fun keyValueRowSemanticsB(semantics: SemanticsPropertyReceiver) { }
@Composable private fun keyValueRowRestartB(label: String, value: String, modifier: Modifier, maxValueLines: Int, stacked: Boolean) { KeyValueRow(label, value, modifier, maxValueLines, stacked) }
/**
 * sidePanelWidth is forwarded unchanged, and the toolbar lambda keeps its RowScope receiver.
 */
@Composable private fun pageScaffoldRestart(modifier: Modifier, toolbar: @Composable RowScope.()->Unit, sidePanel: @Composable ()->Unit, sidePanelWidth: Dp, content: @Composable ()->Unit) { PageScaffold(modifier, toolbar, sidePanel, sidePanelWidth, content) }
/**
 * contentPadding here is a single Dp, unlike the PaddingValues taken by Badge and SectionHeader,
 * and content is a RowScope lambda.
 */
@Composable private fun centeredPanelRestart(modifier: Modifier, width: Dp, scrollable: Boolean, maxHeight: Dp, surface: CenteredPanelSurface, contentPadding: Dp, content: @Composable RowScope.()->Unit) { CenteredPanel(modifier, width, scrollable, maxHeight, surface, contentPadding, content) }
