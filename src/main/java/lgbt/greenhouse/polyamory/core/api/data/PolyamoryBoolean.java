/*
 * A read-only boolean element with its comments; toBuilder boxes the value into a value builder
 * that rebuilds through this record's constructor.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryValueBuilder;

public record PolyamoryBoolean(boolean value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryBoolean> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    @Override
    public PolyamoryValueBuilder<Boolean, PolyamoryBoolean> toBuilder() {
        // setComments copies every comment list into the builder's own lists, so edits to the
        // builder never reach this record.
        return new PolyamoryValueBuilder<>(this.value, PolyamoryBoolean::new).setComments(this.comments);
    }
}
