// Stand-in for DataFixerUpper's MapLike (no registry we reach serves it), written from this project's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

import javax.annotation.Nullable;

public interface MapLike<T> {

    @Nullable
    T get(T key);

    @Nullable
    T get(String key);

    Stream<Pair<T, T>> entries();
}
