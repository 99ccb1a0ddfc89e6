/*
 * A value builder for strings whose factory is always the PolyamoryString constructor.
 */
package lgbt.greenhouse.polyamory.core.api.builder;

import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;

public class PolyamoryStringBuilder extends PolyamoryValueBuilder<String, PolyamoryString> {

    public PolyamoryStringBuilder(String value) {
        super(value, PolyamoryString::new);
    }
}
