package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryValueBuilder;

/**
 * The empty value. Without comments it is always INSTANCE, which callers compare by identity;
 * a null with comments is another instance.
 */
public record PolyamoryNull(Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryNull> {

    public static final PolyamoryNull INSTANCE = new PolyamoryNull(Map.of());

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    @Override
    public PolyamoryValueBuilder<Void, PolyamoryNull> toBuilder() {
        return new PolyamoryValueBuilder<Void, PolyamoryNull>(null, (unused, comments) -> comments.isEmpty() ? INSTANCE : new PolyamoryNull(comments)).setComments(this.comments);
    }
}
