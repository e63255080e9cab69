/*
 * Callback for a value; andThen returns one that runs this, then after, on it.
 */
package com.sellalia.utils;

/**
 * java.util.function.Consumer for API levels below 24.
 */
public interface MyConsumer<T> {
    void accept(T t);

    default MyConsumer<T> andThen(MyConsumer<? super T> after) {
        return t -> {
            accept(t);
            after.accept(t);
        };
    }
}
