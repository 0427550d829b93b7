package org.melmevik.oneconfig.api.notifications.v1

/** A paint evaluated at a point, writing its result into [out]. */
abstract class SvgPaint {
    /**
     * The result goes into the caller's [out] array instead of a new array per point.
     */
    abstract fun eval(x: Float, y: Float, out: FloatArray)
}
