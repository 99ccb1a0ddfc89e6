package lgbt.greenhouse.polyamory.core.impl;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads characters one at a time, with a look at the next one before it is read. Both give -1
 * at the end.
 */
public class LookaheadReader {

    private static final int NOT_PEEKED = -2;

    private final Reader reader;
    private int next = NOT_PEEKED;

    public LookaheadReader(Reader reader) {
        this.reader = reader;
    }

    public int peek() throws IOException {
        if (this.next == NOT_PEEKED) {
            this.next = this.reader.read();
        }
        return this.next;
    }

    public int read() throws IOException {
        int read = peek();
        this.next = NOT_PEEKED;
        return read;
    }
}
