/*
 * A read-only list element: its items in order, each an element carrying its own comments, plus
 * the list's own comments. It can be walked by for-each, streamed, or turned back into a tree of
 * builders.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryListBuilder;

public record PolyamoryList(List<PolyamoryElement<?>> elements, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryList>, Iterable<PolyamoryElement<?>> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    /**
     * Lets a for-each loop walk the items in order, as the test writer does when rendering.
     */
    @Override
    public Iterator<PolyamoryElement<?>> iterator() {
        return this.elements.iterator();
    }

    public Stream<PolyamoryElement<?>> stream() {
        return this.elements.stream();
    }

    @Override
    public PolyamoryListBuilder<PolyamoryBuilder<? extends PolyamoryElement<?>, ?>> toBuilder() {
        // setComments returns this same list builder, so the copied comments go with the builder
        // that then receives the items.
        var builder = new PolyamoryListBuilder<PolyamoryBuilder<? extends PolyamoryElement<?>, ?>>().setComments(this.comments);
        // Each item becomes its own builder, recursively through nested lists and maps, so the
        // whole tree can be edited and rebuilt.
        this.elements.forEach(element -> builder.addBuilder(element.toBuilder()));
        return builder;
    }
}
