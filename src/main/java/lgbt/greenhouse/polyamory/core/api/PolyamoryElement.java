package lgbt.greenhouse.polyamory.core.api;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

/**
 * A value in a comment-carrying tree. E is the element's own type, the one its builder builds.
 * Elements are read-only; a changed copy is made through toBuilder().
 */
public interface PolyamoryElement<E extends PolyamoryElement<E>> {

    /**
     * The element's own comments, by position; read-only.
     */
    Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments();

    /**
     * A new builder holding this element, its comments and, for lists and maps, builders of
     * all its children.
     */
    PolyamoryBuilder<E, ?> toBuilder();

    /**
     * Renders this element with the writer that the function makes for the text's destination,
     * such as a format's writer method.
     */
    default String toFormattedString(Function<Writer, ? extends PolyamoryWriter> writerFactory) {
        StringWriter out = new StringWriter();
        try {
            writerFactory.apply(out).write(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toString();
    }
}
