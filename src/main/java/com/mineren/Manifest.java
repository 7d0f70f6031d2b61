package com.mineren;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This file is generated; set the permission in the manifest instead.
         */
        public static final String C2D_MESSAGE="com.mineren.permission.C2D_MESSAGE";
    }
}
