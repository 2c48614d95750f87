/*
 * Stores translation history, lessons and the words saved into lessons in one SQLite database
 * through SQLiteOpenHelper, which creates three tables in onCreate and migrates older files in
 * onUpgrade. Each public method gets the database from the helper and builds SQL text by joining
 * column constants with numbers and with strings passed through DatabaseUtils.sqlEscapeString. It
 * then copies cursor rows into HistoryItem, Word or Lesson objects. History rows are split by an
 * integer history_type, and the paged readers and counters come in pairs for types 1 and 2, so a
 * list page and its total use the same filter. Words join a lesson through lesson_id and are
 * unique per lesson by input text; saveWord chooses between insert and update and deletes replaced
 * image files under the app's files directory.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import android.text.TextUtils;

import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * SQLiteOpenHelper caches the database it opens, so the repeated getReadableDatabase and
 * getWritableDatabase calls in the methods below reuse one connection instead of reopening the
 * file each time.
 */
public final class TranslatorDatabase extends SQLiteOpenHelper {
    /**
     * When this number is raised, the helper calls onUpgrade with the stored version on the next
     * open. onUpgrade branches only on versions below 3 and on exactly 3, so a database already at
     * 4 matches neither branch.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * File name handed to the helper; the framework resolves it inside the app's database
     * directory.
     */
    private static final String DATABASE_NAME = "translator";

    /**
     * Names used only when creating the two language indexes on history in onCreate and again in
     * the version-3 rebuild.
     */
    private static final String IDX_FROM_LANGUAGE_HISTORY = "idx_from_language_history";
    private static final String IDX_TO_LANGUAGE_HISTORY = "idx_to_language_history";
    private static final String TABLE_HISTORY = "history";

    /**
     * Integer column that separates kinds of history rows; the paged readers and counters
     * hard-code the values 1 and 2, while listHistoryByType takes any value.
     */
    private static final String HISTORY_TYPE = "history_type";
    private static final String TABLE_LESSON = "lesson";
    private static final String IDX_NAME_LESSON = "idx_name_lesson";
    private static final String TABLE_WORD = "word";
    /**
     * Names the unique index on (input_text, lesson_id): a lesson can hold each input text at most
     * once, which is why saveWord looks the pair up before writing.
     */
    private static final String IDX_INPUT_TEXT_LESSON_ID_WORD = "idx_input_text_lesson_id_word";
    private static final String IDX_FROM_LANGUAGE_WORD = "idx_from_language_word";
    private static final String IDX_TO_LANGUAGE_WORD = "idx_to_language_word";
    /**
     * Column for the 0/1 memorized flag; new word rows get 0 from the column default,
     * markWordMemorized writes 1 and listUnmemorizedWords filters on 0.
     */
    public static final String MEMORIZED = "memorized";

    /**
     * Alias given to COUNT(*) so the counters can read the value by column name instead of by
     * position.
     */
    private static final String COUNT_RESULT = "countResult";
    /**
     * Rows per history page. The page argument of the paged readers is a row offset, so
     * consecutive pages are requested with page 0, 15, 30 and so on.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * created_date value that keeps a word out of the lesson counts; the listing queries and
     * getWordByText write the same value as the literal -1.
     */
    private static final int FOR_SEEDING_DATA = -1;

    /**
     * Used by saveWord to resolve stored image names against getFilesDir() when a word's image is
     * replaced.
     */
    public Context context;

    /**
     * The same context goes to SQLiteOpenHelper, which uses it to locate the database file, and is
     * kept for file access in saveWord.
     */
    public TranslatorDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // created_date is declared text, yet every writer here puts a long into it and every
        // reader takes it back with getLong.
        String createTableHistory =
                "CREATE TABLE " + TABLE_HISTORY + "(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "input_text text, " +
                        "translate_text text, " +
                        HISTORY_TYPE + " integer, " +
                        "from_language text, " +
                        "to_language text, " +
                        "pronunciation text, " +
                        "image_uri text, " +
                        "created_date text" +
                        ")";
        String createIndexOnHistoryFromLanguage = "CREATE INDEX " + IDX_FROM_LANGUAGE_HISTORY + " ON " + TABLE_HISTORY + "(from_language)";
        String createIndexOnHistoryToLanguage = "CREATE INDEX " + IDX_TO_LANGUAGE_HISTORY + " ON " + TABLE_HISTORY + "(to_language)";

        String createTableLesson =
                "CREATE TABLE " + TABLE_LESSON + "(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "icon_uri text, " +
                        "name text" +
                        ")";
        // Lesson names are unique, so inserting a second lesson with an existing name adds no row;
        // SQLiteDatabase.insert reports that as -1 rather than throwing.
        String createUniqueIndexOnLessonName = "CREATE UNIQUE INDEX " + IDX_NAME_LESSON + " ON " + TABLE_LESSON + "(name)";

        String createTableWord =
                "CREATE TABLE " + TABLE_WORD + "(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "input_text text, " +
                        "translate_text text, " +
                        "from_language text, " +
                        "to_language text, " +
                        "pronunciation text, " +
                        "lesson_id integer, " +
                        "image_uri text, " +
                        MEMORIZED + " integer DEFAULT 0, " +
                        "created_date text" +
                        ")";
        // Because of this index, inserting a word whose text already exists in the same lesson
        // fails; the same text in another lesson is allowed.
        String createUniqueIndexOnWordLessonIdAndText = "CREATE UNIQUE INDEX " + IDX_INPUT_TEXT_LESSON_ID_WORD + " ON " + TABLE_WORD + "(input_text,lesson_id)";
        String createIndexOnWordFromLanguage = "CREATE INDEX " + IDX_FROM_LANGUAGE_WORD + " ON " + TABLE_WORD + "(from_language)";
        String createIndexOnWordToLanguage = "CREATE INDEX " + IDX_TO_LANGUAGE_WORD + " ON " + TABLE_WORD + "(to_language)";

