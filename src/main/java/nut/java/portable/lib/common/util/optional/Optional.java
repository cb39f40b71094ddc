package nut.java.portable.lib.common.util.optional;

import java.util.NoSuchElementException;
import java.util.Objects;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.reflect.Clazz;

/** A value that may be absent. */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(final T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    /** Throws {@link NullPointerException} on null. */
    public static <T> Optional<T> of(final T value) {
        return new Optional<>(Objects.requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(final T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    /** The mapped value; empty when absent or when the function returns null. */
    public <U> Optional<U> map(final _IFunction<? super T, ? extends U> function) {
        return this.value == null ? empty() : ofNullable(function.exec(this.value));
    }

    public Optional<T> filter(final _IPredicate<? super T> predicate) {
        return this.value != null && predicate.exec(this.value) ? this : empty();
    }

    /** Kept iff the runtime class of the value is exactly {@code clazz}. */
    public <U> Optional<U> filterEqualsCast(final Clazz<U> clazz) {
        return this.value != null && this.value.getClass() == clazz.type() ? ofNullable(clazz.cast(this.value)) : empty();
    }

    /** Kept iff the value is an instance of {@code clazz}. */
    public <U> Optional<U> filterInstanceCast(final Clazz<U> clazz) {
        return clazz.isInstance(this.value) ? ofNullable(clazz.cast(this.value)) : empty();
    }

    public boolean isPresent() {
        return this.value != null;
    }

    /** Throws {@link NoSuchElementException} when empty. */
    public T get() {
        if (this.value == null) {
            throw new NoSuchElementException("No value present");
        }
        return this.value;
    }

    public T orElse(final T other) {
        return this.value == null ? other : this.value;
    }

    public T orElseNull() {
        return this.value;
    }

    public <X extends Throwable> T orElseThrow(final _ISupplier<? extends X> supplier) throws X {
        if (this.value == null) {
            throw supplier.exec();
        }
        return this.value;
    }
}
