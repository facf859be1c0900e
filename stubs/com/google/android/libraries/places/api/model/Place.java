// Stand-in for the new Places SDK Place: a picked place with the fields that were asked for
// (the others are null). Parcelable so that it travels in the autocomplete result Intent.
package com.google.android.libraries.places.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {

    /**
     * Only seven fields are offered here; the SDK's Place.Field has many more, such as TYPES and
     * OPENING_HOURS, and this stub has no getters for them.
     */
    public enum Field { ID, NAME, ADDRESS, LAT_LNG, RATING, PHONE_NUMBER, WEBSITE_URI }

    private final String id, name, address, phoneNumber;
    private final LatLng latLng;
    private final Double rating;
    private final Uri websiteUri;

    private Place(Builder b) {
        id = b.id;
        name = b.name;
        address = b.address;
        phoneNumber = b.phoneNumber;
        latLng = b.latLng;
        rating = b.rating;
        websiteUri = b.websiteUri;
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

    public Double getRating() {
        return rating;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    @Override
    public String toString() {
        // Rating, phone number and website are left out of this string, unlike the SDK's Place,
        // whose toString lists every field.
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }

    public static final class Builder {
        private String id, name, address, phoneNumber;
        private LatLng latLng;
        private Double rating;
        private Uri websiteUri;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder setRating(Double rating) {
            this.rating = rating;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setWebsiteUri(Uri websiteUri) {
            this.websiteUri = websiteUri;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(address);
        out.writeString(phoneNumber);
        out.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
        out.writeInt(rating != null ? 1 : 0);
        if (rating != null) out.writeDouble(rating);
        out.writeString(websiteUri != null ? websiteUri.toString() : null);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            Builder b = builder().setId(in.readString()).setName(in.readString())
                    .setAddress(in.readString()).setPhoneNumber(in.readString());
            if (in.readInt() == 1) b.setLatLng(new LatLng(in.readDouble(), in.readDouble()));
            if (in.readInt() == 1) b.setRating(in.readDouble());
            String uri = in.readString();
            if (uri != null) b.setWebsiteUri(Uri.parse(uri));
            return b.build();
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
