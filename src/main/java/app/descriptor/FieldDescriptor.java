/*
 * Holds a field name with a map from annotation class to annotation value. Equality and hashing
 * use both the name and the map, and of builds a descriptor with no properties.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;


public final class FieldDescriptor {
    public final Map<Class<?>, Object> properties;
    public final String name;

    @Override
    public final String toString() {
        return new StringBuilder("FieldDescriptor{name=").append(name).append(", properties=").append(properties.values()).append("}").toString();
    }

    /**
     * Returns null when clazz has no entry. The cast is unchecked, so a value stored under the
     * wrong key fails only where the result is used.
     */
    public final <T extends Annotation> T getProperty(final Class<T> clazz) {
        return (T) properties.get(clazz);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        final FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    @Override
    public final int hashCode() {

        // Uses the usual multiply-by-31 combination of the same two fields that equals compares,
        // so equal descriptors hash alike.
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    /**
     * The map is stored as passed, so later changes by the caller show through this descriptor.
     */
    public FieldDescriptor(final String name, Map<Class<?>, Object> emptyMap) {
        this.name = name;
        this.properties = emptyMap;
    }

    public static FieldDescriptor of(final String s) {
        // The map from Collections.emptyMap is immutable and shared.
        return new FieldDescriptor(s, Collections.emptyMap());
    }
}
