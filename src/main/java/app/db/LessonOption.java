package app.db;

import dialogs.DialogResult;

/**
 * A lesson as the searchable lesson picker lists it.
 */
public class LessonOption implements DialogResult {
    public int id;
    public String name;
    public String image;

    public LessonOption(String name, String image) {
        this.name = name;
        this.image = image;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
