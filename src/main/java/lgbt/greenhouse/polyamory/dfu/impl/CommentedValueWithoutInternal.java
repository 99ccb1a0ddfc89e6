/*
 * Holds a value with only its root comments, for data where no nested comments were gathered, so
 * its internal comment map is always empty.
 */
package lgbt.greenhouse.polyamory.dfu.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;

public record CommentedValueWithoutInternal<E>(List<PolyamoryComment> rootComments, E value) implements CommentedValue<E>
{
	@Override
	public Map<String, List<PolyamoryComment>> internalComments()
	{
		// Collections.emptyMap is immutable, so internal comments cannot be added through this
		// result.
		return Collections.emptyMap();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		// Equality compares root comments and value and matches only this record type.
		return obj instanceof CommentedValueWithoutInternal(List<PolyamoryComment> otherRootComments, Object other) && this.rootComments.equals(otherRootComments) && this.value.equals(other);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.rootComments, this.value);
	}

	@Override
	public CommentedValue<E> copyReplacingValue(E value)
	{
		return new CommentedValueWithoutInternal<>(this.rootComments, value);
	}
}
