package org.melmevik.oneconfig.api.ui.v1

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * One icon from a PNG sheet: the file, the cell's top-left pixel position, and the cell size.
 * Equality and hashing cover every field.
 *
 * Construct through [Companion.grid] for uniform grids.
 *
 * **Stability: [ExperimentalOneConfigUiApi].**
 */
@ExperimentalOneConfigUiApi
class IconSpec @JvmOverloads constructor(
    val path: String,
    /** Cell top-left X in the sheet image's pixel grid. */
    val x: Int,
    /** Cell top-left Y in the sheet image's pixel grid. */
    val y: Int,
    /** Cell width in pixels. */
    val width: Int,
    /** Cell height in pixels. */
    val height: Int = width,
    /** Sheet width in the image's pixel grid; defaults to 0. */
    val sheetWidth: Int = 0,
    val sheetHeight: Int = sheetWidth,
    /**
     * Nearest-neighbor sampling for this icon. Default true.
     */
    val pixelated: Boolean = true,
) {
    /**
     * A sheet size of 0 is accepted because it is the default. The cell is not checked against the
     * sheet bounds.
     */
    init {
        require(width > 0 && height > 0) { "IconSpec cell size must be positive, got ${width}x$height" }
        require(x >= 0 && y >= 0) { "IconSpec cell position must not be negative, got $x,$y" }
        require(sheetWidth >= 0 && sheetHeight >= 0) { "IconSpec sheet size must not be negative" }
    }

    /**
     * Covers every field, matching hashCode, so specs differing only in sheet size or pixelated
     * are unequal.
     */
    override fun equals(other: Any?): Boolean = other is IconSpec &&
        other.path == path && other.x == x && other.y == y &&
        other.width == width && other.height == height &&
        other.sheetWidth == sheetWidth && other.sheetHeight == sheetHeight &&
        other.pixelated == pixelated

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + x
        result = 31 * result + y
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + sheetWidth
        result = 31 * result + sheetHeight
        result = 31 * result + pixelated.hashCode()
        return result
    }

    /**
     * Omits the sheet size and pixelated, so two unequal specs can print the same.
     */
    override fun toString(): String = "IconSpec($path, $x, $y, ${width}x${height})"

    /**
     * For example, grid(path, 2, 1, 16) gives x = 32, y = 16 and a 16x16 cell. A negative column
     * or row fails the init check.
     */
    companion object {
        /**
         * Icon [column] and [row] of a uniform sheet whose cells are [cellSize] pixels square; [sheetSize]
         * is used for both sheet dimensions.
         */
        @JvmStatic
        @JvmOverloads
        fun grid(path: String, column: Int, row: Int, cellSize: Int, sheetSize: Int = 0): IconSpec =
            IconSpec(
                path,
                x = column * cellSize,
                y = row * cellSize,
                width = cellSize,
                height = cellSize,
                sheetWidth = sheetSize,
                sheetHeight = sheetSize,
            )
    }
}
