/*
 * Builds one editable word-and-definition card as a vertical LinearLayout. It inflates
 * definition_item and wires its fields and icons to listener objects, each of which receives this
 * view. One constructor fills the card from an existing Word; the other starts from the default
 * empty Word and sets its language pair from a type id. Two AsyncTasks feed the card:
 * TranslateTask requests a translation over HTTP and parses the JSON reply into the Word's
 * transliteration and a suggestion list under the fields, while ImageSearchTask fetches a page,
 * takes an image address from it and loads that image. setImageUrl saves a loaded bitmap as a JPEG
 * in the app files directory, and setImage reloads such a file by its name.
 */
package com.ixlatra.malayalambengalitranslator.view;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.TTMABaseActivity;
import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;
import com.ixlatra.malayalambengalitranslator.model.Word;

import app.db.TranslatorDatabase;
import view.listener.DefinitionItemRemovalCallback;
import view.listener.DefinitionItemSubmitCallback;
import view.listener.DefinitionRemoveListener;
import view.listener.DefinitionSpeechListener;
import view.listener.WordSpeechListener;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import view.listener.DefinitionItemApplyListener;
import view.listener.DefinitionItemConfirmListener;
import view.listener.DefinitionItemDeleteListener;
import view.listener.DefinitionItemDoneListener;
import view.listener.DefinitionItemEditWatcher;
import view.listener.DefinitionItemHideListener;
import view.listener.DefinitionItemMenuListener;
import view.listener.DefinitionItemOptionsListener;
import view.listener.DefinitionItemPlaybackListener;
import view.listener.DefinitionItemPrimaryActionListener;
import view.listener.DefinitionItemPrimaryTapListener;
import view.listener.DefinitionItemPronounceListener;
import view.listener.DefinitionItemRemoveListener;
import view.listener.DefinitionItemSaveListener;
import view.listener.DefinitionItemSecondaryActionListener;
import view.listener.DefinitionItemSecondaryTapListener;
import view.listener.DefinitionItemTextWatcher;
import view.listener.UpdateLessonPickerListener;
import view.listener.UpdateLessonSelectListener;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the Word shown by the card in the public word field. setDefinition, setWord, setImage and
 * setImageUrl each update both what is on screen and that Word.
 */
public class DefinitionItemView extends LinearLayout {

    /**
     * Starts as an empty Word, so the blank-card constructor can set languages on it. The other
     * constructor replaces it with the Word it was given.
     */
    public Word word = new Word();
    public TextInputEditText definitionEdit;
    public TextInputEditText wordEdit;
    public TextInputLayout wordLayout;
    public TextInputLayout definitionLayout;
    public ImageView deleteIcon;
    public ImageView moveIcon;
    public ListView suggestList;
    public TranslateTask translateTask;
    public CircleImageView imageView;
    public ImageSearchTask imageSearchTask;
    public ImageView searchImage;
    public UpdateLessonActivity lessonActivity;
    public DefinitionItemRemovalCallback removeCallback;
    public DefinitionRemoveListener termSpeechListener;
    public WordSpeechListener definitionSpeechListener;
    public DefinitionSpeechListener ocrListener;
    public DefinitionItemSubmitCallback submitCallback;

