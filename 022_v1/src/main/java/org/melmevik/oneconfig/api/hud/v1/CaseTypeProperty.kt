/*
 * Binds one Hud's caseType int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class CaseTypeProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "caseType", "getCaseType()I", 0) {
    override fun get(): Any? = (receiver as Hud).caseType
    /**
     * Float 1.9 stores 1, since toInt truncates.
     */
    override fun set(value: Any?) {
        (receiver as Hud).caseType = (value as Number).toInt()
    }
}
