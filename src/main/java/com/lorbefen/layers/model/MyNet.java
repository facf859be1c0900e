/*
 * Holds one member's id, name, image and phone as strings that can only be read once set: there
 * are getters but no setters, and only the two constructors assign the fields. Across Android
 * component boundaries it travels as a Parcel: writeToParcel writes the four strings, and CREATOR
 * rebuilds an object through the Parcel constructor.
 */
package com.lorbefen.layers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable member record. The four strings are written and read in one fixed order: id, name,
 * image, phone. It is Serializable too, so a Group holding members can be serialised.
 */
public class MyNet implements Parcelable, Serializable {
    private String memberId;
    private String memberName;
    private String memberImage;
    private String memberPhone;

    public MyNet(String memberId, String memberName, String memberImage, String memberPhone) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberImage = memberImage;
        this.memberPhone = memberPhone;
    }

    /**
     * Reads back in exactly the order writeToParcel writes, so adding or reordering a field must
     * change both methods, or values land in the wrong fields.
     */
    protected MyNet(Parcel in) {
        memberId = in.readString();
        memberName = in.readString();
        memberImage = in.readString();
        memberPhone = in.readString();
    }

    /**
     * The platform looks this field up by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<MyNet> CREATOR = new Creator<MyNet>() {
        @Override
        public MyNet createFromParcel(Parcel in) {
            return new MyNet(in);
        }

        @Override
        public MyNet[] newArray(int size) {
            return new MyNet[size];
        }
    };

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(memberId);
        parcel.writeString(memberName);
        parcel.writeString(memberImage);
        parcel.writeString(memberPhone);
    }
}
