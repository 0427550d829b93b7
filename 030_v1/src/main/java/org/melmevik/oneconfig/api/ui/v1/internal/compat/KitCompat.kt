/*
 * Keeps weak two-way caches between old and kit objects; kit() and old() each record the reverse
 * entry, so converting back returns the original instead of a new object.
 */
package org.melmevik.oneconfig.api.ui.v1.internal.compat

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

// Caches converted objects in both directions so that each old object maps to one kit object and back.
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
internal object KitCompat {
    private val kits = Collections.synchronizedMap(WeakHashMap<Any, WeakReference<Any>>())
    private val olds = Collections.synchronizedMap(WeakHashMap<Any, WeakReference<Any>>())

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> kit(old: Any, create: () -> T): T {
        // A hit whose referent was collected yields null and falls through to create a new
        // counterpart.
        kits[old]?.get()?.let { return it as T }
        val made = create()
        kits[old] = WeakReference(made)
        // This reverse entry makes old(made) return old without calling create.
        olds[made] = WeakReference(old)
        return made
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> old(kit: Any, create: () -> T): T {
        olds[kit]?.get()?.let { return it as T }
        val made = create()
        olds[kit] = WeakReference(made)
        kits[made] = WeakReference(kit)
        return made
    }
}
