/*
 * A map element with string keys and element values; entrySet and get read it, and toBuilder turns
 * it into a map builder holding one live builder per value.
 */
package lgbt.greenhouse.polyamory.core.api.data;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.builder.PolyamoryMapBuilder;

/**
 * String keys to elements, in insertion order.
 */
public record PolyamoryMap(Map<String, PolyamoryElement<?>> entries, Map<PolyamoryComment.Position, List<PolyamoryComment>> comments) implements PolyamoryElement<PolyamoryMap> {

    @Override
    public Map<PolyamoryComment.Position, List<PolyamoryComment>> getComments() {
        return this.comments;
    }

    public Set<Map.Entry<String, PolyamoryElement<?>>> entrySet() {
        return this.entries.entrySet();
    }

    /**
     * Gives null for an absent key, which differs from a key stored with a PolyamoryNull value:
     * that one returns the element.
     */
    @Nullable
    public PolyamoryElement<?> get(String key) {
        return this.entries.get(key);
    }

    @Override
    public PolyamoryMapBuilder<PolyamoryElement<?>, PolyamoryBuilder<? extends PolyamoryElement<?>, ?>> toBuilder() {
        var builder = new PolyamoryMapBuilder<PolyamoryElement<?>, PolyamoryBuilder<? extends PolyamoryElement<?>, ?>>().setComments(this.comments);
        // forEach walks the keys in this map's order and putBuilder appends each to a
        // LinkedHashMap, so the builder keeps that order.
        this.entries.forEach((key, value) -> builder.putBuilder(key, value.toBuilder()));
        return builder;
    }
}
