/*
 * Tests CommentedValueCodec by decoding a commented TestOps tree into root comments, comments
 * keyed by path, and the value, then encoding a comment-stripped copy to see the comments return.
 * Each test decodes the shared TREE_VALUE afresh, and the encode tests rely on copyReplacingValue
 * swapping the value while keeping every comment. The asserted paths write map keys in braces with
 * '}' escaped by a backslash, list indices in brackets, and join the steps with dots.
 */
package lgbt.greenhouse.polyamory.dfu.api.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.dfu.TestOps;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithInternal;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithoutInternal;

class CommentedValueCodecTest
{
	private static final TestOps OPS = TestOps.INSTANCE;

	/**
	 * Hands the input over as the value and back; a null value does not encode.
	 */
	@SuppressWarnings("unchecked")
	private static final Codec<Object> TREE = new Codec<>()
	{
		// Returns the whole input as the value, with an empty remainder, so the decoded value
		// still carries its comments; the check that TREE_VALUE equals decoded.value() depends on
		// this.
		@Override
		public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input)
		{
			return DataResult.success(Pair.of(input, ops.empty()));
		}

		@Override
		public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix)
		{
			// Returns the value itself as the encoded form and ignores the prefix; a null value
			// gives the "No value" error that the failure test expects.
			return input == null ? DataResult.error(() -> "No value") : DataResult.success((T) input);
		}
	};
	private static final CommentedValueCodec<Object> CODEC = CommentedValueCodec.create(TREE);

	private static PolyamoryComment comment(PolyamoryComment.Position position, String text)
	{
		return new PolyamoryComment(position, text);
	}

	private static PolyamoryElement<?> commented(PolyamoryElement<?> element, String text)
	{
		// Every helper comment is BEFORE; only the root gets an AFTER comment, added outside the
		// helper.
		return OPS.withComment(element, comment(PolyamoryComment.Position.BEFORE, text));
	}

	private static PolyamoryElement<?> map(Object... keysAndValues)
	{
		var builder = OPS.mapBuilder();
		// Arguments alternate key string and element, so map("a", x) makes one entry; an odd count
		// throws at keysAndValues[i + 1].
		for(int i = 0; i < keysAndValues.length; i += 2) builder.add((String) keysAndValues[i], (PolyamoryElement<?>) keysAndValues[i + 1]);
		// orElseThrow fails the test at once if the builder reports an error.
		return builder.build(OPS.empty()).result().orElseThrow();
	}

	// Root comments added after-first, a '}' and a ']' before a '.' in a key, and a list item
	// whose comment is the shared prefix of two deeper paths.
	private static final PolyamoryElement<?> TREE_VALUE = OPS.withComment(commented(map(
		"a", commented(OPS.createInt(1), "x"),
		"k}].x", commented(OPS.createInt(2), "y"),
		"l", OPS.createList(Stream.of(OPS.createInt(0), commented(map("b", commented(OPS.createBoolean(true), "w"), "c", commented(OPS.createBoolean(false), "v")), "z")))),
		"root"), comment(PolyamoryComment.Position.AFTER, "end"));

	private static CommentedValue<Object> decode(PolyamoryElement<?> element)
	{
		return CODEC.decode(OPS, element).result().orElseThrow().getFirst();
	}

	private static PolyamoryElement<?> stripped(PolyamoryElement<?> element)
	{
		// With comments cleared, any comment in the encoded output must come from the decoded
		// paths.
		return element.toBuilder().clearComments().build();
	}

	@Test
	void decodeKeepsCommentsByPath()
	{
		var decoded = decode(TREE_VALUE);
		assertEquals(List.of(comment(PolyamoryComment.Position.BEFORE, "root"), comment(PolyamoryComment.Position.AFTER, "end")), decoded.rootComments());
		var before = PolyamoryComment.Position.BEFORE;
		// Item 0 of "l" has no comment and so no key, while item 1 holds "z" at "{l}.[1]" and its
		// map entries sit one step deeper, at "{l}.[1].{b}".
		assertEquals(Map.of("{a}", List.of(comment(before, "x")), "{k\\}].x}", List.of(comment(before, "y")), "{l}.[1]", List.of(comment(before, "z")),
			"{l}.[1].{b}", List.of(comment(before, "w")), "{l}.[1].{c}", List.of(comment(before, "v"))), decoded.internalComments());
		assertEquals(TREE_VALUE, decoded.value());

		var scalar = decode(commented(OPS.createInt(1), "x"));
		// A value with no comments below the root decodes to the record without internal comments.
		assertEquals(new CommentedValueWithoutInternal<>(List.of(comment(before, "x")), scalar.value()), scalar);

		// Each method of these ops returns null, so the codec finds no comments and passes the
		// value through unchanged.
		DynamicOps<Object> plainOps = (DynamicOps<Object>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DynamicOps.class}, (proxy, method, args) -> null);
		assertEquals(new CommentedValueWithoutInternal<>(List.of(), TREE_VALUE), CODEC.decode(plainOps, TREE_VALUE).result().orElseThrow().getFirst());
	}

	@Test
	void encodePutsCommentsBack()
	{
		var decoded = decode(TREE_VALUE);
		var encoded = CODEC.encode(decoded.copyReplacingValue(stripped(TREE_VALUE)), OPS, OPS.empty());
		assertEquals(OPS.render(TREE_VALUE), OPS.render((PolyamoryElement<?>) encoded.result().orElseThrow()));

		// The element codec's own comment on {a} wins over the one decoded there.
		var own = OPS.mergeToMap(stripped(TREE_VALUE), OPS.createString("a"), commented(OPS.createInt(1), "own")).result().orElseThrow();
		var ownEncoded = (PolyamoryElement<?>) CODEC.encode(decoded.copyReplacingValue(own), OPS, OPS.empty()).result().orElseThrow();
		assertEquals(OPS.render(TREE_VALUE).replace("/* x */", "/* own */"), OPS.render(ownEncoded));
	}

	@Test
	void encodeReportsMissingPathsAndFailedValues()
	{
		var decoded = decode(TREE_VALUE);
		var withoutList = OPS.remove(stripped(TREE_VALUE), "l");
		var encoded = CODEC.encode(decoded.copyReplacingValue(withoutList), OPS, OPS.empty());
		// With "l" removed, the error names '$.{l}' twice, joined after the shared prefix text.
		assertEquals("Errors whilst encoding comments Attempted to encode comments at non-existent path '$.{l}', Attempted to encode comments at non-existent path '$.{l}'",
			encoded.error().orElseThrow());
		// The partial result still has the root comments and those under "a" and "k}].x".
		assertEquals("/* root */ {a: /* x */ 1, k}].x: /* y */ 2} /* end */", OPS.render((PolyamoryElement<?>) encoded.resultOrPartial().orElseThrow()));

		var failed = CODEC.encode(decoded.copyReplacingValue(null), OPS, OPS.empty());
		assertEquals("No value", failed.error().orElseThrow());
		// When the value itself fails to encode, there is no partial result at all.
		assertTrue(failed.resultOrPartial().isEmpty());
	}

	@Test
	void copyReplacingValueKeepsCommentsAndRecordsCompareByValue()
	{
		var decoded = decode(TREE_VALUE);
		var replaced = decoded.copyReplacingValue(5);
		// The copy keeps the same rootComments and internalComments and changes only the value.
		assertEquals(new CommentedValueWithInternal<>(decoded.rootComments(), decoded.internalComments(), 5), replaced);
		assertEquals(decoded, decode(TREE_VALUE));
		assertNotEquals(decoded, replaced);

		var root = List.of(comment(PolyamoryComment.Position.BEFORE, "x"));
		assertEquals(new CommentedValueWithoutInternal<>(root, 5), new CommentedValueWithoutInternal<>(root, 1).copyReplacingValue(5));
		// The two record types never compare equal, even with an empty internal map.
		assertNotEquals(new CommentedValueWithInternal<>(root, Map.of(), 5), new CommentedValueWithoutInternal<>(root, 5));
	}
}
