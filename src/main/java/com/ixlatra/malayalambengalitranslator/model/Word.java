/*
 * Holds one word entry (the term, its translation, the language pair, pronunciation, image and
 * lesson link) and carries it between Android components as a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them: id, inputText, translateText,
 * fromLanguage, toLanguage, pronunciation, imageUri, lessonId, createdDate. imageUrl, remembered,
 * transliteration, example, level and tag are not written, so a word rebuilt from a Parcel has
 * them at their defaults (null, false, 0).
 */
package com.ixlatra.malayalambengalitranslator.model;

import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;

/**
 * One word of a lesson, a row of the word table; it travels between screens as a Parcel.
 */
public class Word implements Parcelable {
    public int id;
    public String inputText;
    public String translateText;
    public String fromLanguage;
    public String toLanguage;
    public String pronunciation;
    public String imageUri;
    public int lessonId;
    public long createdDate;
    /** A web image picked for the word, not yet saved as imageUri. */
    public String imageUrl;
    /** Set while a flash-card session has marked the word as remembered. */
    public boolean remembered;
    public String transliteration;
    public String example;
    public int level;
    public String tag;

    public Word() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a field added to one method must
     * go at the same position in the other, or every later field is read from the wrong bytes.
     */
    public Word(Parcel in) {
        id = in.readInt();
        inputText = in.readString();
        translateText = in.readString();
        fromLanguage = in.readString();
        toLanguage = in.readString();
        pronunciation = in.readString();
        imageUri = in.readString();
        lessonId = in.readInt();
        createdDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(inputText);
        dest.writeString(translateText);
        dest.writeString(fromLanguage);
        dest.writeString(toLanguage);
        dest.writeString(pronunciation);
        dest.writeString(imageUri);
        dest.writeInt(lessonId);
        dest.writeLong(createdDate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this to rebuild a Word, or an array of them, from a Parcel, for example when a
     * word is passed in an Intent extra.
     */
    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getInputText() { return inputText; }
    public String getTranslatedText() { return translateText; }
    public String getFromLanguage() { return fromLanguage; }
    public String getToLanguage() { return toLanguage; }
    public void setInputText(String inputText) { this.inputText = inputText; }
    public void setTranslatedText(String translateText) { this.translateText = translateText; }
    public void setFromLanguage(String fromLanguage) { this.fromLanguage = fromLanguage; }
    public void setToLanguage(String toLanguage) { this.toLanguage = toLanguage; }
    public void setPronunciation(String pronunciation) { this.pronunciation = pronunciation; }
    public String getImageUri() { return imageUri; }
    public void setImageUri(String imageUri) { this.imageUri = imageUri; }
    public void setLessonId(int lessonId) { this.lessonId = lessonId; }
    public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }

    /** The same word: the same term and meaning in the same languages. */
    public boolean isSameWord(Word other) {
        // TextUtils.equals counts two nulls as equal, so two words with null translations can
        // match. id, lessonId and pronunciation are not compared, so the same term and meaning
        // saved in two lessons counts as the same word. other must not be null.
        return TextUtils.equals(inputText, other.inputText) && TextUtils.equals(translateText, other.translateText)
                && TextUtils.equals(fromLanguage, other.fromLanguage) && TextUtils.equals(toLanguage, other.toLanguage);
    }
}
