package lgbt.greenhouse.polyamory.core.api;

import java.io.IOException;

/**
 * Writes elements, with their comments, as a format's text to the destination it was made for.
 */
public interface PolyamoryWriter {

    void write(PolyamoryElement<?> element) throws IOException;
}
