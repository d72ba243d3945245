/*
 * Parcelable pair of a parent directory path and a display name, so such mappings can travel in a
 * Bundle or Intent. The parcel constructor reads the two strings in the same order writeToParcel
 * writes them, and CREATOR is the factory Android uses to rebuild instances and arrays.
 */
package com.talvino.inner.biz.album.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

public class NameMap implements Parcelable{

    String parentDir = null;
    String chinese = null;

    protected NameMap(Parcel in){
        parentDir = in.readString();
        chinese = in.readString();
    }

    public NameMap(String parentDir, String chinese){
        this.parentDir = parentDir;
        this.chinese = chinese;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(parentDir);
        dest.writeString(chinese);
    }

    @Override
    public int describeContents(){
        return 0;
    }

    public static final Creator<NameMap> CREATOR = new Creator<NameMap>(){
        @Override
        public NameMap createFromParcel(Parcel in){
            return new NameMap(in);
        }

        @Override
        public NameMap[] newArray(int size){
            return new NameMap[size];
        }
    };
}
