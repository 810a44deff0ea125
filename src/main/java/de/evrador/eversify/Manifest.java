package de.evrador.eversify;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Mirrors the custom permission name declared in the app manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="de.evrador.eversify.permission.C2D_MESSAGE";
    }
}
