/*
 * Carries a game type's id and name, and is Parcelable so it can go in Intents and Bundles.
 */
package com.beldavia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game type of the game type list: its id and its name.
 */
public class Game2 implements Parcelable {
    public String gameType;
    public String gameName;

    public Game2() {
    }

    /**
     * Reads gameType, then gameName, the order writeToParcel writes them. Changing one order
     * without the other swaps the two values.
     */
    protected Game2(Parcel in) {
        gameType = in.readString();
        gameName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameType);
        dest.writeString(gameName);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Game2 objects from a Parcel.
     */
    public static final Creator<Game2> CREATOR = new Creator<Game2>() {
        @Override
        public Game2 createFromParcel(Parcel in) {
            return new Game2(in);
        }

        @Override
        public Game2[] newArray(int size) {
            return new Game2[size];
        }
    };
}
