package com.brinerex.face;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name is the app package followed by ".permission.MAPS_RECEIVE".
         */
        public static final String MAPS_RECEIVE="com.brinerex.face.permission.MAPS_RECEIVE";
    }
}
