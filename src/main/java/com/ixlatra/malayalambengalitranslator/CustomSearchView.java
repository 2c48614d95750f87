/*
 * Restyles the platform SearchView in its constructor. It finds the view's internal children
 * through framework ids looked up by name and changes their icons, sizes, colors and backgrounds.
 * The width is capped at the screen width minus a fixed offset, the magnifier icon is collapsed,
 * and the close button is resized and redrawn. The input gets a custom cursor, a text style and a
 * hint that begins with an inline search icon. Every change is made once at construction and
 * nothing is reapplied later.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;

public class CustomSearchView extends SearchView {

    public Context context;

    public CustomSearchView(Context c, AttributeSet a) {
        super(c, a);

        context = c;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen with a 100-pixel offset allows the search view at
        // most 980 pixels.
        setMaxWidth(metrics.widthPixels - (int) getResources().getDimension(R.dimen.offset_search_box));

        // These ids are not public constants, so each one is resolved by its resource name at
        // runtime; the lookups below expect the platform layout to contain all six views.
        int searchIconId = context.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        int searchInputId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        int searchCloseButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
        int platId = context.getResources().getIdentifier("android:id/search_plate", null, null);
        int editFrameId = context.getResources().getIdentifier("android:id/search_edit_frame", null, null);
        int searchButtonId = context.getResources().getIdentifier("android:id/search_button", null, null);

        ImageView searchIcon = findViewById(searchIconId);
        View plate = findViewById(platId);
        LinearLayout editFrame = findViewById(editFrameId);
        ImageView closeButton = findViewById(searchCloseButtonId);
        AutoCompleteTextView searchInput = findViewById(searchInputId);
        ImageView searchButton = findViewById(searchButtonId);

        searchButton.setColorFilter(ContextCompat.getColor(context, R.color.search_icon));

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.close_icon_width),
                (int) getResources().getDimension(R.dimen.search_icon_height));

        closeParams.gravity = Gravity.CENTER_VERTICAL;

        closeButton.setLayoutParams(closeParams);

        Drawable closeIcon = ContextCompat.getDrawable(context, R.drawable.close);
        closeButton.setImageDrawable(closeIcon);

        LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(0, 0);

        // The magnifier is removed from layout in three ways: no drawable, zero size and GONE, so
        // it leaves no gap beside the input.
        searchIcon.setImageDrawable(null);
        searchIcon.setLayoutParams(emptyViewParams);
        searchIcon.setVisibility(View.GONE);

        // Replace the cursor drawable through reflection
        try {
            // mCursorDrawableRes is a private TextView field reached by name through reflection;
            // if the field is missing or access is refused, the input keeps its default cursor.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            int cursorDrawableResValue = R.drawable.cursor_search;
            cursorDrawableRes.set(searchInput, cursorDrawableResValue);
        } catch (NoSuchFieldException|IllegalArgumentException|IllegalAccessException ignored) {}

        searchInput.setPrivateImeOptions("disableEmoticonInput=true");
        // A threshold of 1 lets suggestions appear after the first typed character.
        searchInput.setThreshold(1);

        TextViewCompat.setTextAppearance(searchInput, R.style.SearchViewApperance);
        searchInput.setHintTextColor(ContextCompat.getColor(context, R.color.search_hint_color));
        searchInput.setIncludeFontPadding(false);
        searchInput.setEllipsize(TextUtils.TruncateAt.END);

        Drawable hintDrawable = ContextCompat.getDrawable(context, R.drawable.ic_search);
        if (hintDrawable != null) {
            // The icon is scaled to a square the size of the text, for example 42 by 42 pixels for
            // 42-pixel text, and tinted with the hint color.
            int intrinsic = (int) searchInput.getTextSize();
            hintDrawable.setBounds(0, 0, intrinsic, intrinsic);
            hintDrawable.setColorFilter(ContextCompat.getColor(context, R.color.search_hint_color),
                    PorterDuff.Mode.MULTIPLY);
        }

        // The two leading spaces give the image span one character to replace and leave one space
        // between the icon and the hint text.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  ");
        ssb.append(getResources().getString(R.string.search_hint_text));

        if (hintDrawable != null) {
            ssb.setSpan(new ImageSpan(hintDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        searchInput.setHint(ssb);

        LinearLayout.LayoutParams adjustableParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The edit frame and the plate are stretched to fill the search view, so the custom plate
        // background covers its whole area.
        editFrame.setLayoutParams(adjustableParams);
        plate.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        plate.setBackground(ContextCompat.getDrawable(context, R.drawable.searchview_custom));
    }
}
