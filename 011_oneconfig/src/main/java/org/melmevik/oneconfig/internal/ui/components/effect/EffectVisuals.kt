/*
 * Composable helpers that read the effect catalog. One builds a deduplicated, sorted list of
 * descriptors, and another draws a single effect's icon or a fallback icon. A lambda adapts the
 * icon helper to a tile-icon signature. Both helpers pass EffectCatalog.revision as a remember
 * key, so the cached list and bitmap are rebuilt whenever the revision changes.
 */
package org.melmevik.oneconfig.internal.ui.components.effect

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.unit.dp
import org.melmevik.compose.backend.asComposeImageBitmap
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.LocalTheme

/**
 * The effect catalog, deduplicated by id and sorted by display name (then id); recomputed
 * whenever [key] or the catalog's revision changes.
 */
@Composable
fun rememberEffectCatalog(
    key: Any? = Unit,
): List<EffectDescriptor> {
    val revision = EffectCatalog.revision
    return remember(key, revision) {
        // distinctBy keeps the first descriptor the catalog returns for each id, and does so
        // before sorting.
        EffectCatalog.effects()
            .distinctBy { it.id }
            .sortedWith { a, b ->
                val byName = a.displayName.compareTo(b.displayName, ignoreCase = true)
                // Names are compared ignoring case, but ids are not. So "Glow" with id "b" and
                // "glow" with id "a" tie on name, and id "a" sorts first.
                if (byName != 0) byName else a.id.compareTo(b.id)
            }
    }
}

/**
 * The effect's icon, reloaded whenever the catalog's revision changes; shows the [placeholder]
 * icon while the catalog has no image for [id].
 */
@Composable
fun EffectIcon(
    id: String,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
    placeholder: String = "eye-off",
) {
    val revision = EffectCatalog.revision
    // The bitmap is converted once per id and revision pair instead of on every recomposition. It
    // is null when the catalog has no icon for the id.
    val image = remember(id, revision) { EffectCatalog.icon(id)?.asComposeImageBitmap() }
    // The placeholder gets 2.dp of padding inside the same square, and alpha reaches it only
    // through the tint colour.
    if (image == null) {
        Icon(
            name = placeholder,
            tint = LocalTheme.current.textColorSecondary.copy(alpha = alpha),
            modifier = modifier
                .aspectRatio(1f)
                .padding(2.dp),
        )
    } else {
        // FilterQuality.None scales without smoothing, so small icons keep hard pixel edges when
        // enlarged.
        Image(
            bitmap = image,
            contentDescription = null,
            modifier = modifier.aspectRatio(1f),
            alpha = alpha,
            filterQuality = FilterQuality.None,
        )
    }
}

/**
 * Only the id is forwarded, so tiles always get the default "eye-off" placeholder.
 */
@Suppress("ktlint:standard:function-naming")
val EffectTileIcon: @Composable (descriptor: EffectDescriptor, modifier: Modifier, alpha: Float) -> Unit =
    { effect, modifier, alpha ->
        EffectIcon(effect.id, modifier, alpha)
    }
