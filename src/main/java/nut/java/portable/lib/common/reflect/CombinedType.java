package nut.java.portable.lib.common.reflect;

import java.lang.reflect.ParameterizedType;

import nut.java.portable.lib.common.core._Object;

/** A class with its type arguments, e.g. {@code List<String>}, for deserialising generic containers. */
public class CombinedType extends _Object {
    private final Clazz<?> clazz;
    private final CombinedType[] arguments;

    public CombinedType(final Clazz<?> clazz, final CombinedType... arguments) {
        this.clazz = clazz;
        this.arguments = arguments;
    }

    /** The combined type of a reflected type (class or parameterized type); other types give {@code Object}. */
    public static CombinedType of(final java.lang.reflect.Type type) {
        if (type instanceof Class) {
            return new CombinedType(Clazz.of((Class<?>) type));
        } else if (type instanceof ParameterizedType) {
            final java.lang.reflect.Type[] types = ((ParameterizedType) type).getActualTypeArguments();
            final CombinedType[] arguments = new CombinedType[types.length];
            for (int i = 0; i < types.length; i++) {
                arguments[i] = CombinedType.of(types[i]);
            }
            return new CombinedType(Clazz.of((Class<?>) ((ParameterizedType) type).getRawType()), arguments);
        }
        return new CombinedType(Clazz.of(Object.class));
    }

    public Clazz<?> clazz() {
        return this.clazz;
    }

    public CombinedType[] arguments() {
        return this.arguments.clone();
    }
}
