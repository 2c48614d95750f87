package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.db.HistoryItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void translatingShowsTheTranslationAndSavesHistoryThenFavourite() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mainText.setText("ഹലോ സുഹൃത്ത് നന്ദി");
        activity.findViewById(R.id.btn_translate).performClick();
        activity.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("হ্যালো বন্ধু ধন্যবাদ", activity.secondaryText.getText().toString());
        ArrayList<HistoryItem> history = activity.database.listHistoryByType(1);
        assertEquals(1, history.size());
        assertEquals("ml", history.get(0).getFromLanguage());

        activity.findViewById(R.id.img_favorite).performClick();
        assertEquals("হ্যালো বন্ধু ধন্যবাদ", activity.database.listHistoryByType(2).get(0).getTranslatedText());
    }

    @Test
    public void aHistoryRowRestoresBothLanguagesAndTexts() {
        Intent row = new Intent().putExtra("FROM_LANGUAGE", "bn").putExtra("TO_LANGUAGE", "ml")
                .putExtra("INPUT_TEXT", "বই").putExtra("TRANSLATE_TEXT", "പുസ്തകം");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, row).setup().get();
        assertEquals("বই", activity.mainText.getText().toString());
        assertEquals("പുസ്തകം", activity.secondaryText.getText().toString());
        assertEquals("Bengali", activity.fromLanguageText.getText().toString());
        assertEquals("bn", activity.preferences.getString("FROM_LANGUAGE", null));
    }

    @Test
    public void eachDrawerRowStartsItsScreenEvenWhenAnAdIsDue() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 560, 3000);
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(1, FavoriteActivity.class);
        rows.put(2, HistoryActivity.class);
        rows.put(4, FlashCardActivity.class);
        rows.put(5, YourLessonsActivity.class);
        rows.put(6, SettingActivity.class);
        rows.put(12, PrivatePolicyActivity.class);
        // three counted taps make an interstitial due; with no fill the screen still opens
        for (int i = 0; i < 4; i++) rows.put(-1 - i, FavoriteActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            int position = Math.max(row.getKey(), 1);
            menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_menu_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(row.getValue().getName(), started.getComponent().getClassName());
        }
        menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_menu_item).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        menu.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.ll_menu_item).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
