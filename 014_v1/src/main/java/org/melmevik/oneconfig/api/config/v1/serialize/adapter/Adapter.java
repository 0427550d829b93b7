package org.melmevik.oneconfig.api.config.v1.serialize.adapter;

/**
 * Converts values of one class ({@link #getTargetClass()}) to a plain form ({@link #getOutputClass()}) and back, for
 * classes that are not saved field by field.
 */
public interface Adapter<T, S> {
    S serialize(T value);

    T deserialize(S value);

    Class<T> getTargetClass();

    Class<S> getOutputClass();
}
