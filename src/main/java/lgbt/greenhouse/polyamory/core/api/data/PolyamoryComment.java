package lgbt.greenhouse.polyamory.core.api.data;

/**
 * A comment and where it stands beside the element that carries it.
 */
public record PolyamoryComment(Position position, String text) {

    public Position getPosition() {
        return this.position;
    }

    /**
     * In the order comments are written around their element.
     */
    public enum Position {
        BEFORE,
        AFTER
    }
}
