package com.sellalia.utils;

/**
 * java.util.Optional for API levels below 24: holds one value or none.
 */
public final class MyOptional<T> {
    private final T value;

    private MyOptional(T value) {
        this.value = value;
    }

    public static <T> MyOptional<T> ofNullable(T value) {
        return new MyOptional<>(value);
    }

    public void ifPresent(MyConsumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
