// Replaces the render library org.melmevik.compose (not in the tree, not served): what a draw callback gets:
// the renderer to draw with.
package org.melmevik.compose.render

open class RenderContext(val renderer: PolyRenderer)
