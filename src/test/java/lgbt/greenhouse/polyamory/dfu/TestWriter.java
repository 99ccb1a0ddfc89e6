/*
 * Renders an element tree recursively: each call writes the element's BEFORE comments, then the
 * element chosen by its concrete record type, then its AFTER comments, and lists and maps recurse
 * into their items. The writer keeps no state but its destination, so one instance can write
 * several elements in a row.
 */
package lgbt.greenhouse.polyamory.dfu;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.PolyamoryWriter;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryBoolean;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryComment;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryDecimal;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryInt;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryList;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryMap;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryNull;
import lgbt.greenhouse.polyamory.core.api.data.PolyamoryString;

/**
 * The test format's writer, in one line: [a, b], {key: value}, "string", and each comment as
 * a block comment before or after its element.
 */
public record TestWriter(Writer out) implements PolyamoryWriter {

    /**
     * Nested items go back through write, so comments at every depth land beside the element that
     * carries them.
     */
    @Override
    public void write(PolyamoryElement<?> element) throws IOException {
        writeComments(element, PolyamoryComment.Position.BEFORE, "/* %s */ ");
        switch (element) {
            case PolyamoryList list -> {
                this.out.write('[');
                // The separator starts empty and becomes ", " after the first item, so [1, 2] has
                // no leading comma and an empty list gives [].
                String separator = "";
                for (PolyamoryElement<?> item : list) {
                    this.out.write(separator);
                    write(item);
                    separator = ", ";
                }
                this.out.write(']');
            }
            case PolyamoryMap map -> {
                this.out.write('{');
                String separator = "";
                for (var entry : map.entrySet()) {
                    this.out.write(separator + entry.getKey() + ": ");
                    write(entry.getValue());
                    separator = ", ";
                }
                this.out.write('}');
            }
            case PolyamoryString string -> this.out.write('"' + string.value() + '"');
            case PolyamoryBoolean bool -> this.out.write(String.valueOf(bool.value()));
            case PolyamoryInt number -> this.out.write(String.valueOf(number.value()));
            case PolyamoryDecimal number -> this.out.write(String.valueOf(number.value()));
            case PolyamoryNull unused -> this.out.write("null");
            // Any other element type fails with an IOException, which toFormattedString rethrows
            // as UncheckedIOException.
            default -> throw new IOException("Unknown element " + element);
        }
        writeComments(element, PolyamoryComment.Position.AFTER, " /* %s */");
    }

    private void writeComments(PolyamoryElement<?> element, PolyamoryComment.Position position, String pattern) throws IOException {
        // getOrDefault covers comment maps with no entry for this position, such as the Map.of()
        // of a freshly created element.
        for (PolyamoryComment comment : element.getComments().getOrDefault(position, List.of())) {
            this.out.write(pattern.formatted(comment.text()));
        }
    }
}
