/*
 * Pairs a metadata name with a converter that turns a raw value into T or null; equality and
 * hashing use only the name, so same-named keys with different converters match.
 */
package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus

/**
 * A typed metadata key for node metadata.
 */
@ApiStatus.Experimental
class MetaKey<T: Any>(
    val name: String,
    private val convert: (Any) -> T?,
) {
    /**
     * javaObjectType maps primitive classes such as Int's to their boxed class, so isInstance can
     * accept boxed values instead of rejecting all of them.
     */
    constructor(name: String, type: Class<T>) : this(name, { value -> if (type.kotlin.javaObjectType.isInstance(value)) value as T else null })

    internal fun read(value: Any?): T? {
        return value?.let(convert)
    }

    override fun equals(other: Any?): Boolean {
        return other is MetaKey<*> && other.name == name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "MetaKey($name)"
    }
}
