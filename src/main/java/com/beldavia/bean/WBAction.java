/*
 * Carries one action dialog entry, and is Parcelable so entries can be passed in an Intent or
 * Bundle.
 */
package com.beldavia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of an action dialog: an id the caller tells the entries apart by, the text shown, and
 * the type sent with the request it starts.
 */
public class WBAction implements Parcelable {
    private int id;
    private String name;
    private int type;

    /**
     * Leaves id and type at 0 and name null until the setters fill them.
     */
    public WBAction() {
    }

    public WBAction(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads id, name and type in the order writeToParcel writes them. The two must change
     * together, or values land in the wrong fields.
     */
    protected WBAction(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild entries, and arrays of them through
     * newArray.
     */
    public static final Creator<WBAction> CREATOR = new Creator<WBAction>() {
        @Override
        public WBAction createFromParcel(Parcel in) {
            return new WBAction(in);
        }

        @Override
        public WBAction[] newArray(int size) {
            return new WBAction[size];
        }
    };
}
