/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.fentevo.servicecall;

public final class Manifest {

    public final static class permission {
        public final static String C2D_MESSAGE = "com.fentevo.servicecall.permission.C2D_MESSAGE";
    }
}
