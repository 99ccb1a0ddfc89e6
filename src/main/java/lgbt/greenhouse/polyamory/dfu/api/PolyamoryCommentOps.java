/*
 * Attaches a comment to an element by rebuilding it through its builder; the DataResult form maps
 * the carried value the same way, and the builder form adds the comment to the given builder
 * without building a new element.
 */
package lgbt.greenhouse.polyamory.dfu.api;

import com.mojang.serialization.DataResult;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

public interface PolyamoryCommentOps<T extends PolyamoryElement<?>> {

    default T withComment(T element, PolyamoryComment comment) {
        return (T) element.toBuilder().addCommentInternal(comment).build();
    }

    default DataResult<T> withComment(DataResult<T> element, PolyamoryComment comment) {
        return element.map((t) -> (T) t.toBuilder().addCommentInternal(comment).build());
    }

    default void withComment(PolyamoryBuilder<?, ?> builder, PolyamoryComment comment) {
        builder.addCommentInternal(comment);
    }

}
