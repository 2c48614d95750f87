/*
 * Holds one history row as public fields with getters and setters for most of them; createdDate
 * and historyType have setters but no getters, and remembered has neither.
 */
package app.db;

/**
 * One row of the history table: a translation (type 1) or a favourite (type 2).
 */
public class HistoryItem {
    public int id;
    public String inputText;
    public String translateText;
    public String fromLanguage;
    public String toLanguage;
    public String pronunciation;
    public String imageUri;
    /**
     * A long set only through setCreatedDate; nothing here reads it back.
     */
    public long createdDate;
    public int historyType;
    /** Set while a flash-card session has marked the item as remembered. */
    public boolean remembered;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getInputText() { return inputText; }
    public void setInputText(String inputText) { this.inputText = inputText; }
    /**
     * The accessor pair for the translation is named TranslatedText while the field it reads and
     * writes is translateText.
     */
    public String getTranslatedText() { return translateText; }
    public void setTranslatedText(String translateText) { this.translateText = translateText; }
    public String getFromLanguage() { return fromLanguage; }
    public void setFromLanguage(String fromLanguage) { this.fromLanguage = fromLanguage; }
    public String getToLanguage() { return toLanguage; }
    public void setToLanguage(String toLanguage) { this.toLanguage = toLanguage; }
    public String getPronunciation() { return pronunciation; }
    public void setPronunciation(String pronunciation) { this.pronunciation = pronunciation; }
    public String getImageUri() { return imageUri; }
    public void setImageUri(String imageUri) { this.imageUri = imageUri; }
    public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }
    public void setHistoryType(int historyType) { this.historyType = historyType; }
}
