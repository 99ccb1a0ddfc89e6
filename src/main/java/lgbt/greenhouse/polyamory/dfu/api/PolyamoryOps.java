/*
 * Adapts Polyamory elements to DynamicOps so codecs can read and write them, with the concrete
 * format given to the protected constructor by subclasses. Create methods produce comment-free
 * elements, and read accessors return DataResult errors that render the offending element without
 * comments through the format's writer. Merge methods rebuild lists and maps through their
 * builders and carry over the target's comments. The nested list and record builders collect
 * entries in a PolyamoryListBuilder or PolyamoryMapBuilder until build joins them with a prefix.
 * Converting to another PolyamoryOps passes the element through unchanged, so its comments
 * survive, while other targets receive plain values.
 */
package lgbt.greenhouse.polyamory.dfu.api;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.ListBuilder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.PolyamoryFormat;
import lgbt.greenhouse.polyamory.core.api.PolyamoryWriter;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryStringBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryNull;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;
import lgbt.greenhouse.polyamory.core.impl.PolyamoryConstants;

public abstract class PolyamoryOps<Writer extends PolyamoryWriter, Format extends PolyamoryFormat<?, Writer>> implements DynamicOps<PolyamoryElement<?>>, PolyamoryCommentOps<PolyamoryElement<?>> {

    /**
     * Its writer renders elements in error messages, and its name labels the createMap log line.
     */
    private final Format format;

    protected PolyamoryOps(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return this.format;
    }


    @Override
    public PolyamoryElement<?> empty() {
        return PolyamoryNull.INSTANCE;
    }

    /**
     * For targets other than PolyamoryOps, integers and decimals go to the narrowest output type
     * that holds them exactly: 5 becomes a byte and 3.5 a float, while 3.1 stays a double because
     * its float rounding differs. An element of a type not matched here throws
     * UnsupportedOperationException.
     */
    @Override
    public <U> U convertTo(DynamicOps<U> outOps, PolyamoryElement<?> input) {
        return convertComments(outOps, input, () -> switch (input) {
            case PolyamoryNull unused -> outOps.empty();
            case PolyamoryMap map -> convertMap(outOps, map);
            case PolyamoryList list -> convertList(outOps, list);
            case PolyamoryBoolean boole -> outOps.createBoolean(boole.value());
            case PolyamoryString string -> outOps.createString(string.value());
            case PolyamoryInt number -> createLong(outOps, number.asLong());
            case PolyamoryDecimal number -> createDouble(outOps, number.asDouble());
            default -> throw new UnsupportedOperationException("Invalid input type");
        });
    }

    /**
     * The switch arrives as a Supplier, so it runs only for targets other than PolyamoryOps. When
     * outOps is any PolyamoryOps, the input is returned as is with its comments, and the unchecked
     * cast assumes that ops uses PolyamoryElement as its value type.
     */
    private static <U> U convertComments(DynamicOps<U> outOps, PolyamoryElement<?> input, Supplier<U> convertedValue) {
        if (outOps instanceof PolyamoryOps<?, ?>) {
            return (U) input;
        }
        return convertedValue.get();
    }

    /**
     * Tries byte, then short, then int, by casting down and comparing back to the long. For
     * example, 200 fails the byte check because (byte) 200 is -56, but it passes the short check,
     * so createShort is called.
     */
    private static <U> U createLong(DynamicOps<U> outOps, long asLong) {
        byte asByte = (byte) asLong;
        if (asByte == asLong) {
            return outOps.createByte(asByte);
        }
        short asShort = (short) asLong;
        if (asShort == asLong) {
            return outOps.createShort(asShort);
        }
        int asInt = (int) asLong;
        if (asInt == asLong) {
            return outOps.createInt(asInt);
        }
        return outOps.createLong(asLong);
    }

    /**
     * A float is used only when narrowing round-trips exactly: 0.5 becomes a float, but 0.1 does
     * not, since (float) 0.1 widens back to a different double.
     */
    private static <U> U createDouble(DynamicOps<U> outOps, double asDouble) {
        float asFloat = (float) asDouble;
        if (asFloat == asDouble) {
            return outOps.createFloat(asFloat);
        }
        return outOps.createDouble(asDouble);
    }

