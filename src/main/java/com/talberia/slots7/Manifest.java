package com.talberia.slots7;

/**
 * Holds the custom permission name for receiving cloud-to-device messages.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talberia.slots7.permission.C2D_MESSAGE";
    }
}
