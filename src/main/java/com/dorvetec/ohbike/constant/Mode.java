/*
 * Holds one global, mutable mode value that starts at 1.
 */
package com.dorvetec.ohbike.constant;

public class Mode {
    public static int currentMode = 1;
}
