/*
 * Shows up to 16 candidate pictures for a piece of text and returns the URL of the one tapped. On
 * a fresh start, onCreate runs an ImageSearchTask on the thread pool for the INPUT_TEXT extra. The
 * task fetches a results page in the background, then on the main thread fills the card and image
 * slots in order, loading each URL with Glide and recording it in imageUrls. After recreation, the
 * saved imageUrls list is redrawn directly with no new search. A submitted query cancels the
 * running task and starts another, and tapping a loaded slot finishes with that slot's URL as the
 * IMAGE_URL result.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import translator.util.AppUtils;

public class GoogleImageChooserActivity extends TTMABaseActivity {

    /**
     * The card and the image at the same index form one result slot; both arrays are filled in
     * onCreate before any results are drawn.
     */
    public CardView[] cardViews = new CardView[16];
    public ImageView[] imageViews = new ImageView[16];
    /**
     * Handles taps on every result image. The clicked view is matched by identity against
     * imageViews, and its index picks the URL from imageUrls, so this relies on imageUrls holding
     * the URL of slot i at position i.
     */
    public View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.startFadeIn(GoogleImageChooserActivity.this, v);
            ImageView imageView = (ImageView) v;
            // A slot whose picture has not loaded yet can't be chosen.
            if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.toByteArray();
            Intent data = new Intent();
            for (int i = 0; i < imageViews.length; i++) {
                if (imageViews[i] == v) {
                    data.putExtra("IMAGE_URL",imageUrls.get(i));
                }
            }
            // The result is set before finish, so the calling screen receives IMAGE_URL when this
            // one closes.
            setResult(RESULT_OK, data);
            finish();
        }
    };
    public View backButton;
    public RequestOptions requestOptions;
    public String fromLanguage;
    public String inputText;
    /**
     * URLs in slot order. This list is saved under IMAGE_DATA and redrawn after recreation, and
     * each finished search clears and refills it.
     */
    public ArrayList<String> imageUrls;
    public ScrollView imageListScroll;
    public ProgressBar searchProgress;
    public LinearLayout noInternetLayout;
    /**
     * The most recently started search, kept so that a new submit or onDestroy can cancel it.
     */
    public ImageSearchTask searchTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_image_chooser);

        // INPUT_TEXT is the first query; the task substitutes FROM_LANGUAGE into the search URL.
        Intent initialData = getIntent();
        inputText = initialData.getStringExtra("INPUT_TEXT");
        fromLanguage = initialData.getStringExtra("FROM_LANGUAGE");

        noInternetLayout = findViewById(R.id.ll_internet_not_available);
        imageListScroll = findViewById(R.id.sv_image_list);

        searchProgress = findViewById(R.id.pb_image_searching);
        cardViews[0] = findViewById(R.id.cv_image_1);
        cardViews[1] = findViewById(R.id.cv_image_2);
        cardViews[2] = findViewById(R.id.cv_image_3);
        cardViews[3] = findViewById(R.id.cv_image_4);
        cardViews[4] = findViewById(R.id.cv_image_5);
        cardViews[5] = findViewById(R.id.cv_image_6);
        cardViews[6] = findViewById(R.id.cv_image_7);
        cardViews[7] = findViewById(R.id.cv_image_8);
        cardViews[8] = findViewById(R.id.cv_image_9);
        cardViews[9] = findViewById(R.id.cv_image_10);
        cardViews[10] = findViewById(R.id.cv_image_11);
        cardViews[11] = findViewById(R.id.cv_image_12);
        cardViews[12] = findViewById(R.id.cv_image_13);
        cardViews[13] = findViewById(R.id.cv_image_14);
        cardViews[14] = findViewById(R.id.cv_image_15);
        cardViews[15] = findViewById(R.id.cv_image_16);

        imageViews[0] = findViewById(R.id.iv_google_image_1);
        imageViews[1] = findViewById(R.id.iv_google_image_2);
        imageViews[2] = findViewById(R.id.iv_google_image_3);
        imageViews[3] = findViewById(R.id.iv_google_image_4);
        imageViews[4] = findViewById(R.id.iv_google_image_5);
        imageViews[5] = findViewById(R.id.iv_google_image_6);
        imageViews[6] = findViewById(R.id.iv_google_image_7);
        imageViews[7] = findViewById(R.id.iv_google_image_8);
        imageViews[8] = findViewById(R.id.iv_google_image_9);
        imageViews[9] = findViewById(R.id.iv_google_image_10);
        imageViews[10] = findViewById(R.id.iv_google_image_11);
        imageViews[11] = findViewById(R.id.iv_google_image_12);
        imageViews[12] = findViewById(R.id.iv_google_image_13);
        imageViews[13] = findViewById(R.id.iv_google_image_14);
        imageViews[14] = findViewById(R.id.iv_google_image_15);
        imageViews[15] = findViewById(R.id.iv_google_image_16);

        // All 16 images share one listener, which tells them apart by their position in
        // imageViews.
        for (int i = 0; i < 16; i++) {
            imageViews[i].setOnClickListener(onImageClickListener);
        }

        (backButton = findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CustomSearchView searchView = findViewById(R.id.sv_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // A new task is started per submit; the earlier one is cancelled, so its results
                // can't replace these.
                if (searchTask != null) searchTask.cancel(true);
                searchTask = new ImageSearchTask(GoogleImageChooserActivity.this);
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);

                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // One set of options is shared by every Glide load, both here and in the task.
        requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        // Saved URLs take priority over a new search, so a recreated screen redraws the old
        // results instead of fetching again; a missing or empty saved list falls through to the
        // search branch below.
        if (savedInstanceState != null) {
            imageUrls = savedInstanceState.getStringArrayList("IMAGE_DATA");
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            if (imageUrls.size() == 0) {
                searchProgress.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                imageListScroll.setVisibility(View.GONE);
            } else {
                // Every slot is hidden first; indices 16 and 17 fail the length check, so only the
                // 16 real slots are touched. The loop below then shows slots 0 up to the list size
                // again.
                for (int i = 0; i < 18; i++) {
                    if (i < cardViews.length) {
                        CardView view = cardViews[i];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    if (i < cardViews.length) {
                        ImageView view = imageViews[i];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                }
                try {
                    imageListScroll.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);

                    // Counts the slots made visible, and so ends as the index of the first unused
                    // slot for the padding below.
                    int validChildIndex = 0;

                    for (int i = 0; i < imageUrls.size(); i++) {
                        try {
                            String currentUrl = imageUrls.get(i);
                            // For a list longer than 16, this throws from index 16 on, and the
                            // inner catch skips those entries without counting them.
                            cardViews[i].setVisibility(View.VISIBLE);
                            imageViews[i].setVisibility(View.VISIBLE);

                            validChildIndex++;
                            // Glide.with(this) ties the load to this activity's lifecycle.
                            RequestBuilder request = Glide.with(this)
                                    .load(Uri.parse(currentUrl))
                                    .apply(requestOptions);
                            DrawableLoadListener listener = new DrawableLoadListener();
                            // Replace any listeners already on the request with this one
                            request.listener(listener);
                            request.into(imageViews[i]);
                        } catch (Exception e) {
                        }
                    }

                    // Keep the last grid row filled with invisible placeholders
                    Configuration config = getResources().getConfiguration();
                    // Worked example: 5 URLs in landscape give 5 % 3 = 2, so slot 5 becomes
                    // INVISIBLE; 7 URLs in portrait give 7 % 2 = 1, so slot 7 is padded.
                    // INVISIBLE, unlike GONE, still takes up layout space, so the last row keeps
                    // its cell count.
                    switch (config.orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            if (validChildIndex % 2 == 1) {
                                if (validChildIndex < cardViews.length) {
                                    CardView view = cardViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validChildIndex < cardViews.length) {
                                    ImageView view = imageViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }

                            break;
                        case Configuration.ORIENTATION_LANDSCAPE: {

                            // A remainder of 1 leaves two empty cells in a row of three, so the
                            // next two slots are padded. With 16 URLs, 16 % 3 = 1, but both
                            // indices fail the length checks and nothing is padded.
                            if (validChildIndex % 3 == 1) {
                                if (validChildIndex < cardViews.length) {
                                    CardView view = cardViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validChildIndex < cardViews.length) {
                                    ImageView view = imageViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                                if (validChildIndex + 1 < cardViews.length) {
                                    CardView view = cardViews[validChildIndex + 1];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validChildIndex + 1 < cardViews.length) {
                                    ImageView view = imageViews[validChildIndex + 1];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else if (validChildIndex % 3 == 2) {
                                if (validChildIndex < cardViews.length) {
                                    CardView view = cardViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validChildIndex < cardViews.length) {
                                    ImageView view = imageViews[validChildIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // With no network, the retry layout is shown instead of starting a task; tapping it
            // checks the network again.
            if (AppUtils.isNetworkAvailable(this)) {
                noInternetLayout.setVisibility(View.GONE);
                searchProgress.setVisibility(View.VISIBLE);
                searchTask = new ImageSearchTask(this);
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputText);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                searchProgress.setVisibility(View.GONE);
            }
        }

        // Retry always searches for the original INPUT_TEXT, not the last query typed into the
        // search view.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(GoogleImageChooserActivity.this)) {
                    noInternetLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    searchTask = new ImageSearchTask(GoogleImageChooserActivity.this);
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputText);
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home item behaves like the back button; every other item goes to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already used the same bundle to redraw the slots, so
        // it only refreshes the field.
        imageUrls = savedInstanceState.getStringArrayList("IMAGE_DATA");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the list lets the recreated activity redraw without searching. A null list is
        // read back as null, which leads to a fresh search.
        outState.putStringArrayList("IMAGE_DATA", imageUrls);
    }

    @Override
    public final void onDestroy() {
        // Cancelling stops a result from being applied after the screen is gone; each callback
        // also checks isCancelled.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Background search bound to one activity through a weak reference. onPreExecute and
     * onPostExecute run on the main thread and doInBackground on the executor. Each returns early
     * if the activity is gone or destroyed, or if the task was cancelled. foundUrls is written in
     * the background and read in onPostExecute.
     */
    public final class ImageSearchTask extends AsyncTask<String, Void, Void> {

        public WeakReference<GoogleImageChooserActivity> activityRef;
        /**
         * Stays null until doInBackground stores the list from getImageSources.
         */
        public ArrayList<String> foundUrls = null;

        public ImageSearchTask(GoogleImageChooserActivity googleImageChooserActivity) {
            activityRef = new WeakReference<>(googleImageChooserActivity);
        }

        @Override
        public final void onPreExecute() {
            GoogleImageChooserActivity activity = activityRef.get();
            if (activity == null || this.isCancelled() || activity.isDestroyed()) {
                return;
            }
            // Shows the spinner and hides the grid while the search runs.
            activity.searchProgress.setVisibility(View.VISIBLE);
            activity.imageListScroll.setVisibility(View.GONE);
        }

        @Override
        public final Void doInBackground(String... args) {
            // Only the first argument is used as the query.
            String query = args[0];
            GoogleImageChooserActivity activity = activityRef.get();
            if (activity == null || this.isCancelled() || activity.isDestroyed()) {
                return null;
            }

            try {
                // The search URL is the image_search_url resource with {1} replaced by
                // fromLanguage, followed by the query encoded as UTF-8 form data, so a query of
                // red apple is appended as red+apple. The fetched page goes to getImageSources,
                // whose list becomes foundUrls.
                String htmlPage = app.util.AppUtils.fetchPageHtml(activity.getString(R.string.image_search_url).replace("{1}", fromLanguage) + URLEncoder.encode(query, "UTF-8"));
                foundUrls = app.util.AppUtils.getImageSources(htmlPage);
            } catch (UnsupportedEncodingException e) {
            }

            return null;

        }

        @Override
        public final void onPostExecute(Void unused) {
            GoogleImageChooserActivity activity = activityRef.get();
            if (activity == null || this.isCancelled() || activity.isDestroyed()) {
                return;
            }
            // An empty result reuses the retry layout, so tapping it searches again for
            // INPUT_TEXT.
            if (foundUrls.size() == 0) {
                activity.searchProgress.setVisibility(View.GONE);
                activity.noInternetLayout.setVisibility(View.VISIBLE);
                activity.imageListScroll.setVisibility(View.GONE);
            } else {
                // All 16 slots are cleared before filling, so slots left over from a longer
                // earlier result don't stay visible.
                for (int i = 0; i < 18; i++) {
                    if (i < activity.cardViews.length) {
                        CardView view = activity.cardViews[i];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    if (i < activity.cardViews.length) {
                        ImageView view = activity.imageViews[i];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                }
                try {
                    activity.imageListScroll.setVisibility(View.VISIBLE);
                    activity.searchProgress.setVisibility(View.GONE);
                    activity.noInternetLayout.setVisibility(View.GONE);

                    int validItemIndex = 0;

                    // The list is emptied before refilling, so it holds only this search's URLs,
                    // in slot order, for the click listener and saved state.
                    if (activity.imageUrls != null) {
                        activity.imageUrls.clear();
                    } else {
                        activity.imageUrls = new ArrayList<>();
                    }
                    for (int i = 0; i < foundUrls.size(); i++) {
                        try {
                            final String currentUrl = foundUrls.get(i);
                            // The activity and the cancel state are checked again for each entry;
                            // if either check fails, the remaining entries are skipped rather than
                            // touching its views.
                            activity = activityRef.get();
                            if (activity == null || this.isCancelled() || activity.isDestroyed()) {
                                continue;
                            }
                            // From index 16 on, this array access throws before the URL is added,
                            // so imageUrls never gets more entries than there are slots and stays
                            // aligned with the views.
                            activity.cardViews[i].setVisibility(View.VISIBLE);
                            activity.imageViews[i].setVisibility(View.VISIBLE);

                            activity.imageUrls.add(currentUrl);
                            // Counts the added URLs; after the loop it is the index of the first
                            // empty slot.
                            validItemIndex++;
                            RequestBuilder request = Glide.with(activity)
                                    .load(Uri.parse(currentUrl))
                                    .apply(activity.requestOptions);
                            NoOpDrawableTarget listener = new NoOpDrawableTarget();
                            // Replace any listeners already on the request with this one
                            request.listener(listener);
                            request.into(activity.imageViews[i]);
                        } catch (Exception e) {

                        }
                    }
                    // The loop can leave activity null; returning here keeps the padding step from
                    // using it.
                    if (activity == null) {
                        return;
                    }
                    // Keep the last grid row filled with invisible placeholders
                    Configuration config = activity.getResources().getConfiguration();
                    // Same padding as in onCreate: with 4 URLs in landscape, 4 % 3 = 1, so slots 4
                    // and 5 become INVISIBLE to complete the second row.
                    switch (config.orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            // An odd count leaves one empty cell in the last row of two.
                            if (validItemIndex % 2 == 1) {
                                if (validItemIndex < activity.cardViews.length) {
                                    CardView view = activity.cardViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validItemIndex < activity.cardViews.length) {
                                    ImageView view = activity.imageViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }

                            break;
                        case Configuration.ORIENTATION_LANDSCAPE: {

                            if (validItemIndex % 3 == 1) {
                                if (validItemIndex < activity.cardViews.length) {
                                    CardView view = activity.cardViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validItemIndex < activity.cardViews.length) {
                                    ImageView view = activity.imageViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                                if (validItemIndex + 1 < activity.cardViews.length) {
                                    CardView view = activity.cardViews[validItemIndex + 1];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validItemIndex + 1 < activity.cardViews.length) {
                                    ImageView view = activity.imageViews[validItemIndex + 1];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else if (validItemIndex % 3 == 2) {
                                if (validItemIndex < activity.cardViews.length) {
                                    CardView view = activity.cardViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (validItemIndex < activity.cardViews.length) {
                                    ImageView view = activity.imageViews[validItemIndex];
                                    if (view != null) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }


    }
}
