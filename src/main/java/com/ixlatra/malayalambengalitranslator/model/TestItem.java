/*
 * Pairs a question Word with an answer Word, plus an answered flag and a position, and flattens
 * them into a Parcel field by field. The constructor and writeToParcel must keep exactly the same
 * field order and types; if one side changes alone, every later read is shifted and gets the wrong
 * values. Both Words must be non-null when the item is written.
 */
package com.ixlatra.malayalambengalitranslator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TestItem implements Parcelable {
    public Word question;
    public Word answer;

    public boolean answered;
    public int position;

    /**
     * Creates new Word objects and fills nine fields each, in the written order: id, text,
     * translation, transcription, example, level, note, timestamp, tag.
     */
    public TestItem(Parcel in) {
        question = new Word();
        question.id = in.readInt();
        question.inputText = in.readString();
        question.translateText = in.readString();
        question.pronunciation = in.readString();
        question.example = in.readString();
        question.level = in.readInt();
        question.pronunciation = in.readString();
        question.createdDate = in.readLong();
        question.tag = in.readString();

        answer = new Word();
        answer.id = in.readInt();
        answer.inputText = in.readString();
        answer.translateText = in.readString();
        answer.pronunciation = in.readString();
        answer.example = in.readString();
        answer.level = in.readInt();
        answer.pronunciation = in.readString();
        answer.createdDate = in.readLong();
        answer.tag = in.readString();

        // The boolean travels as an int, 1 for true and 0 for false, matching how it is written
        // below.
        answered = in.readInt() == 1;
        position = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Question fields go first, then answer fields, then the flag and position, mirroring the
        // reads in the constructor.
        dest.writeInt(question.id);
        dest.writeString(question.inputText);
        dest.writeString(question.translateText);
        dest.writeString(question.pronunciation);
        dest.writeString(question.example);
        dest.writeInt(question.level);
        dest.writeString(question.pronunciation);
        dest.writeLong(question.createdDate);
        dest.writeString(question.tag);

        dest.writeInt(answer.id);
        dest.writeString(answer.inputText);
        dest.writeString(answer.translateText);
        dest.writeString(answer.pronunciation);
        dest.writeString(answer.example);
        dest.writeInt(answer.level);
        dest.writeString(answer.pronunciation);
        dest.writeLong(answer.createdDate);
        dest.writeString(answer.tag);

        dest.writeInt(answered?1:0);
        dest.writeInt(position);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<TestItem> CREATOR = new Creator<TestItem>() {
        @Override
        public TestItem createFromParcel(Parcel in) {
            return new TestItem(in);
        }

        @Override
        public TestItem[] newArray(int size) {
            return new TestItem[size];
        }
    };

    public TestItem() {

    }
}
