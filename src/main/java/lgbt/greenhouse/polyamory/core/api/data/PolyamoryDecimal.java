/*
 * A read-only double element with its comments; asDouble reads the stored value as is, and
 * toBuilder returns a value builder whose factory is this record's constructor.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryValueBuilder;

public record PolyamoryDecimal(double value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryDecimal> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    public double asDouble() {
        return this.value;
    }

    @Override
    public PolyamoryValueBuilder<Double, PolyamoryDecimal> toBuilder() {
        // The double is boxed to Double for the builder, and the comments are copied into fresh
        // lists that the builder owns.
        return new PolyamoryValueBuilder<>(this.value, PolyamoryDecimal::new).setComments(this.comments);
    }
}
