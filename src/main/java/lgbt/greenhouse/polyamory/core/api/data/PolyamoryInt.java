/*
 * A read-only whole-number element, stored as a long, with its comments; asLong reads it and
 * toBuilder rebuilds through this record's constructor.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryValueBuilder;

public record PolyamoryInt(long value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryInt> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    public long asLong() {
        return this.value;
    }

    @Override
    public PolyamoryValueBuilder<Long, PolyamoryInt> toBuilder() {
        // The long is boxed to Long, and setComments copies each comment list, so the builder and
        // this record share no list.
        return new PolyamoryValueBuilder<>(this.value, PolyamoryInt::new).setComments(this.comments);
    }
}
