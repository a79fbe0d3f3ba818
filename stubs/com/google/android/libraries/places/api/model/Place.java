// Stand-in for the Google Places SDK Place: a place read from the stand-in's places file.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    /**
     * Only four fields exist here, while the Places SDK's Place.Field has many more, such as
     * PHONE_NUMBER and TYPES.
     */
    public enum Field {
        ID,
        NAME,
        ADDRESS,
        LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(Builder builder) {
        id = builder.id;
        name = builder.name;
        address = builder.address;
        latLng = builder.latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static final class Builder {
        private String id;
        private String name;
        private String address;
        private LatLng latLng;

        public Builder setId(String value) {
            id = value;
            return this;
        }

        public Builder setName(String value) {
            name = value;
            return this;
        }

        public Builder setAddress(String value) {
            address = value;
            return this;
        }

        public Builder setLatLng(LatLng value) {
            latLng = value;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
