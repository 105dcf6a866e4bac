/*
 * Build identity constants: product version, build identifier and their combined display string.
 */
package com.altero.pugpig.util;

public class Version {

    public static final String productVersion = "3.0.0";
    public static final String build = "3d103f9";
    public static final String displayVersion = "Pugpig 3.0.0 (3d103f9)";

}