    /**
     * Fills the card from an existing Word. Both fields get their text before any text watcher is
     * attached, so these first setText calls do not reach the watchers. Unlike the other
     * constructor, a tap on the whole card goes to DefinitionItemHideListener, and the move icon
     * stays visible.
     */
    public DefinitionItemView(Context context, Word word) {
        super(context, null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.definition_item, this, true);

        definitionEdit = view.findViewById(R.id.edt_definition);
        wordEdit = view.findViewById(R.id.edt_word);
        wordLayout = view.findViewById(R.id.til_word);
        definitionLayout = view.findViewById(R.id.til_definition);
        deleteIcon = view.findViewById(R.id.iv_delete_definition);
        moveIcon = view.findViewById(R.id.iv_move_definition);
        suggestList = view.findViewById(R.id.lv_suggest);
        this.imageView = view.findViewById(R.id.edt_image);
        this.searchImage = view.findViewById(R.id.search_image);

        view.setOnClickListener(new DefinitionItemHideListener(this));
        searchImage.setOnClickListener(new DefinitionItemApplyListener(this));

        this.imageView.setOnClickListener(new DefinitionItemDoneListener(this));

        /*
         * Set some view-related attributes
         */
        this.setOrientation(LinearLayout.VERTICAL);
        // The card fills the parent's width and wraps its height. It has result_margin on all four
        // sides outside and result_padding inside.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        final int resultMargin = getResources().getDimensionPixelSize(R.dimen.result_margin);
        final int resultPadding = getResources().getDimensionPixelSize(R.dimen.result_padding);
        params.setMargins(resultMargin, resultMargin, resultMargin, resultMargin);

        this.setLayoutParams(params);
        this.setPadding(resultPadding, resultPadding, resultPadding, resultPadding);

        this.setBackgroundResource(R.drawable.lesson_corner);

        wordEdit.setText(word.inputText);
        definitionEdit.setText(word.translateText);

        /*
         * Set focus change listener on the definition field
         */
        definitionEdit.setOnFocusChangeListener(new DefinitionFocusListener(this));
        // Assigned only after the setText calls above; until this line the field still holds the
        // default empty Word.
        this.word = word;

        /*
         * Set text watcher listener
         */
        definitionEdit.addTextChangedListener(new DefinitionItemEditWatcher(this));
        // The word field uses WordTextWatcher here, while the blank-card constructor attaches
        // DefinitionTextWatcher instead.
        wordEdit.addTextChangedListener(new WordTextWatcher(this));

        /*
         * Set click listener on delete icon
         */
        deleteIcon.setOnClickListener(new DefinitionItemDeleteListener(this));
        moveIcon.setOnClickListener(new UpdateLessonSelectListener(this));

        definitionLayout.setStartIconOnClickListener(new DefinitionItemOptionsListener(this));
        wordLayout.setStartIconOnClickListener(new DefinitionItemPronounceListener(this));
        wordLayout.setEndIconOnClickListener(new DefinitionItemPrimaryActionListener(this));
        definitionLayout.setEndIconOnClickListener(new DefinitionItemSecondaryActionListener(this));
    }

    /**
     * Starts a blank card for a new entry: type chooses the translation direction, the move icon
     * is hidden, and no click listener is set on the card itself.
     */
    public DefinitionItemView(String type, final TTMABaseActivity activity) {
        super(activity, null);

        new TranslatorDatabase(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.definition_item, this, true);

        definitionEdit = view.findViewById(R.id.edt_definition);
        wordEdit = view.findViewById(R.id.edt_word);
        wordLayout = view.findViewById(R.id.til_word);
        definitionLayout = view.findViewById(R.id.til_definition);
        deleteIcon = view.findViewById(R.id.iv_delete_definition);
        moveIcon = view.findViewById(R.id.iv_move_definition);
        suggestList = view.findViewById(R.id.lv_suggest);
        this.imageView = view.findViewById(R.id.edt_image);
        this.searchImage = view.findViewById(R.id.search_image);

        searchImage.setOnClickListener(new DefinitionItemApplyListener(this));

        this.imageView.setOnClickListener(new DefinitionItemDoneListener(this));

        /*
         * Set some view-related attributes
         */
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        final int resultMargin = getResources().getDimensionPixelSize(R.dimen.result_margin);
        final int resultPadding = getResources().getDimensionPixelSize(R.dimen.result_padding);
        params.setMargins(resultMargin, resultMargin, resultMargin, resultMargin);

        this.setLayoutParams(params);
        this.setPadding(resultPadding, resultPadding, resultPadding, resultPadding);

        // Only an exact match with first_language_id gives first-to-second. Any other type,
        // including an unknown one, gives second-to-first; for example, a type equal to
        // second_language_id yields fromLanguage second and toLanguage first.
        if(getResources().getString(R.string.first_language_id).contentEquals(type)) {
            word.fromLanguage = getResources().getString(R.string.first_language_id);
            word.toLanguage = getResources().getString(R.string.second_language_id);
        } else {
            word.fromLanguage = getResources().getString(R.string.second_language_id);
            word.toLanguage = getResources().getString(R.string.first_language_id);
        }

        this.setBackgroundResource(R.drawable.lesson_corner);

        /*
         * Set focus change listener on the definition field
         */
        definitionEdit.setOnFocusChangeListener(new DefinitionFocusListener(this));

        /*
         * Set text watcher listener
         */
        definitionEdit.addTextChangedListener(new DefinitionItemEditWatcher(this));
        wordEdit.addTextChangedListener(new DefinitionTextWatcher(this));

        /*
         * Set click listener on delete icon
         */
        deleteIcon.setOnClickListener(new DefinitionItemDeleteListener(this));
        moveIcon.setOnClickListener(new UpdateLessonSelectListener(this));
        moveIcon.setVisibility(GONE);

        definitionLayout.setStartIconOnClickListener(new DefinitionItemOptionsListener(this));
        wordLayout.setStartIconOnClickListener(new DefinitionItemPronounceListener(this));
        wordLayout.setEndIconOnClickListener(new DefinitionItemPrimaryActionListener(this));
        definitionLayout.setEndIconOnClickListener(new DefinitionItemSecondaryActionListener(this));
    }

