// Stand-in for DataFixerUpper's Codec (no registry we reach serves it), written from this project's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {

    /**
     * Reads a value from the input, paired with whatever of the input it did not use.
     */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /**
     * Writes the value onto the prefix.
     */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
