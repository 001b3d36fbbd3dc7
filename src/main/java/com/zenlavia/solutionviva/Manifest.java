/*
 * Holds the string name of the app's maps-receive permission as a constant.
 */
package com.zenlavia.solutionviva;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zenlavia.solutionviva.permission.MAPS_RECEIVE";
    }
}