    /**
     * Returns the live Word object held by this view, so callers see later changes made through
     * the setters.
     */
    public Word getSelectedItem() {
        return word;
    }

    /**
     * Updates the text field first and the Word second. Watchers on definitionEdit run
     * synchronously inside setText, so they still see the old translateText.
     */
    public void setDefinition(String translation) {
        definitionEdit.setText(translation);
        word.translateText = translation;
    }

    /**
     * Stores the name even when it is null or empty, but loads a picture only when a file of that
     * name exists in the app files directory, which is where setImageUrl writes. Otherwise
     * imageView keeps whatever it showed before.
     */
    public void setImage(String fileName) {
        word.imageUri = fileName;
        if(!TextUtils.isEmpty(fileName)) {
            File file = new File(getContext().getFilesDir() + "/" + fileName);
            if(file.exists()) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap();
                requestBuilder = requestBuilder.load(Uri.fromFile(file));
                requestBuilder.dontAnimate().into(imageView);
            }
        }
    }

    /**
     * Holds the card only through a WeakReference, so every step that touches the view first
     * checks that it is still there. doInBackground fills response, and onPostExecute parses it on
     * the main thread.
     */
    public final class TranslateTask extends AsyncTask {
        public WeakReference<DefinitionItemView> viewRef;
        public InputStream stream = null;
        public String response = "";

        public TranslateTask(DefinitionItemView viewInstance) {
            viewRef = new WeakReference<>(viewInstance);
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Arguments come in the order query text, source language code, target language code.
            // copyOf throws ArrayStoreException if any of them is not a String.
            String[] params = java.util.Arrays.copyOf(objects, objects.length, String[].class);
            String queryWord = params[0];
            String srcLanguageCode = params[1];
            String targetLanguageCode = params[2];

            // Returns before any request if the card has already been collected or the task was
            // cancelled.
            DefinitionItemView viewInstance = viewRef.get();
            if (viewInstance == null) {
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            try {
                // The replace calls apply only to the last string literal. So only its {1} and {2}
                // placeholders become the source and target codes, and the translate_url resource
                // is prepended unchanged.
                String urlStringTranslate = viewInstance.getContext().getString(R.string.translate_url) + "?client=gtx"
                        + "&sl={1}&tl={2}&dt=t&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=sos&dt=ss&dt=t&otf=1&ssel=0&tsel=0&kc=1&ie=UTF-8&oe=UTF-8&q="
                                .replace("{1}", params[1])
                                .replace("{2}", params[2]);

                // What we send appended to the query
                urlStringTranslate += URLEncoder.encode(params[0], "UTF-8");

                URL url = new URL(urlStringTranslate);
                HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36"
                                + " (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");

                httpClient.setRequestMethod("GET");
                httpClient.setDoInput(true);

                // Connecting and reading each give up after 10000 ms. A timeout or any other
                // failure above is swallowed by the empty catch, leaving stream null.
                httpClient.setReadTimeout(10000);
                httpClient.setConnectTimeout(10000);

                httpClient.connect();

                //Read Server Response
                stream = httpClient.getInputStream();

            } catch (Exception e) {
            }

            // If the request failed, stream is null, this block throws at once, and response stays
            // empty. The JSON parse in onPostExecute then throws, so no suggestions appear. Each
            // line read gets a trailing newline back.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                stream.close();
                response = sb.toString();
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Turns response into the Word's transliteration and a suggestion list. A JSONException
         * anywhere in the outer parse drops all remaining work without a message.
         */
        @Override
        public final void onPostExecute(Object result) {
            JSONArray suggestions;
            JSONArray values;
            // This local shadows the view's word field, which is why the field is reached below as
            // DefinitionItemView.this.word.
            JSONArray word;
            StringBuilder tempSuggest = new StringBuilder();
            ArrayList<String> allowableSuggest = new ArrayList<>();
            String transliteration = "";
            try {
                suggestions = new JSONArray(response);
                // Element 0 of the reply is a list of segments, and the first string of each
                // segment is joined into one translation. For example, segments starting with
                // "Good " and "morning" give "Good morning".
                values = suggestions.getJSONArray(0);

                for (int i = 0; i < values.length(); i++) {
                    // An entry equal to an empty string ends the scan. Segments whose first string
                    // is empty or the text null, which is what getString returns for a JSON null,
                    // are skipped without stopping it. A segment that is not an array throws and
                    // aborts the whole parse.
                    if ("".equals(values.get(i))) {
                        break;
                    }

                    word = values.getJSONArray(i);
                    if (!"".contentEquals(word.getString(0)) &&
                            !"null".contentEquals(word.getString(0))) {
                        tempSuggest.append(word.getString(0));
                    }
                }

                // get transliteration
                try {
                    // Reads index 3 of the second segment. If that segment is missing, is not an
                    // array, is too short, or holds an empty or null text there, the
                    // transliteration stays empty.
                    JSONArray transliterationArray = values.getJSONArray(1);
                    if (transliterationArray.length() > 3 && !"".contentEquals(transliterationArray.getString(3)) &&
                            !"null".contentEquals(transliterationArray.getString(3))) {
                        transliteration = transliterationArray.getString(3);
                    } else {
                        transliteration = "";
                    }
                } catch (Exception e) {
                    transliteration = "";
                }

                // Written before the view-alive check below, so the Word gets the transliteration
                // even when the card is gone or the task was cancelled.
                DefinitionItemView.this.word.transliteration = transliteration;

                // The joined translation, when not empty, is always the first suggestion and is
                // added untrimmed.
                if(!"".equals(tempSuggest.toString())) {
                    allowableSuggest.add(tempSuggest.toString());
                }

                // Element 1, when present, is a list of groups whose element 1 holds extra terms.
                // Each term is trimmed and added unless it is blank or already listed. A malformed
                // group stops this scan but keeps the terms already added.
                if(suggestions.length() > 1) {
                    try {
                        JSONArray synonymsArray = suggestions.getJSONArray(1);
                        for (int i = 0; i < synonymsArray.length(); i++) {
                            JSONArray synonyms = synonymsArray.getJSONArray(i);

                            synonyms = synonyms.getJSONArray(1);

                            for (int j = 0; j < synonyms.length(); j++) {
                                String synonymToSuggest = synonyms.getString(j);
                                if (!"".contentEquals(synonymToSuggest.trim()) && !allowableSuggest.contains(synonymToSuggest.trim())) {
                                    allowableSuggest.add(synonymToSuggest.trim());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // These checks come after parsing, so only the list update below is skipped when
                // the card is gone or the task was cancelled.
                DefinitionItemView viewInstance = viewRef.get();
                if (viewInstance == null) {
                    return;
                }

                if (isCancelled()) {
                    return;
                }

                if(allowableSuggest.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, allowableSuggest);

                    // show the suggestions in the list, at most three rows high
                    viewInstance.suggestList.setAdapter(adapter);
                    viewInstance.suggestList.setVisibility(VISIBLE);

                    // The list height is the item height times the suggestion count, capped at
                    // three rows. For example, with a 40 px item height, 2 suggestions give 80 px
                    // and 5 give 120 px.
                    ViewGroup.LayoutParams params = viewInstance.suggestList.getLayoutParams();
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.item_suggest_word_height);
                    if(3 > allowableSuggest.size()) {
                        params.height = itemHeight * allowableSuggest.size();
                    } else {
                        params.height = 3 * itemHeight;
                    }

                    // The click handler gets this task and the same list the adapter shows, so
                    // positions match the visible rows.
                    viewInstance.suggestList.setOnItemClickListener(new SuggestionClickListener(this, allowableSuggest));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Like setDefinition, updates the field before the Word, so watchers on wordEdit see the new
     * text while inputText still holds the old value.
     */
    public void setWord(String selectedWord) {
        wordEdit.setText(selectedWord);
        word.inputText = selectedWord;
    }

    /**
     * Looks up a picture for the query text. The background step finds an image address, and
     * onPostExecute loads it into a BitmapSaveTarget built with this task and the card.
     */
    public final class ImageSearchTask extends AsyncTask {

        public String url;
        public WeakReference<DefinitionItemView> viewRef;

        public ImageSearchTask(DefinitionItemView viewInstance) {
            viewRef = new WeakReference<>(viewInstance);
            url = "";
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Expects the query text and then the source language code; any further entries are
            // ignored.
            String[] params = java.util.Arrays.copyOf(objects, objects.length, String[].class);
            String queryWord = params[0];
            String srcLanguageCode = params[1];

            DefinitionItemView viewInstance = viewRef.get();
            if (viewInstance == null) {
                return null;
            }

            // The {1} in image_search_url becomes the language code, and the URL-encoded query is
            // appended. url first holds the fetched page and is then replaced by the address
            // AppUtils.getFirstImageSource picks from it. If encoding fails, url keeps its earlier
            // value.
            String urlPattern = viewInstance.getContext().getString(R.string.image_search_url);
            try {
                url = AppUtils.fetchPageHtml(urlPattern.replace("{1}", srcLanguageCode) + URLEncoder.encode(queryWord, "UTF-8"));
                url = AppUtils.getFirstImageSource(url);
            } catch (UnsupportedEncodingException e) {
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // An empty url, the starting value, means no address was found, and no load is made.
            if(!"".contentEquals(url)) {
                DefinitionItemView viewInstance = viewRef.get();
                if (viewInstance == null) {
                    return;
                }

                try {

                    RequestOptions options = new RequestOptions().centerCrop().dontAnimate().dontTransform();

                    RequestBuilder<Bitmap> requestBuilder = Glide.with(viewInstance.getContext()).asBitmap();
                    requestBuilder = requestBuilder.load(Uri.parse(url));

                    requestBuilder.apply(options).into(new BitmapSaveTarget(this, viewInstance));

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Records the remote address in the Word, then loads it as a bitmap. The load is asynchronous,
     * so imageUri changes only later, and only if the file write succeeds.
     */
    public void setImageUrl(String url) {
        word.imageUrl = url;

        RequestOptions options = new RequestOptions().centerCrop().dontAnimate().dontTransform();

        RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap();
        requestBuilder = requestBuilder.load(Uri.parse(url));

        requestBuilder.apply(options).into(new CustomTarget<Bitmap>() {

            @Override
            public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bitmapOrig = (Bitmap) resource;

                // A mutable copy with the same config is what gets compressed to disk; the
                // original bitmap is what the card shows.
                Bitmap resized = bitmapOrig.copy(bitmapOrig.getConfig(), true);

                // The name has no extension. setImage rebuilds the same path from it by joining
                // the files directory, a slash and the name.
                String fileName = UUID.randomUUID().toString();

                File destImage = new File(getContext().getFilesDir() + "/" + fileName);

                // pick a file name that is not taken yet
               while(destImage.exists()) {
                   fileName = UUID.randomUUID().toString();
                   destImage = new File(getContext().getFilesDir() + "/" + fileName);
               }

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(destImage);
                    // The JPEG is written at quality 100. imageFileName is set only after
                    // compression, so a storage failure leaves the old name in place and shows a
                    // toast.
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    word.imageUri = fileName;
                } catch (IOException e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                }

                // Shown whether or not saving succeeded, so after a storage failure the picture is
                // visible even though imageUri still names the previous file.
                imageView.setImageBitmap(bitmapOrig);
            }

            @Override
            public final void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
