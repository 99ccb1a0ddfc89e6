/*
 * Wraps an element codec so comments carried by Polyamory elements are kept when decoding and
 * written back when encoding. Decoding runs the element codec first. When the ops are PolyamoryOps
 * and the input is a PolyamoryElement, it then collects the root element's comments and walks
 * nested maps and lists into a path-keyed map such as {a}.[1]. Encoding also runs the element
 * codec first. It then rebuilds the encoded element through its builder, adds the root comments,
 * and splits each stored path back into steps to reach and annotate the matching inner builder.
 * Path problems are gathered into one error result that still carries the encoded value.
 */
package lgbt.greenhouse.polyamory.dfu.api.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.impl.LookaheadReader;
import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithInternal;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithoutInternal;

import org.jetbrains.annotations.Nullable;

public class CommentedValueCodec<E> implements Codec<CommentedValue<E>>
{
	private final Codec<E> elementCodec;

	protected CommentedValueCodec(Codec<E> elementCodec)
	{
		this.elementCodec = elementCodec;
	}

	public static <E>CommentedValueCodec<E> create(Codec<E> elementCodec)
	{
		return new CommentedValueCodec<>(elementCodec);
	}

	@Override
	public <T> DataResult<Pair<CommentedValue<E>, T>> decode(DynamicOps<T> ops, T input)
	{
		return this.elementCodec.decode(ops, input).map(pair -> pair.mapFirst(e ->
		{
			// With any other ops or input type, comments cannot be reached, so the result carries
			// no root comments and an empty internal map.
			if(ops instanceof PolyamoryOps<?,?> && input instanceof PolyamoryElement<?> element)
			{
				// All comment lists on the element are flattened into one list ordered by each
				// comment's position ordinal, so the grouping by key is lost but the position
				// order is kept.
				var rootComments = element
					.getComments()
					.values()
					.stream()
					.flatMap(Collection::stream)
					.sorted(Comparator.comparingInt(value -> value.getPosition().ordinal()))
					.toList();
				@Nullable
				var decodedComments = decodeComments("", element);
				// decodeComments yields null for anything but a map or list, which selects the
				// variant without internal comments; a map or list gives a map that may still be
				// empty.
				if(decodedComments != null) return new CommentedValueWithInternal<>(rootComments, decodedComments, e);
				else return new CommentedValueWithoutInternal<>(rootComments, e);
			}
			else return new CommentedValueWithoutInternal<>(Collections.emptyList(), e);
		}));
	}

	@Override
	public <T> DataResult<T> encode(CommentedValue<E> input, DynamicOps<T> ops, T prefix)
	{
		var errors = new ArrayList<String>();

		// Comments are attached to the encoded element, so the value must be encoded before any
		// comment can be placed.
		var dataResult = this.elementCodec.encode(input.value(), ops, prefix);
		var optional = dataResult.resultOrPartial().map(value ->
		{
			if(ops instanceof PolyamoryOps<?,?> polyamoryOps && value instanceof PolyamoryElement<?> element)
			{
				return encodeComments(errors, input, element, polyamoryOps);
			}
			return value;
		});
		// No result at all, not even a partial one, means the element codec failed, so its error
		// is returned unchanged and no comments are written.
		if(optional.isEmpty()) return dataResult;
		else if(!errors.isEmpty()) return DataResult.error(() -> "Errors whilst encoding comments " + String.join(", ", errors), optional.get());
		return DataResult.success(optional.get());
	}

