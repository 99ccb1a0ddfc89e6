/*
 * One shared PolyamoryOps bound to the test format, plus a helper that renders any element as
 * text.
 */
package lgbt.greenhouse.polyamory.dfu;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;

public final class TestOps extends PolyamoryOps<TestWriter, TestFormat> {

    public static final TestOps INSTANCE = new TestOps();

    private TestOps() {
        super(new TestFormat());
    }

    public String render(PolyamoryElement<?> element) {
        // getFormat()::writer wraps the StringWriter that toFormattedString supplies in a
        // TestWriter.
        return element.toFormattedString(getFormat()::writer);
    }
}
