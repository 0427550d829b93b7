package org.melmevik.oneconfig.utils.v1

/**
 * Reflection helpers that report failure as a value rather than throwing.
 */
object MHUtils {
    /** What a helper gives back: the [value] it made, or a [Failure] (whose [value] is itself). */
    sealed class Result<out T> {
        abstract val value: Any?

        class Success<T>(override val value: T) : Result<T>()

        class Failure(val error: Throwable) : Result<Nothing>() {
            override val value: Any? get() = this
        }
    }

    /**
     * A new instance of [type] through its no-argument constructor; when it has none and [allocateWithoutConstructor]
     * is set, one allocated without running any constructor (its fields hold their zero values).
     */
    @JvmStatic
    fun <T> instantiate(type: Class<T>, allocateWithoutConstructor: Boolean): Result<T> = try {
        val ctor = type.getDeclaredConstructor()
        ctor.isAccessible = true
        Result.Success(ctor.newInstance())
    } catch (e: NoSuchMethodException) {
        if (!allocateWithoutConstructor) Result.Failure(e) else allocate(type)
    } catch (e: Exception) {
        Result.Failure(e)
    }

    private fun <T> allocate(type: Class<T>): Result<T> = try {
        val unsafeClass = Class.forName("sun.misc.Unsafe")
        val field = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        Result.Success(unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), type) as T)
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
