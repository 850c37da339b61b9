/*
 * A small Optional-like holder in which a null value means empty. of rejects null, ofNullable
 * turns null into the shared EMPTY, and get throws NoSuchElementException when empty.
 * DocumentMapper uses orElseNull to pass absent results to setters as null.
 */
package app.convert;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class OptionalValue<T> {

    /**
     * A single shared empty instance, cast unchecked to any T, which is allowed because it holds
     * no value.
     */
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(
    );

    private final T value;

    private OptionalValue() {
        this(null);
    }

    private OptionalValue(T value) {
        this.value = value;
    }

    public static <T> OptionalValue<T> of(T value) {
        Objects.requireNonNull(value);
        return new OptionalValue<>(value);
    }

    public static <T> OptionalValue<T> ofNullable(T value) {
        return value == null ? (OptionalValue<T>) EMPTY
                : new OptionalValue<>(value);
    }

    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    public T get() {
        T value = this.value;
        if (value == null) {
            throw new NoSuchElementException("Optional is empty");
        }
        return value;
    }

    /**
     * Presence means only a non-null value, so every instance made through the null constructor
     * behaves as EMPTY.
     */
    public boolean isPresent() {
        return this.value != null;
    }

    public T orElseNull() {
        return this.isPresent() ? this.value : null;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }

        Class<?> thatClass = that.getClass();
        // Requires the exact class, so a present value never equals an object of another type.
        if (OptionalValue.class != thatClass) {
            return false;
        }

        OptionalValue<?> thatObj = (OptionalValue<?>) that;
        if (!this.isPresent()) {
            return !thatObj.isPresent();
        }
        if (!thatObj.isPresent()) {
            return false;
        }
        // Two present values are compared with the held value's own equals.
        return get().equals(thatObj.get());
    }

    @Override
    public int hashCode() {
        if (!this.isPresent()) {
            return 0;
        }
        return get().hashCode();
    }

    @Override
    public String toString() {
        // An empty value prints as Optional[null], and a present one as, for example,
        // Optional[abc].
        return String.format("Optional[%s]", Objects.toString(this.value));
    }
}
