package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Seam from the public kit composables into the glass implementation, which is loaded
 * at runtime; see [glassBridge].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
public interface OneConfigUIGlassBridge {

    @Composable
    public fun hoverGlow(modifier: Modifier, shape: Shape): Modifier

    @Composable
    public fun backdropBlur(modifier: Modifier, shape: Shape): Modifier

    @Composable
    public fun liquidGlass(modifier: Modifier, shape: Shape): Modifier

    @Composable
    public fun liquidGlass(modifier: Modifier, shape: Shape, frosted: Boolean): Modifier

    /** [liquidGlass] with the alpha read lazily from [alpha]. */
    @Composable
    public fun liquidGlass(
        modifier: Modifier,
        shape: Shape,
        frosted: Boolean,
        alpha: () -> Float,
    ): Modifier

    /**
     * Unlike the other modifiers here, this is not composable. Fill, accent alpha and border are
     * passed as lambdas rather than fixed values.
     */
    public fun animatedFrame(
        modifier: Modifier,
        shape: Shape,
        fill: () -> Color,
        accentAlpha: () -> Float,
        border: () -> Color,
    ): Modifier

    @Composable
    public fun glassHover(modifier: Modifier, shape: Shape, pull: Dp): Modifier

    /** Provides the given theme variant to [content]. */
    @Composable
    public fun ProvideThemeVariant(dark: Boolean, keepAccent: Boolean, content: @Composable () -> Unit)

    /** Wheel scrolling of [state] along [orientation]. */
    public fun wheelScroll(modifier: Modifier, state: ScrollableState, orientation: Orientation): Modifier
}

/**
 * Resolved on the first call to glassBridge. The lazy delegate caches whatever comes back,
 * including null, so if no implementation is found the load is not retried for the rest of the
 * run.
 */
@ExperimentalOneConfigUiApi
private val loadedGlassBridge: OneConfigUIGlassBridge? by lazy {
    loadBridge(OneConfigUIGlassBridge::class.java, "kit controls draw without the shell's glass")
}

/** The glass bridge, or null when no glass implementation is loaded. */
@ExperimentalOneConfigUiApi
public fun glassBridge(): OneConfigUIGlassBridge? = loadedGlassBridge
