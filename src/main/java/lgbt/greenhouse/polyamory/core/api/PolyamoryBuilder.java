package lgbt.greenhouse.polyamory.core.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

/**
 * Builds an element of type E; B is the builder's own type, which its chained calls return.
 * Comments are kept by position, in the order they were added.
 */
public abstract class PolyamoryBuilder<E, B extends PolyamoryBuilder<E, B>> {

    private final Map<PolyamoryComment.Position, List<PolyamoryComment>> comments = new EnumMap<>(PolyamoryComment.Position.class);

    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return Collections.unmodifiableMap(this.comments);
    }

    /**
     * Replaces this builder's comments with a copy of the given ones.
     */
    public B setComments(Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) {
        this.comments.clear();
        comments.values().forEach(list -> list.forEach(this::addCommentInternal));
        return self();
    }

    /**
     * Adds the comment after the others of its position.
     */
    public B addCommentInternal(PolyamoryComment comment) {
        this.comments.computeIfAbsent(comment.getPosition(), position -> new ArrayList<>()).add(comment);
        return self();
    }

    /**
     * Removes the comments of this builder and of all the builders under it.
     */
    public B clearComments() {
        this.comments.clear();
        children().forEach(PolyamoryBuilder::clearComments);
        return self();
    }

    public abstract E build();

    protected Collection<? extends PolyamoryBuilder<?, ?>> children() {
        return List.of();
    }

    /**
     * The comments as a built element keeps them: a read-only copy.
     */
    protected Map<PolyamoryComment.Position, List<PolyamoryComment>> buildComments() {
        Map<PolyamoryComment.Position, List<PolyamoryComment>> copy = new EnumMap<>(this.comments);
        copy.replaceAll((position, list) -> List.copyOf(list));
        return Collections.unmodifiableMap(copy);
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
