/*
 * Checks that history rows of type 1 and favourites of type 2 share one database yet are listed
 * and counted apart, with blank pronunciations read back as null.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.db.HistoryItem;
import app.db.TranslatorDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    @Test
    public void translationsAndFavouritesAreKeptApartByType() {
        TranslatorDatabase db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        // Two type 1 rows at times 100 and 300 and one type 2 row at 200; the row at 300 has a
        // pronunciation of a single space.
        db.insertHistory(1, 100L, "ഹലോ", "হ্যালো", "", "ml", "bn");
        db.insertHistory(2, 200L, "നന്ദി", "ধন্যবাদ", "nandi", "ml", "bn");
        db.insertHistory(1, 300L, "വീട്", "বাড়ি", " ", "ml", "bn");

        ArrayList<HistoryItem> history = db.listHistoryByType(1);
        assertEquals(2, history.size());
        // newest first
        assertEquals("വീട്", history.get(0).getInputText());
        assertEquals("বাড়ি", history.get(0).getTranslatedText());
        // a blank pronunciation is stored as no pronunciation
        assertNull(history.get(0).getPronunciation());

        ArrayList<HistoryItem> favourites = db.listHistoryByType(2);
        assertEquals(1, favourites.size());
        // A non-blank pronunciation comes back exactly as given.
        assertEquals("nandi", favourites.get(0).getPronunciation());
        // With an empty search, countHistoryOfType1 counts only the two type 1 rows.
        assertEquals(2, db.countHistoryOfType1("", "created_date", "DESC"));
    }
}
