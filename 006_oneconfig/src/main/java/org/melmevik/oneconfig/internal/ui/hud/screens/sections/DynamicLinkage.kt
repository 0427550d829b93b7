/*
 * Caches the result of linking in a two-slot array, storing either the linked object or the
 * LinkageError raised while linking. Callers read a slot, link on a miss, store through keep and
 * read through get, so a failed link is rethrown on each later use rather than retried.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/** A lazily linked value kept once per slot, together with the linkage failure if linking failed. */
internal class DynamicLinkage private constructor(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
        if (error != null) throw error
        return value
    }

    companion object {
        val cells = AtomicReferenceArray<DynamicLinkage?>(2)

        /**
         * compareAndSet fills only an empty slot, so threads that race to link all get back
         * whichever result landed first.
         */
        fun keep(cell: Int, value: Any?, error: LinkageError?): DynamicLinkage {
            cells.compareAndSet(cell, null, DynamicLinkage(value, error))
            return cells.get(cell)!!
        }

        /**
         * arguments[2] must equal the call site's target type; mismatches throw RuntimeExceptions
         * that the second catch wraps in BootstrapMethodError, while Errors pass through
         * unwrapped.
         */
        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
            try {
                return when (val result = bootstrap.invokeWithArguments(*arguments)) {
                    is CallSite if result.target.type() == arguments[2] -> result
                    is CallSite -> throw WrongMethodTypeException()
                    else -> throw ClassCastException()
                }
            } catch (failure: Error) {
                throw failure
            } catch (failure: Throwable) {
                throw BootstrapMethodError(failure)
            }
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            try {
                val valid = bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup::class.java
                if (!valid) throw BootstrapMethodError()
                val value = bootstrap.invokeWithArguments(*arguments)
                // Coerces the result to the class in arguments[2]; a value that does not fit ends
                // as a wrapped ClassCastException.
                return MethodHandles.identity(arguments[2] as Class<*>).invoke(value)
            } catch (failure: Error) {
                throw failure
            } catch (failure: Throwable) {
                throw BootstrapMethodError(failure)
            }
        }

        fun failure(error: ReflectiveOperationException): LinkageError {
            // A NoSuchMethodException with no cause, for example, becomes a NoSuchMethodError
            // caused by it, while unmatched subtypes become IncompatibleClassChangeError.
            if (error.cause is LinkageError) return error.cause as LinkageError
            var replacement: LinkageError = IncompatibleClassChangeError(error.message)
            if (error is IllegalAccessException) replacement = IllegalAccessError(error.message)
            if (error is NoSuchMethodException) replacement = NoSuchMethodError(error.message)
            if (error is NoSuchFieldException) replacement = NoSuchFieldError(error.message)
            replacement.initCause(if (error.cause == null) error else error.cause)
            return replacement
        }

        /**
         * Never returns; the return type only lets callers write throw pass(t), so any Throwable,
         * checked or not, propagates unchanged.
         */
        fun pass(error: Throwable): RuntimeException {
            throw error
        }
    }
}
