// Stand-in for DataFixerUpper's DataResult (no registry we reach serves it), written from this project's calls:
// a success, or an error message with an optional partial result.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {

    // The result, or the partial result when message is set; null when there is none.
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return success(result);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(partialResult, message);
    }

    public Optional<R> result() {
        return this.message == null ? Optional.ofNullable(this.value) : Optional.empty();
    }

    public Optional<R> resultOrPartial() {
        return Optional.ofNullable(this.value);
    }

    public Optional<String> error() {
        return Optional.ofNullable(this.message).map(Supplier::get);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(this.value == null ? null : function.apply(this.value), this.message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (this.value == null) {
            return new DataResult<>(null, this.message);
        }
        DataResult<T> next = function.apply(this.value);
        return new DataResult<>(next.value, join(this.message, next.message));
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return this.message == null ? this : new DataResult<>(this.value, () -> function.apply(this.message.get()));
    }

    /**
     * Combines both values, partial ones included; the errors of both are kept.
     */
    public <R2, S> DataResult<S> apply2stable(BiFunction<R, R2, S> function, DataResult<R2> second) {
        S combined = this.value == null || second.value == null ? null : function.apply(this.value, second.value);
        return new DataResult<>(combined, join(this.message, second.message));
    }

    private static Supplier<String> join(Supplier<String> first, Supplier<String> second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return () -> first.get() + "; " + second.get();
    }
}
