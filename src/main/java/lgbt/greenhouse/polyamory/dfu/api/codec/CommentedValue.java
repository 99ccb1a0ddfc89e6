/*
 * Holds a value with its root comments and with comments keyed by paths to nested elements.
 */
package lgbt.greenhouse.polyamory.dfu.api.codec;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

public interface CommentedValue<E>
{
	List<PolyamoryComment> rootComments();

	Map<String, List<PolyamoryComment>> internalComments();

	E value();

	CommentedValue<E> copyReplacingValue(E value);
}
