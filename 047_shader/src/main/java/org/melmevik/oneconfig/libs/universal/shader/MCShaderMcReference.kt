/*
 * Exposes MCShader's mc property as a bound Kotlin property reference that reads from its stored
 * receiver.
 */
package org.melmevik.oneconfig.libs.universal.shader

import kotlin.jvm.internal.PropertyReference0Impl

private class MCShaderMcReference(receiver: Any?) : PropertyReference0Impl(
    receiver,
    MCShader::class.java,
    "mc",
    "getMc()Lnet/minecraft/client/render/Shader;",
    0
) {
    /**
     * A receiver that is not an MCShader throws ClassCastException when this cast runs.
     */
    override fun get(): Any? {
        return (receiver as MCShader).mc
    }
}
