/*
 * Exposes the C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package com.bralatra.psytalk;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.bralatra.psytalk.permission.C2D_MESSAGE";
    }
}
