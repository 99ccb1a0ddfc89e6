/*
 * SCORES is a plain codec between a name-to-number map and any DynamicOps; main wraps it with
 * CommentedValueCodec and runs it over TestOps. The tree is built with comments, decoded, edited
 * and encoded again, then decoded with a bad value, and each step prints TestWriter's one-line
 * rendering or the error text.
 */
package lgbt.greenhouse.polyamory.dfu;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValueCodec;

/**
 * The library's example: decodes a commented map of names to numbers, changes the value, encodes
 * it back with its comments in place, then shows the error for a string where a number belongs.
 */
public final class Example {

    private static final Codec<Map<String, Integer>> SCORES = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Map<String, Integer>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                DataResult<Map<String, Integer>> scores = DataResult.success(new LinkedHashMap<>());
                for (Pair<T, T> entry : entries.toList()) {
                    // Pairs the key read as a string with the value read as a number; if either
                    // read fails, this entry's result is an error.
                    var score = ops.getStringValue(entry.getFirst()).apply2stable(Pair::of, ops.getNumberValue(entry.getSecond()));
                    scores = scores.apply2stable((map, pair) -> {
                        // intValue truncates, so a decimal 2.7 would be stored as 2, and a long
                        // outside the int range wraps.
                        map.put(pair.getFirst(), pair.getSecond().intValue());
                        return map;
                    }, score);
                }
                return scores.map(map -> Pair.of(map, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<String, Integer> input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            input.forEach((name, score) -> builder.add(name, ops.createInt(score)));
            return builder.build(prefix);
        }
    };

    public static void main(String[] args) {
        TestOps ops = TestOps.INSTANCE;
        PolyamoryElement<?> tree = ops.withComment(ops.createMap(Stream.of(
            Pair.of(ops.createString("ada"), ops.withComment(ops.createInt(3), new PolyamoryComment(PolyamoryComment.Position.AFTER, "first place"))),
            Pair.of(ops.createString("bob"), ops.createInt(1)))), new PolyamoryComment(PolyamoryComment.Position.BEFORE, "scores"));
        System.out.println("Read:    " + ops.render(tree));

        Codec<CommentedValue<Map<String, Integer>>> codec = CommentedValueCodec.create(SCORES);
        CommentedValue<Map<String, Integer>> scores = codec.decode(ops, tree).result().orElseThrow().getFirst();
        // Copying into a LinkedHashMap leaves the decoded value untouched, keeps ada and bob in
        // front and puts the new cy last.
        Map<String, Integer> changed = new LinkedHashMap<>(scores.value());
        changed.put("bob", 2);
        changed.put("cy", 5);
        PolyamoryElement<?> written = codec.encode(scores.copyReplacingValue(changed), ops, ops.empty()).result().orElseThrow();
        System.out.println("Written: " + ops.render(written));

        // Adds cy: "ten" to the original tree; decoding then fails where SCORES reads that value
        // with getNumberValue, and error() yields the printed message.
        PolyamoryElement<?> mistake = ops.mergeToMap(tree, ops.createString("cy"), ops.createString("ten")).result().orElseThrow();
        System.out.println("Error:   " + codec.decode(ops, mistake).error().orElseThrow());
    }
}
