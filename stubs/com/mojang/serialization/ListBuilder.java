// Stand-in for DataFixerUpper's ListBuilder (no registry we reach serves it), written from this project's calls.
package com.mojang.serialization;

import java.util.function.UnaryOperator;

public interface ListBuilder<T> {

    DynamicOps<T> ops();

    ListBuilder<T> add(T value);

    ListBuilder<T> add(DataResult<T> value);

    ListBuilder<T> withErrorsFrom(DataResult<?> result);

    ListBuilder<T> mapError(UnaryOperator<String> onError);

    /**
     * Builds the list onto the prefix, an existing value or the ops' empty value.
     */
    DataResult<T> build(T prefix);
}
