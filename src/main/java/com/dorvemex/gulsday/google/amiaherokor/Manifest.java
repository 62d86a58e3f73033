package com.dorvemex.gulsday.google.amiaherokor;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, built from the application package as its prefix.
         */
        public static final String C2D_MESSAGE="com.dorvemex.gulsday.google.amiaherokor.permission.C2D_MESSAGE";
    }
}
