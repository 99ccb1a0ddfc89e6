package lgbt.greenhouse.polyamory.dfu;

import java.io.Writer;

import lgbt.greenhouse.polyamory.core.api.PolyamoryFormat;

/**
 * The small format that tests and the example use, as a caller of this library would: a name
 * and a writer, no reader.
 */
public record TestFormat() implements PolyamoryFormat<Void, TestWriter> {

    @Override
    public String name() {
        return "test";
    }

    @Override
    public TestWriter writer(Writer out) {
        return new TestWriter(out);
    }
}
