/*
 * Holds one composable lambda, built on first use, that draws the brand icon from an SVG resource
 * at 20 dp with the accent gradient fill and brand tint. The painter and the tint are looked up
 * from the same resource path. When the painter lookup yields null, the lambda draws nothing.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.internal.components.accentGradientFill
import org.melmevik.design.ui.internal.components.rememberAccentBrandTint
import org.melmevik.design.ui.internal.components.rememberSvgResourcePainter

public object ComposableSingletonsShellKt {
    /**
     * Null until the getter first runs, then holds the lambda so that every later read returns the
     * same instance.
     */
    private var `_lambda$1332991236`: Function2<Composer, Int, Unit>? = null

    // Created on first access and cached afterwards.
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1332991236`: Function2<Composer, Int, Unit>
        get() = `_lambda$1332991236` ?: (androidx.compose.runtime.internal.composableLambdaInstance(
            1332991236,
            false,
            @Composable { ->
                rememberSvgResourcePainter("/assets/oneconfig/brand/oneconfig-icon.svg")?.let { painter ->
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp).accentGradientFill(),
                        colorFilter = rememberAccentBrandTint("/assets/oneconfig/brand/oneconfig-icon.svg"),
                    )
                }
            },
        ) as Function2<Composer, Int, Unit>).also { `_lambda$1332991236` = it }
}
