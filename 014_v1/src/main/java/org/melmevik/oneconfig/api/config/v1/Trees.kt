package org.melmevik.oneconfig.api.config.v1

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

/**
 * Tree construction from objects.
 */
@ApiStatus.Experimental
object Trees {
    /**
     * Build a [Tree] from [obj]. If [id] is null, the id of [obj] is used when it is a [Config].
     */
    @JvmStatic
    @JvmOverloads
    fun fromObject(obj: Any, id: String? = null): Tree = treeFromObject(obj, id)
}
