package org.melmevik.design.ui.host

import androidx.compose.runtime.Stable
import org.melmevik.design.ui.InternalDesignUiApi

/**
 * The user's interaction preferences, read through [PolyHost.prefs].
 *
 * [Stable]: covered by `@InternalDesignUiApi`. Obtain instances from
 * [PolyPrefs.Default].
 */
@InternalDesignUiApi
@Stable
public interface PolyPrefs {
    /**
     * Whether animations are enabled.
     * Default: on.
     */
    public val animationsEnabled: Boolean get() = true

    /**
     * Whether motion should be reduced.
     * Default: off.
     */
    public val reducedMotion: Boolean get() = false

    /**
     * Whether transparent surfaces should be replaced by an opaque tint.
     * Default: off.
     */
    public val reduceTransparency: Boolean get() = false

    /**
     * Whether surfaces render their background blur.
     * Default: on.
     */
    public val backgroundBlur: Boolean get() = true

    /**
     * Whether high contrast is requested.
     * Default: off.
     */
    public val highContrast: Boolean get() = false

    /** The user's UI scale. Default: 1. */
    public val uiScale: Float get() = 1f

    /**
     * The bare name PolyPrefs used as a value is this all-defaults instance, and it is what
     * PolyHost.prefs returns unless a host overrides it. Overriding uiScale alone keeps the other
     * defaults.
     */
    @InternalDesignUiApi
    public companion object Default : PolyPrefs
}
