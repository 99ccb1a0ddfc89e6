package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;

/**
 * Builds a list from the builders of its items, of type C, which stay live until build().
 */
public class PolyamoryListBuilder<C extends PolyamoryBuilder<? extends PolyamoryElement<?>, ?>> extends PolyamoryBuilder<PolyamoryList, PolyamoryListBuilder<C>> {

    private final List<C> children = new ArrayList<>();

    /**
     * The live builder of the item at the index, or null where there is none.
     */
    @Nullable
    public C get(int index) {
        return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    public PolyamoryListBuilder<C> addBuilder(C child) {
        this.children.add(child);
        return this;
    }

    /**
     * Appends the other builder's items, not its comments.
     */
    public PolyamoryListBuilder<C> addAll(PolyamoryListBuilder<? extends C> other) {
        this.children.addAll(other.children);
        return this;
    }

    /**
     * Adds the other builder's comments after this builder's own.
     */
    public PolyamoryListBuilder<C> commentsFrom(PolyamoryBuilder<?, ?> other) {
        other.getComments().values().forEach(list -> list.forEach(this::addCommentInternal));
        return this;
    }

    @Override
    public PolyamoryList build() {
        return new PolyamoryList(this.children.stream().<PolyamoryElement<?>>map(PolyamoryBuilder::build).toList(), buildComments());
    }

    @Override
    protected List<C> children() {
        return this.children;
    }
}
