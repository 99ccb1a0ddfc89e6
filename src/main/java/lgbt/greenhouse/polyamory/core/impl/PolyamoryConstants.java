/*
 * Holds the one shared SLF4J logger, named Polyamory; the private constructor prevents instances.
 */
package lgbt.greenhouse.polyamory.core.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PolyamoryConstants {

    public static final Logger LOG = LoggerFactory.getLogger("Polyamory");

    private PolyamoryConstants() {
    }
}
