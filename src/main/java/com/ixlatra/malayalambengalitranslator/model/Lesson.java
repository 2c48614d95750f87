/*
 * Holds a lesson's id, title, notes and completion flag, and lets Android pass it between
 * components as a Parcel. Only the id and title travel, so a lesson rebuilt from a Parcel always
 * has completed false and notes null.
 */
package com.ixlatra.malayalambengalitranslator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Lesson implements Parcelable {

    public boolean completed = false;
    public Integer lessonId;
    public String title;
    public String notes;
    public String iconUri;
    public boolean selected;

    /**
     * Reads in the same order writeToParcel writes: the id as an int, then the title.
     */
    public Lesson(Parcel in) {
        lessonId = in.readInt();
        title = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // lessonId must be set before writing, because writeInt unboxes the Integer.
        dest.writeInt(lessonId);
        dest.writeString(title);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel in) {
            return new Lesson(in);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    public Lesson() {

    }

    public Integer getId() { return lessonId; }
    public void setId(Integer id) { lessonId = id; }
    public void setName(String name) { title = name; }
    public void setIconUri(String iconUri) { this.iconUri = iconUri; }
}
