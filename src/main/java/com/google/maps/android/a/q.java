/*
 * Interface for objects that list their property names as strings.
 */
package com.google.maps.android.a;

interface q {

    String[] getPropertyNames();
}
