/*
 * Holds a value together with its root comments and a path-keyed map of comments on nested
 * elements, as produced when decoding a map or list.
 */
package lgbt.greenhouse.polyamory.dfu.impl;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;

public record CommentedValueWithInternal<E> (List<PolyamoryComment> rootComments, Map<String, List<PolyamoryComment>> internalComments, E value) implements CommentedValue<E>
{
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		// Equality matches only another CommentedValueWithInternal, so one with an empty internal
		// map never equals a CommentedValueWithoutInternal with the same comments and value.
		return obj instanceof CommentedValueWithInternal(List<PolyamoryComment> otherRootComments, Map<String, List<PolyamoryComment>> otherInternalComments, Object other) && this.rootComments.equals(otherRootComments) && this.internalComments.equals(otherInternalComments) && this.value.equals(other);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.rootComments, this.internalComments, this.value);
	}

	@Override
	public CommentedValue<E> copyReplacingValue(E value)
	{
		// Both comment collections are passed to the copy as the same references; only the value
		// changes.
		return new CommentedValueWithInternal<>(this.rootComments, this.internalComments, value);
	}
}
