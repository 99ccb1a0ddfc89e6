package lgbt.greenhouse.polyamory.core.api.builder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import lgbt.greenhouse.polyamory.core.api.PolyamoryBuilder;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;

/**
 * Builds a map, in insertion order, from the builders of its values: builders of type C, which
 * build elements of type E and stay live until build().
 */
public class PolyamoryMapBuilder<E extends PolyamoryElement<?>, C extends PolyamoryBuilder<? extends E, ?>> extends PolyamoryBuilder<PolyamoryMap, PolyamoryMapBuilder<E, C>> {

    private final Map<String, C> children = new LinkedHashMap<>();

    /**
     * The live builder of the value under the key, or null where there is none.
     */
    @Nullable
    public C get(String key) {
        return this.children.get(key);
    }

    public PolyamoryMapBuilder<E, C> putBuilder(String key, C child) {
        this.children.put(key, child);
        return this;
    }

    /**
     * Puts the other builder's entries, not its comments, replacing the values of keys already
     * here.
     */
    public PolyamoryMapBuilder<E, C> merge(PolyamoryMapBuilder<? extends E, ? extends C> other) {
        this.children.putAll(other.children);
        return this;
    }

    public PolyamoryMapBuilder<E, C> remove(String key) {
        this.children.remove(key);
        return this;
    }

    @Override
    public PolyamoryMap build() {
        Map<String, PolyamoryElement<?>> entries = new LinkedHashMap<>();
        this.children.forEach((key, child) -> entries.put(key, child.build()));
        return new PolyamoryMap(Collections.unmodifiableMap(entries), buildComments());
    }

    @Override
    protected Collection<C> children() {
        return this.children.values();
    }
}
