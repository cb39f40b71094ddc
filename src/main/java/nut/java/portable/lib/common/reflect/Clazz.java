package nut.java.portable.lib.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import nut.java.portable.lib.common.util.stream.Stream;

/** Wraps a {@link Class}; equal for the same class. */
public final class Clazz<T> {
    private final Class<T> type;

    private Clazz(final Class<T> type) {
        this.type = type;
    }

    public static <T> Clazz<T> of(final Class<T> type) {
        return new Clazz<>(type);
    }

    /** The wrapped class. */
    public Class<T> type() {
        return this.type;
    }

    public boolean isInstance(final Object o) {
        return this.type.isInstance(o);
    }

    public T cast(final Object o) {
        return this.type.cast(o);
    }

    /**
     * The constants of an enumeration class: the values of its static final fields whose type is assignable to
     * {@code T}, in declaration order (initialises the class).
     */
    public Stream<T> values() {
        final List<T> values = new ArrayList<>();
        for (final Field field : this.type.getDeclaredFields()) {
            final int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && this.type.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    final Object value = field.get(null);
                    if (value != null) {
                        values.add(this.type.cast(value));
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // not readable: not a constant of this class
                }
            }
        }
        return Stream.wrap(values.stream());
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof Clazz && this.type == ((Clazz<?>) o).type;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public String toString() {
        return this.type.getName();
    }
}
