package lgbt.greenhouse.polyamory.dfu.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.dfu.TestOps;

class PolyamoryOpsTest {

    private static final TestOps OPS = TestOps.INSTANCE;
    private static final PolyamoryComment BEFORE = new PolyamoryComment(PolyamoryComment.Position.BEFORE, "b");
    private static final PolyamoryComment AFTER = new PolyamoryComment(PolyamoryComment.Position.AFTER, "a");

    private static PolyamoryElement<?> number(int value) {
        return OPS.createInt(value);
    }

    /**
     * Takes keys and values alternately, each key a String and each value an element; an odd count
     * runs past the array's end, and a wrong type fails the cast.
     */
    private static PolyamoryElement<?> map(Object... keysAndValues) {
        List<Pair<PolyamoryElement<?>, PolyamoryElement<?>>> pairs = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            pairs.add(Pair.of(OPS.createString((String) keysAndValues[i]), (PolyamoryElement<?>) keysAndValues[i + 1]));
        }
        return OPS.createMap(pairs.stream());
    }

    @Test
    void writesValues() {
        // createNumeric keeps 2.5 as a decimal but turns the whole number 3.0 into an int.
        assertEquals(new PolyamoryDecimal(2.5, Map.of()), OPS.createNumeric(2.5));
        assertEquals(new PolyamoryInt(3, Map.of()), OPS.createNumeric(3.0));
        // 9007199254740993 is 2^53 + 1, which no double holds exactly; the test expects it to stay
        // that exact int.
        assertEquals(new PolyamoryInt(9007199254740993L, Map.of()), OPS.createNumeric(9007199254740993L));
        var list = OPS.createList(Stream.of(OPS.createByte((byte) 1), OPS.createShort((short) 2), OPS.createLong(3), OPS.createFloat(0.5f),
            OPS.createDouble(0.25), OPS.createBoolean(true), OPS.createString("s"), OPS.empty()));
        // Byte, short and long all render as plain integers, 0.5f as 0.5, and empty() as null.
        assertEquals("[1, 2, 3, 0.5, 0.25, true, \"s\", null]", OPS.render(list));
        // The key 7 is not a string, so its entry is dropped.
        var map = OPS.createMap(Stream.of(Pair.of(OPS.createString("a"), number(1)), Pair.of(number(7), number(2)), Pair.of(OPS.createString("b"), number(3))));
        assertEquals("{a: 1, b: 3}", OPS.render(map));
    }

    @Test
    void listBuilderTakesAnEmptyOrListPrefix() {
        var prefix = OPS.withComment(OPS.createList(Stream.of(number(1))), BEFORE);
        // With empty() as prefix a fresh list is started; with a list prefix its comment and items
        // come first and the added ones follow.
        assertEquals("[2]", OPS.render(OPS.listBuilder().add(number(2)).build(OPS.empty()).result().orElseThrow()));
        assertEquals("/* b */ [1, 2]", OPS.render(OPS.listBuilder().add(number(2)).build(prefix).result().orElseThrow()));

        var notAList = OPS.withComment(number(5), AFTER);
        var refused = OPS.listBuilder().add(number(2)).build(notAList);
        // The refused prefix is rendered without its comment in the message, and the partial
        // result is that same instance.
        assertEquals("Cannot append a list to not a list: 5", refused.error().orElseThrow());
        assertSame(notAList, refused.resultOrPartial().orElseThrow());

        // A failed value with a partial result is added and its error kept; one without fails the build.
        var failed = OPS.listBuilder().add(DataResult.error(() -> "bad", number(3))).build(OPS.empty());
        assertEquals("bad", failed.error().orElseThrow());
        assertEquals("[3]", OPS.render(failed.resultOrPartial().orElseThrow()));
        assertEquals("lost", OPS.listBuilder().add(number(2)).add(DataResult.error(() -> "lost")).build(OPS.empty()).error().orElseThrow());
    }

    @Test
    void mapBuilderTakesAnEmptyOrMapPrefix() {
        assertEquals("{a: 1}", OPS.render(OPS.mapBuilder().add("a", number(1)).build(OPS.empty()).result().orElseThrow()));
        // Added entries overwrite the prefix's: a keeps its first place but takes 2, b stays 1,
        // and c is appended.
        var merged = OPS.mapBuilder().add("a", number(2)).add("c", number(3)).build(map("a", number(1), "b", number(1)));
        assertEquals("{a: 2, b: 1, c: 3}", OPS.render(merged.result().orElseThrow()));

        var refused = OPS.mapBuilder().add("a", number(1)).build(OPS.createString("x"));
        // The string prefix appears quoted in the message, and the partial result equals it.
        assertEquals("mergeToMap called with not a map: \"x\"", refused.error().orElseThrow());
        assertEquals(OPS.createString("x"), refused.resultOrPartial().orElseThrow());
    }

    @Test
    void readsValuesAndRendersErrorsWithoutComments() {
        // Ints read back as Long 5, since PolyamoryInt stores a long; decimals read back as
        // Double.
        assertEquals(5L, OPS.getNumberValue(number(5)).result().orElseThrow());
        assertEquals(0.5, OPS.getNumberValue(OPS.createDouble(0.5)).result().orElseThrow());
        assertEquals(true, OPS.getBooleanValue(OPS.createBoolean(true)).result().orElseThrow());
        assertEquals("s", OPS.getStringValue(OPS.createString("s")).result().orElseThrow());
        assertEquals(List.of(number(1)), OPS.getStream(OPS.createList(Stream.of(number(1)))).result().orElseThrow().toList());

        // Comments sit both outside the list and on its item, yet each message below shows bare
        // [1], so error texts leave comments out.
        var commented = OPS.withComment(OPS.createList(Stream.of(OPS.withComment(number(1), BEFORE))), AFTER);
        assertEquals("Not a number: [1]", OPS.getNumberValue(commented).error().orElseThrow());
        assertEquals("Not a boolean: [1]", OPS.getBooleanValue(commented).error().orElseThrow());
        assertEquals("Not a string: [1]", OPS.getStringValue(commented).error().orElseThrow());
        assertEquals("Not a map: [1]", OPS.getMap(commented).error().orElseThrow());
        assertEquals("Not a map: [1]", OPS.getMapEntries(commented).error().orElseThrow());
        assertEquals("Not a map: [1]", OPS.getMapValues(commented).error().orElseThrow());
        assertEquals("true", OPS.getStream(OPS.createBoolean(true)).error().orElseThrow());
    }

    @Test
    void readsMapsWithNullValuesAsMissing() {
        var map = map("a", number(1), "n", OPS.empty());
        MapLike<PolyamoryElement<?>> mapLike = OPS.getMap(map).result().orElseThrow();
        assertEquals(number(1), mapLike.get("a"));
        assertEquals(number(1), mapLike.get(OPS.createString("a")));
        // n holds empty(), yet get returns null as for a missing key; a key that is not a string
        // throws IllegalStateException.
        assertNull(mapLike.get("n"));
        assertThrows(IllegalStateException.class, () -> mapLike.get(number(1)));
        // entries() still lists n with empty() as its value, in insertion order, and getMapValues
        // yields the same pairs.
        assertEquals(List.of(Pair.of(OPS.createString("a"), number(1)), Pair.of(OPS.createString("n"), OPS.empty())), mapLike.entries().toList());
        assertEquals(mapLike.entries().toList(), OPS.getMapValues(map).result().orElseThrow().toList());

        Map<PolyamoryElement<?>, PolyamoryElement<?>> entries = new HashMap<>();
        // getMapEntries hands n to the consumer with a null value, so the key is present but maps
        // to null.
        OPS.getMapEntries(map).result().orElseThrow().accept(entries::put);
        assertEquals(number(1), entries.get(OPS.createString("a")));
        assertTrue(entries.containsKey(OPS.createString("n")));
        assertNull(entries.get(OPS.createString("n")));
    }

    @Test
    void mergesAndRemovesKeepingComments() {
        var list = OPS.withComment(OPS.createList(Stream.of(OPS.withComment(number(1), AFTER))), BEFORE);
        // Merging keeps both the list's comment in front and the item's comment on 1.
        assertEquals("/* b */ [1 /* a */, 2]", OPS.render(OPS.mergeToList(list, number(2)).result().orElseThrow()));
        assertEquals("/* b */ [1 /* a */, 2, 3]", OPS.render(OPS.mergeToList(list, List.of(number(2), number(3))).result().orElseThrow()));
        assertEquals("[2]", OPS.render(OPS.mergeToList(OPS.empty(), number(2)).result().orElseThrow()));
        var notAList = OPS.mergeToList(number(1), number(2));
        assertEquals("mergeToList called with not a list: 1", notAList.error().orElseThrow());
        assertEquals(number(1), notAList.resultOrPartial().orElseThrow());

        var map = OPS.withComment(map("a", OPS.withComment(number(1), AFTER)), BEFORE);
        assertEquals("/* b */ {a: 1 /* a */, b: 2}", OPS.render(OPS.mergeToMap(map, OPS.createString("b"), number(2)).result().orElseThrow()));
        // A key that is not a string is refused, and the partial result is the very same map,
        // comments and all.
        var badKey = OPS.mergeToMap(map, number(9), number(2));
        assertEquals("Key is not a string: 9", badKey.error().orElseThrow());
        assertSame(map, badKey.resultOrPartial().orElseThrow());
        assertEquals("mergeToMap called with not a map: 1", OPS.mergeToMap(number(1), OPS.createString("b"), number(2)).error().orElseThrow());

        // remove drops the entry but keeps the map's comment; on a list, which has no keys, it
        // returns the same instance.
        assertEquals("/* b */ {}", OPS.render(OPS.remove(map, "a")));
        assertSame(list, OPS.remove(list, "a"));
    }

    @Test
    void mergesAMapLikeKeepingEveryStringKey() {
        var map = OPS.withComment(map("a", number(1)), BEFORE);
        // Its get methods only return null; the expected output follows entries(), which mixes the
        // string keys b and c with the number key 3.
        MapLike<PolyamoryElement<?>> values = new MapLike<>() {
            @Override
            public PolyamoryElement<?> get(PolyamoryElement<?> key) {
                return null;
            }

            @Override
            public PolyamoryElement<?> get(String key) {
                return null;
            }

            @Override
            public Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>> entries() {
                return Stream.of(Pair.of(OPS.createString("b"), number(2)), Pair.of(number(3), number(4)), Pair.of(OPS.createString("c"), number(5)));
            }
        };
        var merged = OPS.mergeToMap(map, values);
        // Only the non-string key 3 is named in the error; b and c are still appended after a, and
        // the map's comment stays.
        assertEquals("Some keys are not strings: 3", merged.error().orElseThrow());
        assertEquals("/* b */ {a: 1, b: 2, c: 5}", OPS.render(merged.resultOrPartial().orElseThrow()));
        assertEquals("mergeToMap called with not a map: 1", OPS.mergeToMap(number(1), values).error().orElseThrow());
    }

    @Test
    @SuppressWarnings("unchecked")
    void convertsToOtherOps() {
        var tree = OPS.withComment(map("list", OPS.createList(Stream.of(100, 300, 70000, 3000000000L, 0.5, 0.1).map(OPS::createNumeric)),
            "flag", OPS.createBoolean(true), "name", OPS.createString("s"), "none", OPS.empty()), BEFORE);
        // Converting to the same ops gives back the very tree, not a copy.
        assertSame(tree, OPS.convertTo(OPS, tree));

        // Plain Java values: lists, maps, and each number in the boxed type it was created as.
        DynamicOps<Object> plain = (DynamicOps<Object>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DynamicOps.class},
            (proxy, method, args) -> switch (method.getName()) {
                case "empty" -> "empty";
                case "createList" -> ((Stream<?>) args[0]).toList();
                case "createMap" -> ((Stream<Pair<?, ?>>) args[0]).collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));
                // Every other method, create ones included, returns its first argument unchanged;
                // empty() yields the string empty, which is what none becomes.
                default -> args[0];
            });
        // The expected boxed types are byte 100, short 300, int 70000, long 3000000000, float 0.5
        // and double 0.1, and the map's comment does not appear.
        var expected = Map.of("list", List.of((byte) 100, (short) 300, 70000, 3000000000L, 0.5f, 0.1), "flag", true, "name", "s", "none", "empty");
        assertEquals(expected, OPS.convertTo(plain, tree));
    }

    @Test
    void attachesComments() {
        var element = number(1);
        assertEquals("/* b */ 1", OPS.render(OPS.withComment(element, BEFORE)));
        // withComment leaves its argument unchanged and returns a new element.
        assertTrue(element.getComments().isEmpty());
        assertEquals("1 /* a */", OPS.render(OPS.withComment(DataResult.success(element), AFTER).result().orElseThrow()));

        var builder = element.toBuilder();
        // On a builder, withComment adds to that builder in place, so the returned value is not
        // needed; AFTER is added first yet renders last because each position keeps its own list.
        OPS.withComment(builder, AFTER);
        OPS.withComment(builder, BEFORE);
        assertEquals("/* b */ 1 /* a */", OPS.render(builder.build()));
    }
}
