// Stand-in for DataFixerUpper's Lifecycle (no registry we reach serves it), written from this project's calls.
// Only the stable lifecycle is used here, so results do not carry one.
package com.mojang.serialization;

public final class Lifecycle {

    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {
    }

    public static Lifecycle stable() {
        return STABLE;
    }
}