        // Each table is created before its indexes, because CREATE INDEX on a missing table fails;
        // the statements run in the order written.
        db.execSQL(createTableHistory);
        db.execSQL(createIndexOnHistoryFromLanguage);
        db.execSQL(createIndexOnHistoryToLanguage);
        db.execSQL(createTableLesson);
        db.execSQL(createUniqueIndexOnLessonName);
        db.execSQL(createTableWord);
        db.execSQL(createUniqueIndexOnWordLessonIdAndText);
        db.execSQL(createIndexOnWordFromLanguage);
        db.execSQL(createIndexOnWordToLanguage);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 3 are rebuilt from scratch: all three tables are dropped
        // with all their rows, then onCreate builds the current schema.
        if (oldVersion < 3) {
            String dropHistoryTable = "DROP TABLE IF EXISTS " + TABLE_HISTORY;
            db.execSQL(dropHistoryTable);
            String dropLessonTable = "DROP TABLE IF EXISTS " + TABLE_LESSON;
            db.execSQL(dropLessonTable);
            String dropWord = "DROP TABLE IF EXISTS " + TABLE_WORD;
            db.execSQL(dropWord);
            onCreate(db);
        } else if (oldVersion == 3) {
            try {
                String dropHistoryIndex = "DROP INDEX IF EXISTS idx_input_text_history_type_history";
                db.execSQL(dropHistoryIndex);
            } catch (Exception e) {
                String dropHistoryTable = "DROP TABLE IF EXISTS " + TABLE_HISTORY;
                db.execSQL(dropHistoryTable);
                // This table definition and the two indexes below repeat the history schema of
                // onCreate, and both copies have to stay identical for upgraded and new databases
                // to match.
                String createTableHistory =
                        "CREATE TABLE " + TABLE_HISTORY + "(" +
                                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "input_text text, " +
                                "translate_text text, " +
                                HISTORY_TYPE + " integer, " +
                                "from_language text, " +
                                "to_language text, " +
                                "pronunciation text, " +
                                "image_uri text, " +
                                "created_date text" +
                                ")";
                String createIndexOnHistoryFromLanguage = "CREATE INDEX " + IDX_FROM_LANGUAGE_HISTORY + " ON " + TABLE_HISTORY + "(from_language)";
                String createIndexOnHistoryToLanguage = "CREATE INDEX " + IDX_TO_LANGUAGE_HISTORY + " ON " + TABLE_HISTORY + "(to_language)";
                db.execSQL(createTableHistory);
                db.execSQL(createIndexOnHistoryFromLanguage);
                db.execSQL(createIndexOnHistoryToLanguage);
            }
        }
    }

    /**
     * Same string as HISTORY_TYPE; both constants name the one history_type column and both are
     * used below.
     */
    private static final String HISTORY_USED_TYPE = "history_type";
    private static final String HISTORY_ID = "id";
    private static final String HISTORY_INPUT_TEXT = "input_text";
    private static final String HISTORY_TRANSLATED_TEXT = "translate_text";
    private static final String HISTORY_FROM_LANGUAGE = "from_language";
    private static final String HISTORY_TO_LANGUAGE = "to_language";
    private static final String HISTORY_CREATED_DATE = "created_date";
    private static final String HISTORY_IMAGE_URI = "image_uri";

    /**
     * Returns every history row of the given type, newest created_date first, with pronunciation
     * filled in. LIKE '%%' matches any non-null input_text, so rows whose input_text is NULL are
     * left out. An empty table gives an empty list.
     */
    public ArrayList<HistoryItem> listHistoryByType(int typeHistory) {
        ArrayList<HistoryItem> historyItemArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_HISTORY +
                " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%%") +
                " AND " + HISTORY_USED_TYPE +
                " = " + typeHistory +
                " ORDER BY " + HISTORY_CREATED_DATE +
                " DESC ";
        // No bind arguments are passed because the type number is already part of the SQL text.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            // On an empty result moveToFirst returns false and isAfterLast is already true, so the
            // loop body never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setId(cursor.getInt(cursor.getColumnIndex(HISTORY_ID)));
                historyItem.setInputText(cursor.getString(cursor.getColumnIndex(HISTORY_INPUT_TEXT)));
                historyItem.setTranslatedText(cursor.getString(cursor.getColumnIndex(HISTORY_TRANSLATED_TEXT)));
                historyItem.setFromLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_FROM_LANGUAGE)));
                historyItem.setToLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_TO_LANGUAGE)));
                historyItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex(HISTORY_CREATED_DATE)));
                historyItem.setHistoryType(cursor.getInt(cursor.getColumnIndex(HISTORY_USED_TYPE)));
                // WORD_PRONUNCIATION holds the string "pronunciation", a column the history table
                // also has, so it reads the history value here.
                historyItem.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
                historyItem.setImageUri(cursor.getString(cursor.getColumnIndex(HISTORY_IMAGE_URI)));
                historyItemArrayList.add(historyItem);
                cursor.moveToNext();
            }
        }
        // The cursor is closed after the rows have been copied; the returned list does not depend
        // on it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return historyItemArrayList;
    }

    /**
     * Returns up to PAGE_SIZE type-1 history rows whose input_text contains searchString, ordered
     * by sortColumn in direction sort. page is a row offset: page 0 returns rows 1 to 15, page 15
     * returns rows 16 to 30. sortColumn and sort enter the SQL unquoted, so they must be a history
     * column name and ASC or DESC, and a null sortColumn throws on equals.
     */
    public ArrayList<HistoryItem> pageHistoryType1(String searchString, String sortColumn, String sort, int page) {
        ArrayList<HistoryItem> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // Both branches build the same statement, because this branch runs only when sortColumn
        // already equals created_date.
        if (sortColumn.equals(HISTORY_CREATED_DATE)) {
            // sqlEscapeString quotes the pattern and doubles single quotes, but % and _ typed into
            // searchString still act as LIKE wildcards; an empty search becomes '%%' and matches
            // every non-null input_text.
            cursor = db.rawQuery(
                    "SELECT * FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 1 +
                            " ORDER BY " + HISTORY_CREATED_DATE +
                            " " + sort +
                            " LIMIT " + page + "," + PAGE_SIZE, null);
        } else {
            cursor = db.rawQuery(
                    "SELECT * FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 1 +
                            " ORDER BY " + sortColumn +
                            " " + sort +
                            " LIMIT " + page + "," + PAGE_SIZE, null);
        }

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setId(cursor.getInt(cursor.getColumnIndex(HISTORY_ID)));
                historyItem.setInputText(cursor.getString(cursor.getColumnIndex(HISTORY_INPUT_TEXT)));
                historyItem.setTranslatedText(cursor.getString(cursor.getColumnIndex(HISTORY_TRANSLATED_TEXT)));
                historyItem.setFromLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_FROM_LANGUAGE)));
                historyItem.setToLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_TO_LANGUAGE)));
                historyItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex(HISTORY_CREATED_DATE)));
                historyItem.setHistoryType(cursor.getInt(cursor.getColumnIndex(HISTORY_USED_TYPE)));
                // Unlike listHistoryByType, this copy does not read pronunciation into the items.
                historyItem.setImageUri(cursor.getString(cursor.getColumnIndex(HISTORY_IMAGE_URI)));
                results.add(historyItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * Same as pageHistoryType1, with the same offset paging and sort rules, except that it selects
     * rows with history_type 2.
     */
    public ArrayList<HistoryItem> pageHistoryType2(String searchString, String sortColumn, String sort, int page) {
        ArrayList<HistoryItem> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (sortColumn.equals(HISTORY_CREATED_DATE)) {
            cursor = db.rawQuery(
                    "SELECT * FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 2 +
                            " ORDER BY " + HISTORY_CREATED_DATE +
                            " " + sort +
                            " LIMIT " + page + "," + PAGE_SIZE, null);
        } else {
            cursor = db.rawQuery(
                    "SELECT * FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 2 +
                            " ORDER BY " + sortColumn +
                            " " + sort +
                            " LIMIT " + page + "," + PAGE_SIZE, null);
        }

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setId(cursor.getInt(cursor.getColumnIndex(HISTORY_ID)));
                historyItem.setInputText(cursor.getString(cursor.getColumnIndex(HISTORY_INPUT_TEXT)));
                historyItem.setTranslatedText(cursor.getString(cursor.getColumnIndex(HISTORY_TRANSLATED_TEXT)));
                historyItem.setFromLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_FROM_LANGUAGE)));
                historyItem.setToLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_TO_LANGUAGE)));
                historyItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex(HISTORY_CREATED_DATE)));
                historyItem.setHistoryType(cursor.getInt(cursor.getColumnIndex(HISTORY_USED_TYPE)));
                historyItem.setImageUri(cursor.getString(cursor.getColumnIndex(HISTORY_IMAGE_URI)));
                results.add(historyItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * Counts the rows that pageHistoryType1 pages through for the same searchString; with 32
     * matches the offsets 0, 15 and 30 return 15, 15 and 2 rows. COUNT(*) yields a single row, so
     * the ORDER BY part leaves the number unchanged and sortColumn and sort only have to form
     * valid SQL.
     */
    public int countHistoryOfType1(String searchString, String sortColumn, String sort) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (sortColumn.equals(HISTORY_CREATED_DATE)) {
            cursor = db.rawQuery(
                    "SELECT COUNT(*) AS " + COUNT_RESULT + " FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 1 +
                            " ORDER BY " + HISTORY_CREATED_DATE +
                            " " + sort, null);
        } else {
            cursor = db.rawQuery(
                    "SELECT COUNT(*) AS " + COUNT_RESULT + " FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 1 +
                            " ORDER BY " + sortColumn +
                            " " + sort, null);
        }
        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst lands on it
        // and a search that matches nothing reads 0.
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex(COUNT_RESULT));
            cursor.close();
        }
        return count;
    }

    /**
     * Counterpart of countHistoryOfType1 for history_type 2, giving the total behind
     * pageHistoryType2.
     */
    public int countHistoryOfType2(String searchString, String sortColumn, String sort) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (sortColumn.equals(HISTORY_CREATED_DATE)) {
            cursor = db.rawQuery(
                    "SELECT COUNT(*) AS " + COUNT_RESULT + " FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 2 +
                            " ORDER BY " + HISTORY_CREATED_DATE +
                            " " + sort, null);
        } else {
            cursor = db.rawQuery(
                    "SELECT COUNT(*) AS " + COUNT_RESULT + " FROM " + TABLE_HISTORY +
                            " WHERE " + HISTORY_INPUT_TEXT + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                            " AND " + HISTORY_USED_TYPE +
                            " = " + 2 +
                            " ORDER BY " + sortColumn +
                            " " + sort, null);
        }
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex(COUNT_RESULT));
            cursor.close();
        }
        return count;
    }

    /**
     * Word column names; several equal the history names because both tables use the same column
     * names for text, languages, date and image.
     */
    private static final String WORD_ID = "id";
    private static final String WORD_INPUT_TEXT = "input_text";
    private static final String WORD_TRANSLATE_TEXT = "translate_text";
    private static final String WORD_FROM_LANGUAGE = "from_language";
    private static final String WORD_TO_LANGUAGE = "to_language";
    private static final String WORD_PRONUNCIATION = "pronunciation";
    private static final String WORD_LESSON_ID = "lesson_id";
    private static final String WORD_CREATED_DATE = "created_date";
    private static final String WORD_IMAGE = "image_uri";

    /**
     * Looks a word up by primary key, including rows whose created_date is -1, and returns null
     * when no row has that id.
     */
    public Word getWordById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_WORD +
                " WHERE " + WORD_ID +
                " = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        Word word = null;
        // If moveToFirst fails, no Word is created and null is returned.
        if (cursor.moveToFirst()) {
            word = new Word();
            word.setId(cursor.getInt(cursor.getColumnIndex(WORD_ID)));
            word.setInputText(cursor.getString(cursor.getColumnIndex(WORD_INPUT_TEXT)));
            word.setTranslatedText(cursor.getString(cursor.getColumnIndex(WORD_TRANSLATE_TEXT)));
            word.setFromLanguage(cursor.getString(cursor.getColumnIndex(WORD_FROM_LANGUAGE)));
            word.setToLanguage(cursor.getString(cursor.getColumnIndex(WORD_TO_LANGUAGE)));
            word.setCreatedDate(cursor.getLong(cursor.getColumnIndex(WORD_CREATED_DATE)));
            word.setLessonId(cursor.getInt(cursor.getColumnIndex(WORD_LESSON_ID)));
            word.setImageUri(cursor.getString(cursor.getColumnIndex(WORD_IMAGE)));
            word.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
        }
        cursor.close();
        return word;
    }

    /**
     * Returns null when no history row has the id; the pronunciation column is not copied into the
     * item.
     */
    public HistoryItem getHistoryById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_HISTORY +
                " WHERE " + HISTORY_ID +
                " = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        HistoryItem historyItem = null;
        if (cursor.moveToFirst()) {
            historyItem = new HistoryItem();
            historyItem.setId(cursor.getInt(cursor.getColumnIndex(HISTORY_ID)));
            historyItem.setInputText(cursor.getString(cursor.getColumnIndex(HISTORY_INPUT_TEXT)));
            historyItem.setTranslatedText(cursor.getString(cursor.getColumnIndex(HISTORY_TRANSLATED_TEXT)));
            historyItem.setFromLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_FROM_LANGUAGE)));
            historyItem.setToLanguage(cursor.getString(cursor.getColumnIndex(HISTORY_TO_LANGUAGE)));
            historyItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex(HISTORY_CREATED_DATE)));
            historyItem.setHistoryType(cursor.getInt(cursor.getColumnIndex(HISTORY_USED_TYPE)));
            historyItem.setImageUri(cursor.getString(cursor.getColumnIndex(HISTORY_IMAGE_URI)));
        }
        cursor.close();
        return historyItem;
    }

    /**
     * Deletes every word whose lesson_id matches, then the lesson row itself; image files those
     * words refer to are not touched here. lessonId is unboxed for Integer.toString, so a null
     * throws before either delete runs.
     */
    public void deleteLesson(Integer lessonId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WORD, WORD_LESSON_ID + " = ?",
                new String[]{Integer.toString(lessonId)});
        db.delete(TABLE_LESSON, LESSON_ID + " = ?",
                new String[]{Integer.toString(lessonId)});
    }

    /**
     * Changes only image_uri, and unlike saveWord it does not delete the file of the previous
     * image. CONFLICT_IGNORE has nothing to ignore here since image_uri is part of no unique
     * index.
     */
    public void updateWordImage(Integer wordId, String imageUri) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WORD_IMAGE, imageUri);
        db.updateWithOnConflict(TABLE_WORD, values, WORD_ID + " = ?",
                new String[]{Integer.toString(wordId)}, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Lists a lesson's words oldest first, skipping rows whose created_date is -1 and rows with
     * NULL input_text, which fail LIKE '%%'.
     */
    public ArrayList<Word> listWordsInLesson(int lessonId) {
        ArrayList<Word> wordArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The lesson id is an int joined straight into the SQL, and ASC puts the smallest
        // created_date first.
        String selectQuery = "SELECT * FROM " + TABLE_WORD +
                " WHERE " + WORD_INPUT_TEXT +
                " LIKE " + DatabaseUtils.sqlEscapeString("%%") +
                " AND " + WORD_LESSON_ID + " = " + lessonId +
                " AND " + WORD_CREATED_DATE + " != -1" +
                " ORDER BY " + WORD_CREATED_DATE +
                " " + "ASC" + " ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word word = new Word();
                word.setId(cursor.getInt(cursor.getColumnIndex(WORD_ID)));
                word.setInputText(cursor.getString(cursor.getColumnIndex(WORD_INPUT_TEXT)));
                word.setTranslatedText(cursor.getString(cursor.getColumnIndex(WORD_TRANSLATE_TEXT)));
                word.setFromLanguage(cursor.getString(cursor.getColumnIndex(WORD_FROM_LANGUAGE)));
                word.setToLanguage(cursor.getString(cursor.getColumnIndex(WORD_TO_LANGUAGE)));
                word.setCreatedDate(cursor.getLong(cursor.getColumnIndex(WORD_CREATED_DATE)));
                word.setLessonId(cursor.getInt(cursor.getColumnIndex(WORD_LESSON_ID)));
                word.setImageUri(cursor.getString(cursor.getColumnIndex(WORD_IMAGE)));
                word.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
                wordArrayList.add(word);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return wordArrayList;
    }

    /**
     * Same filters and order as listWordsInLesson, narrowed to words whose image_uri is neither
     * NULL nor an empty string.
     */
    public ArrayList<Word> listWordsWithImages(int lessonId) {
        ArrayList<Word> wordArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_WORD +
                " WHERE " + WORD_INPUT_TEXT +
                " LIKE " + DatabaseUtils.sqlEscapeString("%%") +
                " AND " + WORD_LESSON_ID + " = " + lessonId +
                " AND " + WORD_CREATED_DATE + " != -1" +
                " AND " + WORD_IMAGE + " IS NOT NULL" +
                " AND " + WORD_IMAGE + " != '' " +
                " ORDER BY " + WORD_CREATED_DATE +
                " " + "ASC" + " ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word word = new Word();
                word.setId(cursor.getInt(cursor.getColumnIndex(WORD_ID)));
                word.setInputText(cursor.getString(cursor.getColumnIndex(WORD_INPUT_TEXT)));
                word.setTranslatedText(cursor.getString(cursor.getColumnIndex(WORD_TRANSLATE_TEXT)));
                word.setFromLanguage(cursor.getString(cursor.getColumnIndex(WORD_FROM_LANGUAGE)));
                word.setToLanguage(cursor.getString(cursor.getColumnIndex(WORD_TO_LANGUAGE)));
                word.setCreatedDate(cursor.getLong(cursor.getColumnIndex(WORD_CREATED_DATE)));
                word.setLessonId(cursor.getInt(cursor.getColumnIndex(WORD_LESSON_ID)));
                word.setImageUri(cursor.getString(cursor.getColumnIndex(WORD_IMAGE)));
                word.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
                wordArrayList.add(word);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return wordArrayList;
    }

    /**
     * Lists the lesson's words still at memorized 0, newest first, which is the reverse of the
     * order used by listWordsInLesson; rows with created_date -1 are left out here too.
     */
    public ArrayList<Word> listUnmemorizedWords(int lessonId) {
        ArrayList<Word> wordArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_WORD +
                " WHERE " + WORD_INPUT_TEXT +
                " LIKE " + DatabaseUtils.sqlEscapeString("%%") +
                " AND " + MEMORIZED + " = " + 0 +
                " AND " + WORD_LESSON_ID + " = " + lessonId +
                " AND " + WORD_CREATED_DATE + " != -1" +
                " ORDER BY " + WORD_CREATED_DATE +
                " " + "DESC" + " ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word word = new Word();
                word.setId(cursor.getInt(cursor.getColumnIndex(WORD_ID)));
                word.setInputText(cursor.getString(cursor.getColumnIndex(WORD_INPUT_TEXT)));
                word.setTranslatedText(cursor.getString(cursor.getColumnIndex(WORD_TRANSLATE_TEXT)));
                word.setFromLanguage(cursor.getString(cursor.getColumnIndex(WORD_FROM_LANGUAGE)));
                word.setToLanguage(cursor.getString(cursor.getColumnIndex(WORD_TO_LANGUAGE)));
                word.setCreatedDate(cursor.getLong(cursor.getColumnIndex(WORD_CREATED_DATE)));
                word.setLessonId(cursor.getInt(cursor.getColumnIndex(WORD_LESSON_ID)));
                word.setImageUri(cursor.getString(cursor.getColumnIndex(WORD_IMAGE)));
                word.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
                wordArrayList.add(word);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return wordArrayList;
    }

    /**
     * Sets memorized to 1 for the word's id; an id with no row updates nothing, and no method here
     * sets the flag back to 0.
     */
    public void markWordMemorized(Word word) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEMORIZED, 1);
        database.updateWithOnConflict(TABLE_WORD, values, WORD_ID + " = ?",
                new String[]{String.valueOf(word.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * LESSON_ICON_ID names the icon_uri column, which holds the lesson icon's reference as text.
     */
    private static final String LESSON_ICON_ID = "icon_uri";
    private static final String LESSON_ID = "id";
    private static final String LESSON_NAME = "name";

    /**
     * Returns null when no lesson has the id; otherwise id, name and icon reference are copied.
     */
    public Lesson getLessonById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_LESSON +
                " WHERE "
                + LESSON_ID +
                " = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        Lesson lesson = null;
        if (cursor.moveToFirst()) {
            lesson = new Lesson();
            lesson.setId(cursor.getInt(cursor.getColumnIndex(LESSON_ID)));
            lesson.setName(cursor.getString(cursor.getColumnIndex(LESSON_NAME)));
            lesson.setIconUri(cursor.getString(cursor.getColumnIndex(LESSON_ICON_ID)));
        }
        cursor.close();
        return lesson;
    }

    /**
     * Replaces only the stored icon reference; the file of the former icon is not deleted here.
     */
    public void updateLessonIcon(int lessonId, String imageUri) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LESSON_ICON_ID, imageUri);
        db.updateWithOnConflict(TABLE_LESSON, values, LESSON_ID + "=?",
                new String[]{String.valueOf(lessonId)}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Adds one history row with an AUTOINCREMENT id. pronunciation must be non-null because it is
     * trimmed; a blank one leaves the column NULL. The boolean only tells whether an exception
     * escaped db.insert.
     */
    public boolean insertHistory(int historyType, long createdDate, String inputText, String translateText, String pronunciation, String fromLanguage, String toLanguage) {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HISTORY_INPUT_TEXT, inputText);
        values.put(HISTORY_TRANSLATED_TEXT, translateText);
        values.put(HISTORY_FROM_LANGUAGE, fromLanguage);
        values.put(HISTORY_TO_LANGUAGE, toLanguage);
        values.put(HISTORY_CREATED_DATE, createdDate);
        values.put(HISTORY_USED_TYPE, historyType);
        // An all-whitespace value such as "  " trims to "" and is skipped, so the column stays
        // NULL instead of holding spaces.
        if (!"".contentEquals(pronunciation.trim())) {
            values.put(WORD_PRONUNCIATION, pronunciation);
        }
        try {
            db.insert(TABLE_HISTORY, null, values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Updates the word with the same text in the lesson, otherwise inserts a new word or updates the word with the given id
    public long saveWord(int lessonId, int wordId, String inputText, String translateText, String fromLanguage, String toLanguage, long createdDate, String pronounciation, String imageUri) {
        // saveWord first looks for a word with the same input_text in the target lesson, a pair
        // the unique index allows at most once, and branches on whether one exists.
        SQLiteDatabase readableDB = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = readableDB.rawQuery(
                "SELECT * FROM " + TABLE_WORD +
                        " WHERE " + WORD_INPUT_TEXT +
                        " = " + DatabaseUtils.sqlEscapeString(inputText) +
                        " AND " + WORD_LESSON_ID +
                        " = " + lessonId, null);
        ContentValues values;
        if (cursor.moveToFirst()) {
            // The Integer compared with the int wordId below is unboxed, so == compares values
            // rather than references.
            Integer wordInDbId = cursor.getInt(cursor.getColumnIndex(WORD_ID));
            String oldImage = cursor.getString(cursor.getColumnIndex(WORD_IMAGE));
            cursor.close();
            // The matching row is updated only when it is the word being edited. If it has another
            // id, for example wordId 0 adding a text the lesson already holds, nothing is written
            // and wordId is returned as passed.
            if (wordInDbId == wordId) {
                values = new ContentValues();
                values.put(WORD_INPUT_TEXT, inputText);
                values.put(WORD_TRANSLATE_TEXT, translateText);
                values.put(WORD_FROM_LANGUAGE, fromLanguage);
                values.put(WORD_TO_LANGUAGE, toLanguage);
                values.put(WORD_PRONUNCIATION, pronounciation);
                values.put(WORD_CREATED_DATE, createdDate);
                values.put(WORD_LESSON_ID, lessonId);
                values.put(WORD_IMAGE, imageUri);
                db.updateWithOnConflict(TABLE_WORD, values, WORD_ID + " = ?",
                        new String[]{Integer.toString(wordInDbId)}, SQLiteDatabase.CONFLICT_IGNORE);
                // The old file is deleted only when a previous image existed and differs from the
                // new one; passing the same name keeps the file.
                if (!TextUtils.isEmpty(oldImage)) {
                    if (!oldImage.equals(imageUri)) {
                        // Stored image names are relative to getFilesDir(): a stored "img/a.jpg"
                        // resolves to the files directory plus "/img/a.jpg". A failed delete is
                        // only logged, and the row already points at the new image.
                        File oldFile = new File(context.getFilesDir() + "/" + oldImage);
                        if (oldFile.exists()) {
                            if (!oldFile.delete()) {
                                Log.d("TTMA_LOG", "Can't delete file " + oldFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            return wordId;
        } else {
            // No word in the lesson has this text, so the values are written either as a new row
            // or onto the row with wordId.
            cursor.close();
            values = new ContentValues();
            values.put(WORD_INPUT_TEXT, inputText);
            values.put(WORD_TRANSLATE_TEXT, translateText);
            values.put(WORD_FROM_LANGUAGE, fromLanguage);
            values.put(WORD_TO_LANGUAGE, toLanguage);
            values.put(WORD_PRONUNCIATION, pronounciation);
            values.put(WORD_CREATED_DATE, createdDate);
            values.put(WORD_LESSON_ID, lessonId);
            values.put(WORD_IMAGE, imageUri);
            // wordId 0 inserts a new row and returns its rowid; SQLiteDatabase.insert returns -1
            // when the row cannot be added.
            if (wordId == 0) {
                long insertedId = db.insert(TABLE_WORD, null, values);
                return insertedId;
            } else {
                // Otherwise the row with wordId is rewritten, which can change its text or move it
                // into lessonId. If no row has that id nothing is written, and wordId is still
                // returned.
                Word savedWord = this.getWordById(wordId);
                if (savedWord != null) {
                    if (savedWord.getId() != 0) {
                        String oldImageUri = savedWord.getImageUri();
                        // The old image name was read before this update, so the replaced file can
                        // still be found and deleted afterwards.
                        db.updateWithOnConflict(TABLE_WORD, values, WORD_ID + " = ?",
                                new String[]{Integer.toString(wordId)}, SQLiteDatabase.CONFLICT_IGNORE);
                        if (!TextUtils.isEmpty(oldImageUri)) {
                            if (!oldImageUri.equals(imageUri)) {
                                File oldFile = new File(context.getFilesDir() + "/" + oldImageUri);
                                if (oldFile.exists()) {
                                    if (!oldFile.delete()) {
                                        Log.d("TTMA_LOG", "Can't delete file " + oldFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
                return wordId;
            }
        }
    }

    /**
     * Copies a history entry into the lesson as a new word dated now, then deletes the history
     * row. saveWord gets id 0, so when the lesson already holds a word with the same input text
     * that word stays unchanged and the history row is still deleted.
     */
    public void moveHistoryToLesson(HistoryItem item, Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        saveWord(lesson.getId(),
                0,
                item.getInputText(),
                item.getTranslatedText(),
                item.getFromLanguage(),
                item.getToLanguage(),
                new Date().getTime(),
                item.getPronunciation(),
                item.getImageUri());
        db.delete(TABLE_HISTORY, HISTORY_ID + " = ?",
                new String[]{Integer.toString(item.getId())});
    }

    /**
     * Returns the highest lesson id. MAX over an empty table yields one row holding NULL, which
     * Android's SQLite cursor reads as 0, so the first lesson gets id 1. The final return 1 runs
     * only if the cursor is null or has no row.
     */
    public int getMaxLessonId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT max(" + LESSON_ID + ") as MAX_LESSON_ID" +
                " FROM " + TABLE_LESSON;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int maxLessonId = cursor.getInt(cursor.getColumnIndex("MAX_LESSON_ID"));
                cursor.close();
                return maxLessonId;
            }
        }
        return 1;
    }

    /**
     * Assigns the id as max + 1 instead of leaving it to AUTOINCREMENT: with lessons 1, 2 and 5
     * the new lesson gets 6. The returned Lesson is built from the arguments, not read back, so it
     * carries newLessonId even when the unique name index keeps the row out.
     */
    public Lesson insertLesson(String lessonName) {
        int newLessonId = this.getMaxLessonId() + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LESSON_NAME, lessonName);
        // SQLite accepts an explicit value for an AUTOINCREMENT key as long as no row already uses
        // it.
        values.put(LESSON_ID, newLessonId);
        db.insert(TABLE_LESSON, null, values);
        Lesson lesson = new Lesson();
        lesson.setName(lessonName);
        lesson.setId(newLessonId);
        return lesson;
    }

    /**
     * Exact match on the unique name using SQLite's default binary comparison, so case differences
     * count; returns null when no lesson has that name.
     */
    public Lesson getLessonByName(String searchString) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_LESSON +
                " WHERE "
                + LESSON_NAME +
                " = " + DatabaseUtils.sqlEscapeString(searchString);
        Cursor cursor = db.rawQuery(selectQuery, null);
        Lesson lesson = null;
        if (cursor.moveToFirst()) {
            int lessonId = cursor.getInt(cursor.getColumnIndex(LESSON_ID));
            lesson = new Lesson();
            lesson.setId(lessonId);
            lesson.setName(cursor.getString(cursor.getColumnIndex(LESSON_NAME)));
            lesson.setIconUri(cursor.getString(cursor.getColumnIndex(LESSON_ICON_ID)));
        }
        cursor.close();
        return lesson;
    }

    /**
     * Same id rule and unique-name behaviour as insertLesson, with the icon reference stored in
     * the same insert and set on the returned Lesson.
     */
    public Lesson insertLessonWithIcon(String lessonName, String imageUri) {
        int newLessonId = this.getMaxLessonId() + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LESSON_NAME, lessonName);
        values.put(LESSON_ID, newLessonId);
        values.put(LESSON_ICON_ID, imageUri);
        db.insert(TABLE_LESSON, null, values);
        Lesson lesson = new Lesson();
        lesson.setName(lessonName);
        lesson.setId(newLessonId);
        lesson.setIconUri(imageUri);
        return lesson;
    }


    /**
     * Returns every lesson in ascending id order; an empty table gives an empty list.
     */
    public ArrayList<Lesson> getAllLessons() {
        ArrayList<Lesson> lessonArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_LESSON + " order by " + LESSON_ID + " asc";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Lesson lesson = new Lesson();
                lesson.setId(cursor.getInt(cursor.getColumnIndex(LESSON_ID)));
                lesson.setName(cursor.getString(cursor.getColumnIndex(LESSON_NAME)));
                lesson.setIconUri(cursor.getString(cursor.getColumnIndex(LESSON_ICON_ID)));
                lessonArrayList.add(lesson);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return lessonArrayList;
    }

    /**
     * Finds the word with this exact text in the lesson, skipping rows whose created_date is -1.
     */
    public Word getWordByText(int lessonId, String input) {
        SQLiteDatabase db = this.getReadableDatabase();
        this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_WORD +
                " WHERE " + WORD_INPUT_TEXT +
                " = " + DatabaseUtils.sqlEscapeString(input) +
                " AND " + WORD_LESSON_ID +
                " = " + lessonId +
                " AND " + WORD_CREATED_DATE + " != -1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Unlike getWordById, this method always returns a Word: when nothing matches, it comes
        // back without any setter having been called.
        Word word = new Word();
        if (cursor.moveToFirst()) {
            word.setId(cursor.getInt(cursor.getColumnIndex(WORD_ID)));
            word.setInputText(cursor.getString(cursor.getColumnIndex(WORD_INPUT_TEXT)));
            word.setTranslatedText(cursor.getString(cursor.getColumnIndex(WORD_TRANSLATE_TEXT)));
            word.setFromLanguage(cursor.getString(cursor.getColumnIndex(WORD_FROM_LANGUAGE)));
            word.setToLanguage(cursor.getString(cursor.getColumnIndex(WORD_TO_LANGUAGE)));
            word.setCreatedDate(cursor.getLong(cursor.getColumnIndex(WORD_CREATED_DATE)));
            word.setLessonId(cursor.getInt(cursor.getColumnIndex(WORD_LESSON_ID)));
            word.setImageUri(cursor.getString(cursor.getColumnIndex(WORD_IMAGE)));
            word.setPronunciation(cursor.getString(cursor.getColumnIndex(WORD_PRONUNCIATION)));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return word;
    }

    /**
     * Counts the lesson's words, leaving out rows whose created_date equals FOR_SEEDING_DATA, the
     * same -1 that the listing queries exclude.
     */
    public int countWordsInLesson(int lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT count(*) as COUNT_BY_LESSON FROM " + TABLE_WORD +
                " WHERE " + WORD_LESSON_ID
                + " = " + lesson
                + " AND " + WORD_CREATED_DATE + " != " + FOR_SEEDING_DATA;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int returnValue = cursor.getInt(cursor.getColumnIndex("COUNT_BY_LESSON"));
                cursor.close();
                return returnValue;
            }
        }
        return 0;
    }

    /**
     * Counts the lesson's words whose from_language is one of languagesSelected; to_language is
     * not checked. An empty list adds no language filter and gives the same count as
     * countWordsInLesson.
     */
    public int countWordsInLessonByLanguages(ArrayList<String> languagesSelected, int lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder filterConditions = new StringBuilder();
        for (String languageName : languagesSelected) {
            // A non-empty builder means a term is already present, so " OR " goes before every
            // term but the first.
            if (!"".contentEquals(filterConditions.toString())) {
                filterConditions.append(" OR ");
            }
            // Each name is quoted by sqlEscapeString, so a name containing a quote still forms a
            // single literal.
            filterConditions.append(WORD_FROM_LANGUAGE + " = " + DatabaseUtils.sqlEscapeString(languageName));
        }
        // The OR terms are wrapped in parentheses so they combine with the lesson and date
        // conditions as one group: [A, B] gives AND (from_language = 'A' OR from_language = 'B').
        String selectQuery = "SELECT count(" + "*" + ") as COUNT_BY_LESSON"
                + " FROM " + TABLE_WORD
                + " WHERE " + WORD_LESSON_ID + " = " + lesson
                + " AND " + WORD_CREATED_DATE + " != " + FOR_SEEDING_DATA +
                ("".contentEquals(filterConditions.toString()) ? "" : " AND (" + filterConditions.toString() + ") ");
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int returnValue = cursor.getInt(cursor.getColumnIndex("COUNT_BY_LESSON"));
                cursor.close();
                return returnValue;
            }
        }
        return 0;
    }

    /**
     * Returns up to limit lessons whose name contains searchString, highest id first. page is a
     * row offset as in the history pages, so page 0 with limit 10 returns the first ten and page
     * 10 the next ten.
     */
    public ArrayList<Lesson> searchLessons(int page, int limit, String searchString) {
        ArrayList<Lesson> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // % and _ inside searchString act as LIKE wildcards; an empty search matches every lesson
        // with a non-null name.
        String selectQuery = "SELECT * FROM " + TABLE_LESSON +
                " WHERE " + LESSON_NAME +
                " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") +
                " ORDER BY " + LESSON_ID
                + " DESC " + " LIMIT " + page + "," + limit;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Lesson aItem = new Lesson();
                aItem.setId(cursor.getInt(cursor.getColumnIndex(LESSON_ID)));
                aItem.setName(cursor.getString(cursor.getColumnIndex(LESSON_NAME)));
                aItem.setIconUri(cursor.getString(cursor.getColumnIndex(LESSON_ICON_ID)));
                results.add(aItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * Counts the lessons that searchLessons pages through for the same searchString; the single
     * aggregate row is not changed by the ORDER BY.
     */
    public int countLessonsByName(String searchString) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(*) AS " + COUNT_RESULT + " FROM "
                + TABLE_LESSON
                + " WHERE " + LESSON_NAME + " LIKE "
                + DatabaseUtils.sqlEscapeString("%" + searchString + "%")
                + " ORDER BY " + LESSON_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex(COUNT_RESULT));
            cursor.close();
        }
        return count;
    }
}
