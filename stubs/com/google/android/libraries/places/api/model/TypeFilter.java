// Stand-in for the Google Places SDK TypeFilter: which kind of place an autocomplete search returns.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS,
    ESTABLISHMENT
}
