package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;

/**
 * Builds a scalar element of type E from its value of type V; only the comments can change.
 */
public class PolyamoryValueBuilder<V, E extends PolyamoryElement<E>> extends PolyamoryBuilder<E, PolyamoryValueBuilder<V, E>> {

    private final V value;
    private final BiFunction<V, Map<PolyamoryComment.Position, List<PolyamoryComment>>, E> factory;

    /**
     * The factory makes the element from the value and its read-only comments.
     */
    public PolyamoryValueBuilder(V value, BiFunction<V, Map<PolyamoryComment.Position, List<PolyamoryComment>>, E> factory) {
        this.value = value;
        this.factory = factory;
    }

    @Override
    public E build() {
        return this.factory.apply(this.value, buildComments());
    }
}
