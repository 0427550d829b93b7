package org.melmevik.oneconfig.internal.ui.components.item

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.hud.v1.LocalHud

/**
 * Service that supplies the item list and item icons. Discovered via [java.util.ServiceLoader].
 */
interface ItemCatalogService {
    val iconsAvailable: Boolean

    fun items(): List<ItemDescriptor>

    fun requestIcons() {}

    fun openIcon(id: String): ItemIconHandle?
}

/** Opens an icon handle for [id], but only while [iconsAvailable]; closes it when the consumer leaves. */
@Composable
fun rememberItemIconHandle(id: String): ItemIconHandle? = rememberItemIconHandle(id) { ItemCatalog.openIcon(id) }

/** Overload that opens the icon with [open], keyed on [key]. */
@Composable
fun <T : ItemIconHandle> rememberItemIconHandle(
    key: Any?,
    open: () -> T?,
): T? {
    val hud = LocalHud.current
    // Outside a HUD, treated as attached.
    val isAttached = hud == null || hud.isVisible.value
    val available = ItemCatalog.iconsAvailable
    SideEffect { if (isAttached && !available) ItemCatalog.requestIcons() }
    // Keyed on attachment and availability, so hiding the HUD drops the handle, and icons arriving
    // later open one.
    val handle = remember(key, isAttached, available, hud) {
        if (isAttached && available) open() else null
    }

    // Keyed on the handle, so each replaced handle is closed, not just the last.
    DisposableEffect(handle) {
        onDispose { handle?.close() }
    }

    return handle
}
