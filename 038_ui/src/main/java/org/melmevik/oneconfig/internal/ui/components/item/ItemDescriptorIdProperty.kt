/*
 * Provides a reflective property reference whose get reads the id of an ItemDescriptor receiver.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference to `ItemDescriptor::id`.
 */
internal object ItemDescriptorIdProperty : PropertyReference1Impl(ItemDescriptor::class.java, "id", "getId()Ljava/lang/String;", 0) {
    /**
     * The unchecked cast makes any receiver that is not an ItemDescriptor, including null, throw.
     */
    override fun get(receiver: Any?): Any? = (receiver as ItemDescriptor).id
}