	@Nullable
	private Map<String, List<PolyamoryComment>> decodeComments(String valuePrefix, PolyamoryElement<?> element)
	{
		var comments = new HashMap<String, List<PolyamoryComment>>();
		if(element instanceof PolyamoryMap polyamoryMap)
		{
			for(var entry : polyamoryMap.entrySet())
			{
				// A map key becomes {key} with any } escaped as \}, so a key a}b gives {a\}b} and
				// parseKeysFromString can tell where the key ends.
				var newPrefix = "{" + entry.getKey().replace("}", "\\}") + "}";
				if(!entry.getValue().getComments().isEmpty())
					comments.put(valuePrefix + newPrefix, entry.getValue()
						.getComments()
						.values()
						.stream()
						.flatMap(Collection::stream)
						.sorted(Comparator.comparingInt(value -> value.getPosition().ordinal()))
						.toList());
				// Recursion extends the prefix with a dot, so a list under key a whose second item
				// has comments gives the key {a}.[1]; leaves return null and add nothing.
				var innerElementInternalComments = decodeComments(valuePrefix + newPrefix + ".", entry.getValue());
				if(innerElementInternalComments != null) comments.putAll(innerElementInternalComments);
			}
		}
		else if(element instanceof PolyamoryList polyamoryList)
		{
			int index = 0;
			for(var innerElement : polyamoryList)
			{
				// Indexes are zero-based because the prefix is built before index is incremented.
				var newPrefix = "[" + index + "]";
				index++;
				if(!innerElement.getComments().isEmpty())
					comments.put(valuePrefix + newPrefix, innerElement
						.getComments()
						.values()
						.stream()
						.flatMap(Collection::stream)
						.sorted(Comparator.comparingInt(value -> value.getPosition().ordinal()))
						.toList());
				var innerElementInternalComments = decodeComments(valuePrefix + newPrefix + ".", innerElement);
				if(innerElementInternalComments != null) comments.putAll(innerElementInternalComments);
			}
		}
		else return null;
		return Collections.unmodifiableMap(comments);
	}

	private <T> T encodeComments(List<String> errors, CommentedValue<?> commentData, PolyamoryElement<?> element, PolyamoryOps<?, ?> ops)
	{
		var builder = element.toBuilder();
		// Root comments are added in position-ordinal order whatever the order of the supplied
		// list.
		for(var comment : commentData.rootComments().stream().sorted(Comparator.comparingInt(value -> value.getPosition().ordinal())).toList())
		{
			ops.withComment(builder, comment);
		}
		// Internal comments apply only when the encoded element's builder is a map or list
		// builder; for any other builder they are ignored.
		if(builder instanceof PolyamoryMapBuilder<?, ?> mapBuilder)
		{
			encodeMapKeysAtLevel(errors, commentData.internalComments(), mapBuilder);
		}
		if(builder instanceof PolyamoryListBuilder<?> listBuilder)
		{
			encodeMapKeysAtLevel(errors, commentData.internalComments(), listBuilder);
		}
		return (T) builder.build();
	}

	private void encodeMapKeysAtLevel(List<String> errors, Map<String, List<PolyamoryComment>> keyedComments, PolyamoryBuilder<?, ?> builder)
	{
		// Paths that are prefixes of longer ones are dropped; walking a longer path still visits
		// and annotates every prefix along the way.
		var deduplicatedKeyListList = deduplicatedCommentKeys(errors, keyedComments);
		for(var keyList : deduplicatedKeyListList)
		{
			encodeMapKeysAtLevel(errors, keyList, "", keyedComments, builder);
		}
	}

