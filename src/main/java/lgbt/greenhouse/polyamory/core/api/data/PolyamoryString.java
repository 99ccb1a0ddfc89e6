/*
 * A read-only string element with its comments; toBuilder returns a PolyamoryStringBuilder seeded
 * with the value and a copy of the comments.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryStringBuilder;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryValueBuilder;

public record PolyamoryString(String value, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryString> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    @Override
    public PolyamoryValueBuilder<String, PolyamoryString> toBuilder() {
        // setComments returns the inherited self type, so the result is typed as
        // PolyamoryValueBuilder rather than PolyamoryStringBuilder.
        return new PolyamoryStringBuilder(this.value).setComments(this.comments);
    }
}
