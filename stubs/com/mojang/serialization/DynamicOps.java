// Stand-in for DataFixerUpper's DynamicOps (no registry we reach serves it), written from this project's calls:
// the methods PolyamoryOps overrides, and the recursive list and map conversion that convertTo calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

public interface DynamicOps<T> {

    T empty();

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    T createNumeric(Number number);

    T createByte(byte value);

    T createShort(short value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    DataResult<Boolean> getBooleanValue(T input);

    T createBoolean(boolean value);

    DataResult<String> getStringValue(T input);

    T createString(String value);

    DataResult<T> mergeToList(T list, T value);

    DataResult<T> mergeToList(T list, List<T> values);

    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<T> mergeToMap(T map, MapLike<T> values);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    DataResult<Consumer<BiConsumer<T, T>>> getMapEntries(T input);

    DataResult<MapLike<T>> getMap(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> input);

    T remove(T input, String key);

    ListBuilder<T> listBuilder();

    RecordBuilder<T> mapBuilder();

    /**
     * Converts every item with convertTo; an input that is not a list gives an empty list.
     */
    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).resultOrPartial().orElseGet(Stream::empty).map(item -> convertTo(outOps, item)));
    }

    /**
     * Converts every key and value with convertTo; an input that is not a map gives an empty map.
     */
    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).resultOrPartial().orElseGet(Stream::empty)
            .map(entry -> Pair.of(convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond()))));
    }
}