	private void encodeMapKeysAtLevel(List<String> errors, List<String> keyList, String operatedPath, Map<String, List<PolyamoryComment>> keyedComments, PolyamoryBuilder<?, ?> builder)
	{
		// If builder is neither kind, or the step's brackets do not match its kind, innerBuilder
		// stays null and the path is reported as missing.
		var listBuilder = builder instanceof PolyamoryListBuilder lb ? lb : null;
		var mapBuilder = builder instanceof PolyamoryMapBuilder mb ? mb : null;
		PolyamoryBuilder<?, ?> innerBuilder = null;
		// removeFirst consumes the step from the caller's list, so each recursive call sees only
		// the remaining steps.
		var key = keyList.removeFirst();
		// path rebuilds the string form decodeComments produced, for example {a} and then {a}.[1],
		// so it can be looked up in keyedComments.
		var path = (!operatedPath.isEmpty() ? operatedPath + "." : operatedPath) + key;
		if(listBuilder != null && key.startsWith("[") && key.endsWith("]"))
		{
			var index = Integer.parseInt(key.substring(1, key.length() - 1));
			innerBuilder = listBuilder.get(index);
		}
		else if(mapBuilder != null && key.startsWith("{") && key.endsWith("}"))
		{
			// The braces are stripped and \} unescaped, so {a\}b} looks up the key a}b.
			innerBuilder = mapBuilder.get(key.substring(1, key.length() - 1).replace("\\}", "}"));
		}
		if(innerBuilder == null)
		{
			errors.add("Attempted to encode comments at non-existent path '$." + path + "'");
			return;
		}
		// Comments are added only when the inner builder has none yet, so a prefix shared by
		// several walked paths, such as {a} under {a}.{b} and {a}.{c}, is annotated once, and
		// comments already on the encoded element are left alone.
		if(innerBuilder.getComments().values().stream().allMatch(List::isEmpty))
			for(var comment : keyedComments
				.getOrDefault(path, Collections.emptyList())
				.stream()
				.sorted(Comparator.comparingInt(value -> value.getPosition().ordinal()))
				.toList())
			{
				innerBuilder.addCommentInternal(comment);
			}
		// Recursion descends into innerBuilder with path as the new base until no steps remain.
		if(!keyList.isEmpty()) encodeMapKeysAtLevel(errors, keyList, path, keyedComments, innerBuilder);
	}

	// Drops key paths that are a prefix of a longer key path
	private List<List<String>> deduplicatedCommentKeys(List<String> errors, Map<String, List<PolyamoryComment>> map)
	{
		List<List<String>> deduplicatedKeys = new ArrayList<>();
		for(var key : map.keySet())
		{
			deduplicatedKeys.add(parseKeysFromString(errors, key));
		}
		// Iterating a snapshot lets entries be removed from deduplicatedKeys during the loop.
		var copied = new ArrayList<>(deduplicatedKeys);
		for(var deduplicatedKey : copied)
		{
			var toRemove = deduplicatedKeys.stream().filter(strings -> {
				// A candidate is removed only if it is strictly shorter and equals the current key
				// step by step over its whole length; for {a} against {a}.[0], one of one step
				// matches, so {a} goes.
				if(strings.size() >= deduplicatedKey.size()) return false;
				int matches = 0;
				for(int i = 0; i < strings.size(); i++)
				{
					if(deduplicatedKey.get(i).equals(strings.get(i))) matches++;
				}
				return matches == strings.size();
			}).toList();
			deduplicatedKeys.removeAll(toRemove);
		}
		return deduplicatedKeys;
	}

	private List<String> parseKeysFromString(List<String> errors, String keyString)
	{
		// A string without a dot is a single step, returned in a mutable list because the caller
		// removes steps from it.
		if(!keyString.contains(".")) return new ArrayList<>(List.of(keyString));
		var list = new ArrayList<String>();
		var currentBuilder = new StringBuilder();
		var reader = new LookaheadReader(new StringReader(keyString));
		// currentlyInObject is true between an opening [ or { and its close, so a dot inside a map
		// key such as {a.b} does not split it.
		boolean currentlyInObject = false;
		int previousRead = -1;
		try
		{
			while(reader.peek() != -1)
			{
				var read = reader.read();
				if(!currentlyInObject)
				{
					// A dot outside brackets ends the current step and is not kept.
					if(read == '.')
					{
						list.add(currentBuilder.toString());
						currentBuilder = new StringBuilder();
						continue;
					}
					else if(read == '[' || read == '{') currentlyInObject = true;
				}
				else
				{
					// Only ']' closes an [index]; a '}' right after a backslash does not close a {key}.
					if((read == ']' && currentBuilder.charAt(0) == '[') || (previousRead != '\\' && read == '}')) currentlyInObject = false;
				}
				currentBuilder.append((char) read);
				previousRead = read;
			}
		}
		catch(IOException e)
		{
			// On a read failure only the steps completed so far are returned, and the message is
			// added to errors.
			errors.add("Could not individually parse keys from string '" + keyString + "'. " + e.getMessage());
			return list;
		}
		// The last step has no trailing dot, so it is added after the loop; for {a}.[2] the result
		// is {a} then [2].
		list.add(currentBuilder.toString());
		return list;
	}
}