    /**
     * The stored value of an int or decimal element is returned as is, with no narrowing. Any
     * other element, including the null element, yields an error.
     */
    @Override
    public DataResult<Number> getNumberValue(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryInt polyamoryInt) {
            return DataResult.success(polyamoryInt.value());
        }
        if (input instanceof PolyamoryDecimal polyamoryDecimal) {
            return DataResult.success(polyamoryDecimal.value());
        }
        return DataResult.error(() -> "Not a number: " + toFormattedStringNoComments(input));
    }

    @Override
    public PolyamoryElement<?> createNumeric(Number number) {
        // A number counts as decimal when its double view differs from that view cut to a long.
        // 2.5 compares 2.5 with 2 and becomes a decimal. BigDecimal.compareTo ignores scale, so 3.0
        // compares equal to 3 and becomes an integer, taken from the long view, which stays exact
        // above 2^53 where the double view rounds.
        boolean isDouble = new BigDecimal(number.doubleValue()).compareTo(BigDecimal.valueOf((long) number.doubleValue())) != 0;
        // Both branches go through the narrowing helpers with this ops, so the call lands on one
        // of the create methods below. In this class each of them builds a comment-free
        // PolyamoryInt or PolyamoryDecimal.
        return isDouble ? createDouble(this, number.doubleValue()) : createLong(this, number.longValue());
    }

    /**
     * Each integral creator wraps the value in a PolyamoryInt with an empty comment map, and the
     * float and double creators do the same with PolyamoryDecimal.
     */
    @Override
    public PolyamoryElement<?> createByte(byte value) {
        return new PolyamoryInt(value, Collections.emptyMap());
    }

    @Override
    public PolyamoryElement<?> createShort(short value) {
        return new PolyamoryInt(value, Collections.emptyMap());
    }

    @Override
    public PolyamoryElement<?> createInt(int value) {
        return new PolyamoryInt(value, Collections.emptyMap());
    }

    @Override
    public PolyamoryElement<?> createLong(long value) {
        return new PolyamoryInt(value, Collections.emptyMap());
    }

    @Override
    public PolyamoryElement<?> createFloat(float value) {
        return new PolyamoryDecimal(value, Collections.emptyMap());
    }

    @Override
    public PolyamoryElement<?> createDouble(double value) {
        return new PolyamoryDecimal(value, Collections.emptyMap());
    }

    @Override
    public DataResult<Boolean> getBooleanValue(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryBoolean bool) {
            return DataResult.success(bool.value());
        }
        return DataResult.error(() -> "Not a boolean: " + toFormattedStringNoComments(input));
    }

    @Override
    public PolyamoryElement<?> createBoolean(boolean value) {
        return new PolyamoryBoolean(value, Collections.emptyMap());
    }

    @Override
    public DataResult<String> getStringValue(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryString polyamoryString) {
            return DataResult.success(polyamoryString.value());
        }
        return DataResult.error(() -> "Not a string: " + toFormattedStringNoComments(input));
    }

    @Override
    public PolyamoryElement<?> createString(String string) {
        return new PolyamoryString(string, Collections.emptyMap());
    }

    /**
     * The target must be a list or exactly PolyamoryNull.INSTANCE, compared by identity. The
     * result is a new list holding the target's comments, then its old entries, then the input.
     * Any other target fails, and the error keeps the target as its partial result.
     */
    @Override
    public DataResult<PolyamoryElement<?>> mergeToList(PolyamoryElement<?> list, PolyamoryElement<?> input) {
        if (!(list instanceof PolyamoryList) && list != this.empty()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + toFormattedStringNoComments(list), list);
        }
        PolyamoryListBuilder output = new PolyamoryListBuilder();
        output.setComments(list.getComments());
        if (list instanceof PolyamoryList oldList) {
            output.addAll(oldList.toBuilder());
        }
        output.addBuilder(input.toBuilder());
        return DataResult.success(output.build());
    }

    /**
     * Works like the single-value merge, appending the values in list order. An empty values list
     * yields a rebuilt copy of the target, or a fresh list when the target is the null element.
     */
    @Override
    public DataResult<PolyamoryElement<?>> mergeToList(PolyamoryElement<?> list, List<PolyamoryElement<?>> values) {
        if (!(list instanceof PolyamoryList) && list != this.empty()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + toFormattedStringNoComments(list), list);
        }
        PolyamoryListBuilder output = new PolyamoryListBuilder();
        output.setComments(list.getComments());
        if (list instanceof PolyamoryList oldList) {
            output.addAll(oldList.toBuilder());
        }
        values.forEach((element) -> output.addBuilder(element.toBuilder()));
        return DataResult.success(output.build());
    }

    /**
     * Only string keys are accepted, because the map builder is keyed by plain String. A
     * non-string key fails, and the unchanged target becomes the partial result. The new entry is
     * put after the old entries are merged in.
     */
    @Override
    public DataResult<PolyamoryElement<?>> mergeToMap(PolyamoryElement<?> map, PolyamoryElement<?> key, PolyamoryElement<?> value) {
        if (!(map instanceof PolyamoryMap) && map != this.empty()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + toFormattedStringNoComments(map), map);
        }
        if (key instanceof PolyamoryString string) {
            PolyamoryMapBuilder output = new PolyamoryMapBuilder();
            output.setComments(map.getComments());
            if (map instanceof PolyamoryMap oldMap) {
                output.merge(oldMap.toBuilder());
            }
            output.putBuilder(string.value(), value.toBuilder());
            return DataResult.success(output.build());
        }
        return DataResult.error(() -> "Key is not a string: " + toFormattedStringNoComments(key), map);
    }

    /**
     * Non-string keys are collected instead of stopping the loop, so every string-keyed entry is
     * still added. If any key was skipped, the error carries the map built so far as its partial
     * result. The skipped keys are joined with no separator, so keys 1 and 2 read as "12".
     */
    @Override
    public DataResult<PolyamoryElement<?>> mergeToMap(PolyamoryElement<?> map, MapLike<PolyamoryElement<?>> values) {
        if (!(map instanceof PolyamoryMap) && map != this.empty()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + toFormattedStringNoComments(map), map);
        }
        PolyamoryMapBuilder output = new PolyamoryMapBuilder();
        output.setComments(map.getComments());
        if (map instanceof PolyamoryMap oldMap) {
            output.merge(oldMap.toBuilder());
        }

        List<PolyamoryElement<?>> missed = new ArrayList<>();
        values.entries().forEach((entry) -> {
            PolyamoryElement<?> key = entry.getFirst();
            if (key instanceof PolyamoryString polyamoryString) {
                output.putBuilder(polyamoryString.value(), entry.getSecond().toBuilder());
            } else {
                missed.add(key);
            }
        });

        if (!missed.isEmpty()) {
            return DataResult.error(() -> "Some keys are not strings: " + missed.stream().map(this::toFormattedStringNoComments).collect(Collectors.joining()), output.build());
        }

        return DataResult.success(output.build());
    }

    /**
     * Each String key is wrapped in a comment-free PolyamoryString so the pairs use the ops'
     * element type. Values, null elements included, pass through as stored.
     */
    @Override
    public DataResult<Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>>> getMapValues(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryMap map) {
            return DataResult.success(map.entrySet().stream().map((entry) -> Pair.of(new PolyamoryString(entry.getKey(), Collections.emptyMap()), entry.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + toFormattedStringNoComments(input));
    }

    /**
     * Unlike getMapValues, a stored null element reaches the consumer as a Java null. The map's
     * entries are read again each time the returned consumer runs.
     */
    @Override
    public DataResult<Consumer<BiConsumer<PolyamoryElement<?>, PolyamoryElement<?>>>> getMapEntries(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryMap map) {
            return DataResult.success(c -> {
                for (Map.Entry<String, PolyamoryElement<?>> entry : map.entrySet()) {
                    c.accept(this.createString(entry.getKey()), entry.getValue() instanceof PolyamoryNull ? null : entry.getValue());
                }
            });
        }
        return DataResult.error(() -> "Not a map: " + toFormattedStringNoComments(input));
    }

    /**
     * The MapLike view reports a stored null element as absent, as getMapEntries does, while
     * entries() still yields null elements as they are.
     */
    @Override
    public DataResult<MapLike<PolyamoryElement<?>>> getMap(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryMap map) {
            return DataResult.success(new MapLike<>() {
                @Override
                @Nullable
                public PolyamoryElement<?> get(String key) {
                    PolyamoryElement<?> element = map.get(key);
                    if (element instanceof PolyamoryNull) {
                        return null;
                    }
                    return element;
                }

                @Override
                @Nullable
                public PolyamoryElement<?> get(PolyamoryElement<?> key) {
                    // A non-string key throws IllegalStateException instead of returning null or
                    // an error result.
                    if (key instanceof PolyamoryString stringKey) {
                        return get(stringKey.value());
                    }
                    throw new IllegalStateException("Not a string: " + key);
                }

                @Override
                public Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>> entries() {
                    return map.entrySet().stream().map((e) -> Pair.of(new PolyamoryStringBuilder(e.getKey()).build(), e.getValue()));
                }

                @Override
                public String toString() {
                    return "MapLike[" + map + "]";
                }
            });
        }
        return DataResult.error(() -> "Not a map: " + toFormattedStringNoComments(input));
    }

    /**
     * createMap has no error channel, so non-string keys are only logged, together with the
     * format's name, and are left out. The returned map holds the string-keyed pairs in stream
     * order.
     */
    @Override
    public PolyamoryElement<?> createMap(Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>> input) {
        PolyamoryMapBuilder map = new PolyamoryMapBuilder();

        List<PolyamoryElement<?>> missed = new ArrayList<>();
        input.forEachOrdered((pair) -> {
            if (pair.getFirst() instanceof PolyamoryString string) {
                map.putBuilder(string.value(), pair.getSecond().toBuilder());
            } else {
                missed.add(pair.getFirst());
            }
        });

        if (!missed.isEmpty()) {
            PolyamoryConstants.LOG.error("Some keys within a created {} map are not strings: {}", format.name(), missed.stream().map(this::toFormattedStringNoComments).collect(Collectors.joining()));
        }

        return map.build();
    }


    /**
     * The stream comes straight from the list. The error message is the rendered element alone,
     * with no label.
     */
    @Override
    public DataResult<Stream<PolyamoryElement<?>>> getStream(PolyamoryElement<?> input) {
        if (input instanceof PolyamoryList list) {
            return DataResult.success(list.stream());
        }
        return DataResult.error(() -> toFormattedStringNoComments(input));
    }

    /**
     * Each element is copied into the new list through its builder, keeping stream order.
     */
    @Override
    public PolyamoryElement<?> createList(Stream<PolyamoryElement<?>> input) {
        PolyamoryListBuilder list = new PolyamoryListBuilder();
        input.forEachOrdered(polyamoryElement -> list.addBuilder(polyamoryElement.toBuilder()));
        return list.build();
    }

    /**
     * Inputs that are not maps are returned unchanged instead of failing. For a map, the result is
     * rebuilt from its builder with the key removed.
     */
    @Override
    public PolyamoryElement<?> remove(PolyamoryElement<?> input, String key) {
        if (input instanceof PolyamoryMap map) {
            PolyamoryMapBuilder builder = map.toBuilder();
            return builder.remove(key).build();
        }
        return input;
    }

    @Override
    public ListBuilder<PolyamoryElement<?>> listBuilder() {
        return new PolyamoryOpsListBuilder();
    }

    /**
     * The pending list is kept inside a DataResult, so errors from added values collect next to
     * the entries. Each method replaces the field and returns this, so all calls on one instance
     * extend a single chain.
     */
    private final class PolyamoryOpsListBuilder implements ListBuilder<PolyamoryElement<?>> {

        /**
         * Starts as a stable success holding an empty builder. Once the field becomes an error
         * with no partial result, later map calls have no list left to add to.
         */
        private DataResult<PolyamoryListBuilder> builder = DataResult.success(new PolyamoryListBuilder(), Lifecycle.stable());

        @Override
        public DynamicOps<PolyamoryElement<?>> ops() {
            return PolyamoryOps.this;
        }


        @Override
        public ListBuilder<PolyamoryElement<?>> add(PolyamoryElement<?> value) {
            // The builder is changed inside map and then returned, so the same
            // PolyamoryListBuilder moves along the chain.
            this.builder = this.builder.map((list) -> {
                list.addBuilder(value.toBuilder());
                return list;
            });
            return this;
        }

        @Override
        public ListBuilder<PolyamoryElement<?>> add(DataResult<PolyamoryElement<?>> value) {
            // A value with neither a result nor a partial result passes only its error on to the
            // builder. Otherwise apply2stable adds it and merges its errors into the builder.
            if (value.resultOrPartial().isEmpty()) {
                return this.withErrorsFrom(value);
            }
            this.builder = this.builder.apply2stable((list, element) -> list.addBuilder(element.toBuilder()), value);
            return this;
        }

        @Override
        public ListBuilder<PolyamoryElement<?>> withErrorsFrom(DataResult<?> result) {
            // flatMap keeps the current list but takes on result's outcome. An error in result
            // turns the builder into an error, and a success leaves it as it was.
            this.builder = this.builder.flatMap((r) -> result.map((v) -> r));
            return this;
        }

        @Override
        public ListBuilder<PolyamoryElement<?>> mapError(UnaryOperator<String> onError) {
            this.builder = this.builder.mapError(onError);
            return this;
        }

        /**
         * A prefix identical to the empty element yields just the built list. A list prefix yields
         * a new list with the prefix's comments and entries first, then the built list's comments
         * and entries. Any other prefix fails, with the prefix as the partial result.
         */
        @Override
        public DataResult<PolyamoryElement<?>> build(PolyamoryElement<?> prefix) {
            return this.builder.flatMap(list -> {
                        if (prefix == this.ops().empty()) {
                            return DataResult.success(list.build(), Lifecycle.stable());
                        }

                        if (prefix instanceof PolyamoryList prefixAsList) {
                            var newBuilder = new PolyamoryListBuilder().commentsFrom(prefix.toBuilder()).addAll(prefixAsList.toBuilder()).commentsFrom(list).addAll(list);
                            return DataResult.success(newBuilder.build(), Lifecycle.stable());
                        }

                        return DataResult.error(() -> "Cannot append a list to not a list: " + toFormattedStringNoComments(prefix), prefix);
                    }
            );
        }
    }

    @Override
    public RecordBuilder<PolyamoryElement<?>> mapBuilder() {
        return new PolyamoryOpsMapBuilder();
    }

    /**
     * AbstractStringBuilder turns keys into strings through this ops and collects errors. This
     * class supplies the backing PolyamoryMapBuilder, appends entries, and joins the result with a
     * prefix.
     */
    private class PolyamoryOpsMapBuilder extends RecordBuilder.AbstractStringBuilder<PolyamoryElement<?>, PolyamoryMapBuilder> {
        protected PolyamoryOpsMapBuilder() {
            super(PolyamoryOps.this);
        }

        @Override
        protected PolyamoryMapBuilder initBuilder() {
            return new PolyamoryMapBuilder();
        }

        @Override
        protected PolyamoryMapBuilder append(String key, PolyamoryElement<?> value, PolyamoryMapBuilder builder) {
            builder.putBuilder(key, value.toBuilder());
            return builder;
        }

        @Override
        protected DataResult<PolyamoryElement<?>> build(PolyamoryMapBuilder builder, PolyamoryElement<?> prefix) {
            // A map prefix is combined with the built entries into a fresh builder
            if (prefix == null || prefix instanceof PolyamoryNull) {
                // Here a null prefix or any PolyamoryNull counts as empty, not only the shared
                // instance that the list builder checks by identity.
                return DataResult.success(builder.build());
            }
            if (prefix instanceof PolyamoryMap prefixAsMap) {
                // The prefix's entries are merged in first, and the built entries second.
                var newBuilder = new PolyamoryMapBuilder().merge(prefixAsMap.toBuilder()).merge(builder);
                return DataResult.success(newBuilder.build());
            }
            return DataResult.error(() -> "mergeToMap called with not a map: " + toFormattedStringNoComments(prefix), prefix);
        }
    }

    /**
     * Comments are cleared on a rebuilt copy before it is rendered with this format's writer, so
     * error messages and the createMap log line show only the data.
     */
    private String toFormattedStringNoComments(PolyamoryElement<?> input) {
        return input.toBuilder().clearComments().build().toFormattedString(format::writer);
    }

}
