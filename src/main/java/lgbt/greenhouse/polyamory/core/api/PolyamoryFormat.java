package lgbt.greenhouse.polyamory.core.api;

import java.io.Writer;

/**
 * A comment-carrying text format, supplied by the library's caller. R is the format's reader
 * type, which this library does not use; W is its writer type.
 */
public interface PolyamoryFormat<R, W extends PolyamoryWriter> {

    /**
     * The format's name, used in log text.
     */
    String name();

    W writer(Writer out);
}
