/*
 * Edits an existing lesson or creates a new one. The lesson is loaded from the LESSON_ID extra and
 * each of its words gets a DefinitionItemView row. On save, the lesson name, its icon file name
 * and every row with both a term and a definition are written to TranslatorDatabase, then
 * LessonDetailActivity opens. Rows call back into the activity for speech input, OCR and image
 * picking; the activity remembers which row asked in termItemView, ocrTargetView or
 * imageTargetView and routes the matching onActivityResult request code back to that row. The two
 * language spinners are held opposite each other and push the chosen pair into every row's Word,
 * while unsaved rows, the three target rows and a chosen icon URL are carried across recreation in
 * the instance-state bundle.
 */
package com.ixlatra.malayalambengalitranslator;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import view.listener.DefinitionItemRemovalCallback;
import view.listener.DefinitionItemSubmitCallback;
import view.listener.WordSpeechListener;
import view.listener.DefinitionSpeechListener;
import view.listener.DefinitionRemoveListener;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

import app.callbacks.PlayServicesUpdateListener;
import app.callbacks.AddLessonDialogListener;
import app.callbacks.SettingsStore;
import app.callbacks.UpdateLessonImageSourceListener;
import app.callbacks.LessonSearchListener;
import app.db.TranslatorDatabase;
import ocr.OcrDataManager;
import translator.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * Acts as the removal, speech, OCR and image-submit callback for every DefinitionItemView it
 * creates, so all row actions end up in this single activity instance. ocrManager,
 * ocrDownloadTask, readOcrLanguages and canReadLanguage are used unqualified without being
 * declared here, so they come from OcrDownloadActivity.
 */
public class UpdateLessonActivity extends OcrDownloadActivity implements DefinitionItemRemovalCallback, DefinitionRemoveListener, WordSpeechListener, DefinitionSpeechListener, DefinitionItemSubmitCallback {

    /**
     * Row that last asked for speech input, for either its term or its definition; results of
     * requests 100 and 101 are written into it. onSaveInstanceState copies its Word to
     * currentWords[0] so that onCreate can find the row again after recreation.
     */
    public DefinitionItemView termItemView;
    /**
     * Row whose picture is being chosen through GoogleImageChooserActivity (request 11); its Word
     * is mirrored in currentWords[1].
     */
    public DefinitionItemView imageTargetView;
    /**
     * Row that asked for OCR. The camera and gallery results (1888, 1889) read this row's term
     * language, and the recognized text from request 10 goes back into it; mirrored in
     * currentWords[2].
     */
    public DefinitionItemView ocrTargetView;
    /**
     * Selects which field of ocrTargetView receives recognized text: 1 writes the term, 2 writes
     * the definition, and any other value drops the text. It is set in onOcrRequested and saved
     * across recreation.
     */
    public int cameraInputType;
    /**
     * Word objects behind the rows. When onCreate builds the rows, this list is in the same order
     * as definitionViews, and onStart pairs the two lists by index.
     */
    public ArrayList<Word> words;
    public androidx.appcompat.widget.Toolbar toolbar;
    public TextInputEditText lessonNameInput;
    public ImageView lessonIconView;
    public Spinner termLanguageSpinner;
    public Spinner definitionLanguageSpinner;
    /**
     * Its preferences field supplies the FROM_LANGUAGE and TO_LANGUAGE defaults that are used when
     * a lesson has no words yet.
     */
    public SettingsStore preferencesHelper;
    public TranslatorDatabase lessonDatabase;
    public SharedPreferences preferences;
    /**
     * Language id for terms. New rows are created with it, and the spinner listeners always set it
     * to the opposite of definitionLanguage.
     */
    public String termLanguage;
    public String definitionLanguage;
    public Lesson currentLesson;
    /**
     * One entry per row shown in definitionsLayout; entries are added and removed together with
     * the layout children and with words.
     */
    public ArrayList<DefinitionItemView> definitionViews = new ArrayList<DefinitionItemView>();
    public FloatingActionButton addDefinitionButton;
    public LinearLayout definitionsLayout;
    public Dialog lessonSelectDialog;
    public ListView lessonListView;
    /**
     * Untyped list of Lesson objects from getAllLessons; only their titles are shown in the lesson
     * selection dialog.
     */
    public ArrayList lessonList;
    /**
     * Remote or content URL of the icon picked for the lesson. It is kept across recreation so
     * that onStart can download it again and store it as a file.
     */
    public String iconUrl;
    /**
     * File name, relative to getFilesDir(), of the stored icon. Null or empty means no icon, which
     * decides whether saving writes icon_uri at all.
     */
    public String iconFileName;
    public ImageSearchTask imageSearchTask;
    /**
     * Words of the three target rows, by index: 0 for the speech row, 1 for the image row, 2 for
     * the OCR row. onCreate matches rebuilt rows against these with isSameWord to restore the
     * targets.
     */
    public Word[] currentWords = new Word[3];
    public ScrollView definitionsScroll;
    /**
     * The row-removal confirmation; it is kept so that onPause and onDestroy can dismiss it if it
     * is still showing.
     */
    public androidx.appcompat.app.AlertDialog activeDialog;

    // Shows a dialog explaining the current Google Play services status.
    public static void showPlayServicesError(UpdateLessonActivity activity) {
        // The live status is read here so that the message and the update listener below both work
        // from the same code.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        String message;
        // Each known status code picks its explanatory string. Any other code leaves the message
        // empty, yet the dialog is still built and shown.
        switch (statusCode) {
            case 1:
                message = activity.getResources().getString(R.string.google_service_missing);
                break;
            case 2:
                message = activity.getResources().getString(R.string.google_service_version_update_required);
                break;
            case 3:
                message = activity.getResources().getString(R.string.google_service_disabled);
                break;
            case 9:
                message = activity.getResources().getString(R.string.google_service_invalid);
                break;
            case 18:
                message = activity.getResources().getString(R.string.google_service_updating);
                break;
            default:
                message = "";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Google Play Service is out of date!").setIcon(R.drawable.app_icon);
        // PlayServicesUpdateListener receives the activity and the same status code, so the OK
        // action is tied to the status shown in the message.
        builder.setPositiveButton(activity.getResources().getString(R.string.showgps_dialog_button_ok),
                new PlayServicesUpdateListener(activity, statusCode));
        builder.setNegativeButton(activity.getResources().getString(R.string.showgps_dialog_button_cancel),
                new AddLessonDialogListener());
        // The message layout is inflated with no parent because the dialog builder attaches it
        // through setView.
        View messageView = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.gps_dialog_message, null);
        ((TextView) messageView.findViewById(R.id.txt_gps_message)).setText(message);
        builder.setView(messageView);
        builder.create().show();
    }

    /**
     * Prepares a file for the camera to write into and starts the capture intent with request
     * 1888. The target URI is kept in cameraImageUri because the 1888 branch of onActivityResult
     * reads the photo from there, not from the returned intent. If no file can be prepared,
     * nothing is launched.
     */
    public final void launchCamera() {
        File photoFile = null;
        // From API 23 the photo goes to a private cache folder and is shared through the app's
        // FileProvider authority. This content URI lets the camera app write to a file that it
        // could not otherwise reach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                File imagesDir = new File(getCacheDir(), "images/");
                // mkdir is enough here because getCacheDir() already exists, so only the single
                // images folder may be missing.
                if (!imagesDir.exists()) {
                    imagesDir.mkdir();
                }
                // createTempFile picks a fresh unique name on every call, so repeated captures
                // never overwrite each other. If it throws, photoFile stays null and the camera is
                // not started.
                photoFile = File.createTempFile("temp_", ".jpg", imagesDir);
            } catch (IOException e) {
            }
            if (photoFile != null) {
                try {
                    this.cameraImageUri = FileProvider.getUriForFile(this, "com.ixlatra.malayalambengalitranslator.fileprovider", photoFile);
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    cameraIntent.putExtra("output", this.cameraImageUri);
                    startActivityForResult(cameraIntent, 1888);
                } catch (ActivityNotFoundException e) {
                    // A device without a camera app gets a toast here instead of a crash.
                    Toast.makeText(this, getString(R.string.device_not_support_activity), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Before API 23 a single fixed file in the external cache is reused for every
                // capture.
                File cacheFile = new File(getExternalCacheDir(), "temp_.jpg");
                if (cacheFile.exists()) {
                    // If that path is an existing directory, photoFile stays null and no capture
                    // starts.
                    if (!cacheFile.isDirectory()) {
                        photoFile = cacheFile;
                    }
                } else {
                    try {
                        if (cacheFile.createNewFile()) {
                            photoFile = cacheFile;
                        }
                    } catch (IOException e) {
                        // If creating the file throws, the path is still handed to the camera,
                        // which may create the file itself.
                        photoFile = cacheFile;
                    }
                }
                if (photoFile != null) {
                    ContentValues values = new ContentValues();
                    values.put("title", "Cache OCR snapshot");
                    values.put("description", "Language translator OCR recognizer");
                    this.cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    this.cameraImageUri = Uri.fromFile(photoFile);
                    cameraIntent.putExtra("output", this.cameraImageUri);
                    startActivityForResult(cameraIntent, 1888);
                }
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_lesson);
        this.preferencesHelper = new SettingsStore(this);
        // A throwaway TextRecognizer reports whether on-device text detection is usable. If it is
        // not, registerReceiver with a null receiver returns the sticky storage-low broadcast only
        // when storage is currently low, and only then is the user told that low storage is the
        // likely cause.
        boolean isDetectorReady = new TextRecognizer.Builder(getApplicationContext()).build().isOperational();
        if (!isDetectorReady) {
            if (registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }
        // Must run before sampleDir is built further down, since that code reads
        // ocrManager.dataPath.
        this.ocrManager = new OcrDataManager(this);
        this.toolbar = findViewById(R.id.toolbar);
        this.lessonNameInput = findViewById(R.id.edt_lesson_name);
        this.lessonIconView = findViewById(R.id.img_lesson_icon);
        this.termLanguageSpinner = findViewById(R.id.term_language_spinner);
        this.definitionLanguageSpinner = findViewById(R.id.definition_language_spinner);
        this.preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        this.lessonDatabase = new TranslatorDatabase(getApplicationContext());
        this.lessonSelectDialog = new Dialog(this);
        this.lessonSelectDialog.setContentView (R.layout.selectlesson_dialog);
        this.lessonSelectDialog.setTitle(getString(R.string.select_history_type));
        this.lessonListView = this.lessonSelectDialog.findViewById(R.id.lv_type_selection);
        // Fills the lesson selection dialog from every stored lesson. The dialog is only set up
        // here; it is not shown by this method.
        this.lessonList = this.lessonDatabase.getAllLessons();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = this.lessonSelectDialog.findViewById(R.id.search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Titles are first gathered into an array of the same length, then copied into the mutable
        // list that both the adapter and the search listener use.
        String items[] = new String[this.lessonList.size()];
        ArrayList<String> listItems = new ArrayList<>();
        for (int i = 0; i < this.lessonList.size(); i++) {
            items[i] = String.format("%s",((Lesson) this.lessonList.get(i)).title);
        }
        for (String item: items) {
            listItems.add(item);
        }
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, listItems);
        lessonListView.setAdapter(adapter);
        // LessonSearchListener receives the same listItems and adapter that the ListView displays,
        // so search works on the shown titles.
        searchView.setOnQueryTextListener(new LessonSearchListener(this, listItems, adapter));

        // Creates the OCR data folder, parents included, before readOcrLanguages looks inside it.
        File sampleDir = new File(this.ocrManager.dataPath);
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }

        readOcrLanguages();

        this.addDefinitionButton = findViewById(R.id.fab_add_definition);
        this.definitionsLayout = findViewById(R.id.ll_definitions);
        this.definitionsScroll = findViewById(R.id.sv_definitions);

        // Both spinners show the same two-entry list through separate adapters. Index 0 is treated
        // as first_language_id and index 1 as second_language_id everywhere below.
        ArrayList list = AppUtils.getLanguagePairNames(this);
        ArrayAdapter termArrayAdapter = new ArrayAdapter(this.getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, list);
        ArrayAdapter definitionArrayAdapter = new ArrayAdapter(this.getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, list);
        this.termLanguageSpinner.setAdapter(termArrayAdapter);
        this.definitionLanguageSpinner.setAdapter(definitionArrayAdapter);
        // Tapping the icon opens GoogleImageChooserActivity with the current lesson name as search
        // text. The chosen URL comes back as request 12.
        this.lessonIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to "en" unless FROM_LANGUAGE is stored and not blank after trimming.
                String activeLanguage = "en";
                if (preferences.getString("FROM_LANGUAGE", null) != null
                        && !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
                    activeLanguage = preferences.getString("FROM_LANGUAGE", "en");
                }
                Intent imageSourceIntent = new Intent(UpdateLessonActivity.this, GoogleImageChooserActivity.class);
                imageSourceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                imageSourceIntent.putExtra("INPUT_TEXT", lessonNameInput.getText().toString());
                imageSourceIntent.putExtra("FROM_LANGUAGE", activeLanguage);
                startActivityForResult(imageSourceIntent, 12);
            }
        });
        this.lessonNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Starts a background image search on each edit, but not when the text equals the
                // loaded lesson's title. Because currentLesson is set before setText(name) further
                // down, loading an existing lesson does not trigger a search.
                if (currentLesson == null || !s.toString().equals(currentLesson.title)) {
                    String activeLanguage = "en";
                    if (preferences.getString("FROM_LANGUAGE", null) != null
                            && !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
                        activeLanguage = preferences.getString("FROM_LANGUAGE", "en");
                    }
                    imageSearchTask = new ImageSearchTask(UpdateLessonActivity.this);
                    // Parameters are passed as (text, language), the order
                    // ImageSearchTask.doInBackground reads them in. THREAD_POOL_EXECUTOR lets this
                    // task run alongside other AsyncTasks instead of waiting in the serial queue.
                    imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s.toString(), activeLanguage);
                }
            }
        });
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra gives 0. When getLessonById then returns null, currentLesson stays null,
        // and saving treats the screen as a new lesson.
        int lessonId = getIntent().getIntExtra("LESSON_ID", 0);
        this.currentLesson = this.lessonDatabase.getLessonById(lessonId);
        if (this.currentLesson != null) {
            String name = this.currentLesson.title;
            getSupportActionBar().setTitle(name);
            this.lessonNameInput.setText(name);
            this.iconFileName = this.currentLesson.iconUri;
            // The icon is drawn only if a file name is stored and the file still exists in
            // getFilesDir(); otherwise the view keeps its layout image.
            if(!android.text.TextUtils.isEmpty(this.iconFileName) ) {
                File imgFile = new  File(this.getFilesDir() + "/" + this.iconFileName);
                if (imgFile.exists()) {
                    RequestBuilder requestBuilder = Glide.with(this).asBitmap();
                    requestBuilder = requestBuilder.load(Uri.fromFile(imgFile));
                    ((RequestBuilder) requestBuilder.dontAnimate()).into(lessonIconView);
                }
            }
        }
        // On recreation, rows come from the bundle rather than the database, so rows that were
        // added but not yet saved survive. Language fields and spinner positions are not set in
        // this branch.
        if (savedInstanceState != null) {
            this.words = savedInstanceState.getParcelableArrayList("WORD_DATAS");
            // getParcelableArray returns Parcelable[], which cannot be cast to Word[].
            // Arrays.copyOf with Word[].class copies it into a proper Word[] of length 3.
            this.currentWords = Arrays.copyOf(savedInstanceState.getParcelableArray("CURRENT_WORDS"), this.currentWords.length, Word[].class);
            this.cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
            String lessonName = savedInstanceState.getString("CURRENT_LESSON_NAME");
            this.lessonNameInput.setText(lessonName);
            this.iconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
            for (int i = 0; i < this.words.size(); i++) {
                // An id of 0 marks a word that has never been stored. Only stored words get their
                // imageUri refreshed from the database, so they show the image path currently on
                // record.
                if (this.words.get(i).id != 0) {
                    Word word = this.lessonDatabase.getWordById(this.words.get(i).id);
                    if (word != null) {
                        this.words.get(i).imageUri = word.imageUri;
                    }
                }
            }
        } else {
            // Languages come from the lesson's first word if there is one. Otherwise they come
            // from the saved preferences, and a blank preference falls back to the resource
            // defaults. For example, an empty lesson with FROM_LANGUAGE "" gets first_language_id
            // as its term language.
            this.words = this.lessonDatabase.listWordsInLesson(lessonId);
            if (this.words.size() > 0) {
                this.termLanguage = this.words.get(0).fromLanguage;
                this.definitionLanguage = this.words.get(0).toLanguage;
            } else {
                this.termLanguage = this.preferencesHelper.preferences.getString("FROM_LANGUAGE", "");
                this.definitionLanguage = this.preferencesHelper.preferences.getString("TO_LANGUAGE", "");

                if ("".equals(this.termLanguage)) {
                    this.termLanguage = getString(R.string.first_language_id);
                }
                if ("".equals(this.definitionLanguage)) {
                    this.definitionLanguage = getString(R.string.second_language_id);
                }
            }
            // Any term language other than first_language_id selects index 1. The selection fires
            // the spinner listeners once they are attached, and those listeners then overwrite
            // both language fields.
            if (this.termLanguage.equals(getString(R.string.first_language_id))) {
                this.termLanguageSpinner.setSelection(0);
            } else {
                this.termLanguageSpinner.setSelection(1);
            }
            if (this.definitionLanguage.equals(getString(R.string.first_language_id))) {
                this.definitionLanguageSpinner.setSelection(0);
            } else {
                this.definitionLanguageSpinner.setSelection(1);
            }
        }
        // Clears the layout before rebuilding the rows, so the layout children and definitionViews
        // start out matching one to one.
        this.definitionsLayout.removeAllViews();
        for (Word word : this.words) {
            DefinitionItemView view = new DefinitionItemView(this, word);
            view.removeCallback = this;
            view.termSpeechListener = this;
            view.definitionSpeechListener = this;
            view.ocrListener = this;
            view.lessonActivity = this;
            view.submitCallback = this;
            // After recreation, the restored target Words point these fields back at the rebuilt
            // rows, so OCR, image or speech results that arrive later reach the row that asked for
            // them.
            if (this.currentWords[0] != null && word.isSameWord(this.currentWords[0])) {
                this.termItemView = view;
            }
            if (this.currentWords[1] != null && word.isSameWord(this.currentWords[1])) {
                this.imageTargetView = view;
            }
            if (this.currentWords[2] != null && word.isSameWord(this.currentWords[2])) {
                this.ocrTargetView = view;
            }
            this.definitionsLayout.addView(view);
            this.definitionViews.add(view);
        }
        this.addDefinitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New rows get the current termLanguage. Their Word is added to words so that
                // onSaveInstanceState keeps them even before they are saved to the database.
                DefinitionItemView definitionView = new DefinitionItemView(termLanguage, UpdateLessonActivity.this);
                definitionView.removeCallback = UpdateLessonActivity.this;
                definitionView.termSpeechListener = UpdateLessonActivity.this;
                definitionView.definitionSpeechListener = UpdateLessonActivity.this;
                definitionView.ocrListener = UpdateLessonActivity.this;
                definitionView.submitCallback = UpdateLessonActivity.this;

                UpdateLessonActivity.this.words.add(definitionView.getSelectedItem());
                UpdateLessonActivity.this.definitionsLayout.addView(definitionView);
                UpdateLessonActivity.this.definitionViews.add(definitionView);
                // Posting defers the scroll until the new row has been laid out; scrolling
                // immediately would use the old content height.
                UpdateLessonActivity.this.definitionsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateLessonActivity.this.definitionsScroll.fullScroll(130);
                    }
                });
            }
        });
        // Keeps the two spinners on opposite languages. Selecting position p sets the other
        // spinner to 1 - p (0 gives 1, 1 gives 0). The other listener then sets this spinner back
        // to 1 - (1 - p) = p, which is already selected, so the back-and-forth stops after one
        // round.
        this.termLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching between two languages.
                UpdateLessonActivity.this.definitionLanguageSpinner.setSelection(1 - position);
                switch (position) {
                    case 0:
                        UpdateLessonActivity.this.termLanguage = UpdateLessonActivity.this.getString(R.string.first_language_id);
                        UpdateLessonActivity.this.definitionLanguage = UpdateLessonActivity.this.getString(R.string.second_language_id);
                        break;
                    case 1:
                        UpdateLessonActivity.this.termLanguage = UpdateLessonActivity.this.getString(R.string.second_language_id);
                        UpdateLessonActivity.this.definitionLanguage = UpdateLessonActivity.this.getString(R.string.first_language_id);
                        break;
                }
                // The new pair is written into the Word of every row, including rows already
                // stored, so the next save records them with these languages.
                Iterator it = UpdateLessonActivity.this.definitionViews.iterator();
                while (it.hasNext()) {
                    DefinitionItemView v = (DefinitionItemView) it.next();
                    v.getSelectedItem().fromLanguage = UpdateLessonActivity.this.termLanguage;
                    v.getSelectedItem().toLanguage = UpdateLessonActivity.this.definitionLanguage;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The positions are mirrored here: position 0 in the definition spinner means the
        // definition is in the first language and the term in the second.
        this.definitionLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching between two languages.
                UpdateLessonActivity.this.termLanguageSpinner.setSelection(1 - position);
                switch (position) {
                    case 0:
                        UpdateLessonActivity.this.termLanguage = UpdateLessonActivity.this.getString(R.string.second_language_id);
                        UpdateLessonActivity.this.definitionLanguage = UpdateLessonActivity.this.getString(R.string.first_language_id);
                        break;
                    case 1:
                        UpdateLessonActivity.this.termLanguage = UpdateLessonActivity.this.getString(R.string.first_language_id);
                        UpdateLessonActivity.this.definitionLanguage = UpdateLessonActivity.this.getString(R.string.second_language_id);
                        break;
                }
                Iterator it = UpdateLessonActivity.this.definitionViews.iterator();
                while (it.hasNext()) {
                    DefinitionItemView v = (DefinitionItemView) it.next();
                    v.getSelectedItem().fromLanguage = UpdateLessonActivity.this.termLanguage;
                    v.getSelectedItem().toLanguage = UpdateLessonActivity.this.definitionLanguage;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_lesson, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (this.imageSearchTask != null) {
            this.imageSearchTask.cancel(true);
        }
        Iterator it = this.definitionViews.iterator();
        while (it.hasNext()) {
            DefinitionItemView view = (DefinitionItemView) it.next();
            if (view.translateTask != null) {
                view.translateTask.cancel(true);
            }
            if (view.imageSearchTask != null) {
                view.imageSearchTask.cancel(true);
            }
            view.termSpeechListener = null;
            view.definitionSpeechListener = null;
            view.ocrListener = null;
            view.lessonActivity = null;
            view.submitCallback = null;
        }
        if (this.activeDialog != null && this.activeDialog.isShowing()) {
            this.activeDialog.dismiss();
        }
        if (this.lessonDatabase != null) {
            this.lessonDatabase.close();
        }
        if (this.ocrManager != null && this.ocrManager.tessBaseApi != null) {
            this.ocrManager.tessBaseApi.end();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Deleting needs a loaded lesson: currentLesson must be non-null here, since its title
            // and id are read directly.
            case R.id.action_delete:
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
                String message = String.format(getString(R.string.remove_lesson), this.currentLesson.title);
                alert.setMessage(message);
                alert.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The lesson's words are read before deleteLesson runs, so the list of
                        // image files to remove is already in hand whatever deleteLesson takes
                        // out.
                        ArrayList<Word> words = UpdateLessonActivity.this.lessonDatabase.listWordsInLesson(UpdateLessonActivity.this.currentLesson.lessonId);
                        UpdateLessonActivity.this.lessonDatabase.deleteLesson(UpdateLessonActivity.this.currentLesson.lessonId);
                        ArrayList<String> filesToBeDeleted = new ArrayList();
                        if(!android.text.TextUtils.isEmpty(currentLesson.iconUri)) {
                            filesToBeDeleted.add(currentLesson.iconUri);
                        }
                        for (Word word : words) {
                            if(!android.text.TextUtils.isEmpty(word.imageUri)) {
                                filesToBeDeleted.add(word.imageUri);
                            }
                        }
                        // Stored image names are relative to getFilesDir(). Missing files are
                        // skipped, and a failed delete is only logged, so the deletion still
                        // finishes and the lessons screen opens.
                        for (String fileToBeDeleted : filesToBeDeleted) {
                            File fileToDelete = new File(UpdateLessonActivity.this.getFilesDir() + "/" + fileToBeDeleted);
                            if (fileToDelete.exists()) {
                                if (!fileToDelete.delete()) {
                                    Log.d("TTMA_LOG", new StringBuilder("Can't delete file ")
                                            .append(fileToDelete.getAbsolutePath()).toString());
                                }
                            }
                        }
                        Intent yourLessonsIntent = new Intent(UpdateLessonActivity.this, YourLessonsActivity.class);
                        // CLEAR_TOP returns to an existing YourLessonsActivity in the back stack
                        // and drops everything above it, including this screen.
                        yourLessonsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UpdateLessonActivity.this.startActivity(yourLessonsIntent);
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel_button), new DismissAlertListener());
                alert.show();
                return true;
            case R.id.action_save:
                String lessonName = this.lessonNameInput.getText().toString();
                // A name that is blank after trimming saves nothing and just moves focus back to
                // the name field.
                if (!"".contentEquals(lessonName.trim())) {
                    // The lesson is re-read from the database rather than trusting currentLesson,
                    // so its stored iconUri can be compared with the newly chosen icon.
                    Lesson lesson = this.currentLesson == null ? null : this.lessonDatabase
                            .getLessonById(this.currentLesson.lessonId);

                    if (lesson != null) {
                        // With no icon chosen, only the name column is updated, and whatever
                        // icon_uri is stored stays as it is.
                        if(android.text.TextUtils.isEmpty(this.iconFileName)) {
                            // update db data
                            int lessonId = this.currentLesson.lessonId;
                            String trimmedName = lessonName.trim();
                            SQLiteDatabase writableDatabase = this.lessonDatabase.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", trimmedName);
                            writableDatabase.updateWithOnConflict("lesson", values, "id=?",
                                    new String[]{String.valueOf(lessonId)}, 4);
                            Lesson updatedLesson = new Lesson();
                            updatedLesson.title = trimmedName;
                            updatedLesson.lessonId = lessonId;
                        } else {
                            // update db data
                            int lessonId = this.currentLesson.lessonId;
                            String trimmedName = lessonName.trim();
                            String iconFileName = this.iconFileName;
                            SQLiteDatabase writableDatabase = this.lessonDatabase.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", trimmedName);
                            values.put("icon_uri", iconFileName);
                            // Name and icon are written together for the row whose id matches the
                            // lesson.
                            writableDatabase.updateWithOnConflict("lesson", values, "id=?",
                                    new String[]{String.valueOf(lessonId)}, 4);
                            Lesson updatedLesson = new Lesson();
                            updatedLesson.title = trimmedName;
                            updatedLesson.lessonId = lessonId;
                            // When the icon changed, the old file is removed so it is not left
                            // behind. For example, stored "a" and chosen "b" deletes
                            // getFilesDir()/a.
                            if(!this.iconFileName.equals(lesson.iconUri)) {
                                File fileToBeDeleted = new File(UpdateLessonActivity.this.getFilesDir() + "/" + lesson.iconUri);
                                if (fileToBeDeleted.exists()) {
                                    if (!fileToBeDeleted.delete()) {
                                        Log.d("TTMA_LOG", new StringBuilder("Can't delete file ")
                                                .append(fileToBeDeleted.getAbsolutePath()).toString());
                                    }
                                }
                            }
                        }
                    } else { // lesson was not exist, check for duplication
                        // insert db data
                        if(this.lessonDatabase.getLessonByName(lessonName.trim()) != null) {
                            return true;
                        } else {
                            // The insert returns the new Lesson and stores it in currentLesson,
                            // whose lessonId the word loop below and the detail intent both use.
                            if (android.text.TextUtils.isEmpty(this.iconFileName)) {
                                // insert db data
                                this.currentLesson = this.lessonDatabase.insertLesson(lessonName.trim());
                            } else {
                                // insert db data
                                this.currentLesson = this.lessonDatabase.insertLessonWithIcon(lessonName.trim(), this.iconFileName);
                            }
                        }
                    }
                    // Saves each row whose term and definition are both non-empty, passing its id,
                    // languages, pronunciation, image name and the current time. Rows missing
                    // either text are skipped without any message.
                    for (DefinitionItemView view : this.definitionViews) {
                        Word word = view.getSelectedItem();
                        if (word.inputText != null && !"".contentEquals(word.inputText)
                                && word.translateText != null && !"".contentEquals(word.translateText)) {
                            this.lessonDatabase.saveWord(
                                    this.currentLesson.lessonId, word.id, word.inputText,
                                    word.translateText, word.fromLanguage,
                                    word.toLanguage, new Date().getTime(),
                                    word.pronunciation, word.imageUri);
                        }
                    }
                    // Opens the detail screen for the saved lesson. CLEAR_TOP reuses an existing
                    // LessonDetailActivity instance from the stack if there is one.
                    Intent lessonDetailIntent = new Intent(this, LessonDetailActivity.class);
                    lessonDetailIntent.putExtra("LESSON_ID", this.currentLesson.lessonId);
                    lessonDetailIntent.putExtra("DIRECTION", 2);
                    lessonDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    lessonDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lessonDetailIntent);
                } else {
                    this.lessonNameInput.requestFocus();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        // A confirmation that is still showing is dismissed whenever the activity pauses, so a
        // pending row removal is simply abandoned.
        if (this.activeDialog != null && this.activeDialog.isShowing()) {
            this.activeDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 8 is the camera permission and request 9 is the gallery permission. An empty
        // grantResults array, which a cancelled request produces, counts as a denial.
        if (requestCode == 8) {
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               launchCamera();
            } else {
                Toast.makeText(UpdateLessonActivity.this, getString(R.string.permission_camera_rationale), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 9) {
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery pick returns as request 1889, which onActivityResult sends on to
                    // CaptureTextActivity.
                    startActivityForResult(photoPickerIntent, 1889);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                Toast.makeText(UpdateLessonActivity.this, getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The class loader must be set before Word parcelables can be read from the bundle.
        savedInstanceState.setClassLoader(Word.class.getClassLoader());
        this.words = savedInstanceState.getParcelableArrayList("WORD_DATAS");
        this.currentWords = Arrays.copyOf(savedInstanceState.getParcelableArray("CURRENT_WORDS"), this.currentWords.length, Word[].class);
        // cameraImageUri is restored only here, not in onCreate, so a photo taken while the
        // activity was recreated can still be found by the 1888 branch.
        this.cameraImageUri = savedInstanceState.getParcelable("CAMERA_IMAGE_URI");
        this.cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
        savedInstanceState.getString("CURRENT_LESSON_NAME");
        this.iconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The Word class loader is set on the bundle before the Word parcelables are stored in it.
        savedInstanceState.setClassLoader(Word.class.getClassLoader());
        savedInstanceState.putParcelableArrayList("WORD_DATAS", this.words);
        // The current target rows are copied into currentWords just before saving; a target that
        // is null keeps whatever entry was there before.
        if (this.termItemView != null) {
            this.currentWords[0] = this.termItemView.getSelectedItem();
        }
        if (this.imageTargetView != null) {
            this.currentWords[1] = this.imageTargetView.getSelectedItem();
        }
        if (this.ocrTargetView != null) {
            this.currentWords[2] = this.ocrTargetView.getSelectedItem();
        }
        savedInstanceState.putParcelableArray("CURRENT_WORDS", this.currentWords);
        savedInstanceState.putInt("CURRENT_CAMERA_INPUT_TYPE", this.cameraInputType);
        savedInstanceState.putString("CURRENT_LESSON_NAME", this.lessonNameInput.getText().toString());
        // Stores the pending icon URL, not the file name, so onStart can fetch the icon again
        // after recreation.
        savedInstanceState.putString("CURRENT_LESSON_ICON_URL", iconUrl);
        savedInstanceState.putParcelable("CAMERA_IMAGE_URI", this.cameraImageUri);
    }

    @Override
    public final void onStart() {
        super.onStart();
        for (int i = 0; i < this.words.size(); i++) {
            if (this.words.get(i).imageUrl != null) {
                if (i < this.definitionViews.size() && this.definitionViews.get(i) != null) {
                    this.definitionViews.get(i).setImageUrl(this.words.get(i).imageUrl);
                }
            } else if (!android.text.TextUtils.isEmpty(this.words.get(i).imageUri)) {
                if (i < this.definitionViews.size() && this.definitionViews.get(i) != null) {
                    this.definitionViews.get(i).setImage(this.words.get(i).imageUri);
                }
            }
        }
        // When an icon URL is pending, it is downloaded, saved as a new file and shown. This
        // happens on every start while iconUrl is set.
        if(this.iconUrl != null && !"".equals(this.iconUrl)) {
            RequestOptions options = new RequestOptions().centerCrop().dontAnimate()
                    .dontTransform();
            RequestBuilder requestBuilder = Glide.with(this).asBitmap();
            requestBuilder = requestBuilder.load(Uri.parse(this.iconUrl));
            requestBuilder.apply(options).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap loadedResource, Transition<? super Bitmap> transition) {
                    Bitmap resource = (Bitmap) loadedResource;
                    // The pixels are copied into a new bitmap owned here and compressed from that
                    // copy, while the loaded bitmap is shown in the view.
                    Bitmap iconBitmap = resource.copy(resource.getConfig(), true);
                    // Draws random names until one is not taken in getFilesDir(), so an existing
                    // icon or word image is never overwritten.
                    String fileName = UUID.randomUUID().toString();
                    File imgFile = new File(UpdateLessonActivity.this.getFilesDir() + "/" + fileName);
                    while (imgFile.exists()) {
                        fileName = UUID.randomUUID().toString();
                        imgFile = new File(UpdateLessonActivity.this.getFilesDir() + "/" + fileName);
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(imgFile);
                        iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // iconFileName changes only if opening the output file did not throw; on
                        // failure the user sees the storage toast and the previous file name
                        // stays.
                        iconFileName = fileName;
                    } catch (IOException e) {
                        Toast.makeText(UpdateLessonActivity.this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                    }
                    lessonIconView.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }

    @Override
    public final void onStop() {
        // Stops the OCR data download and the lesson image search when the screen is no longer
        // visible.
        if (this.ocrDownloadTask != null) {
            this.ocrDownloadTask.cancel(true);
        }
        if (this.imageSearchTask != null) {
            this.imageSearchTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public final void onTermSpeechRequested(DefinitionItemView definitionView) {
        Intent i = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        i.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        this.termItemView = definitionView;
        Word word = this.termItemView.getSelectedItem();
        // The locale is the term language id, an underscore, and a country code:
        // first_country_code for first_language_id, second_country_code for anything else. For
        // example, id xx with code YY gives xx_YY.
        if (word.fromLanguage.equals(getResources().getString(R.string.first_language_id))) {
            i.putExtra("android.speech.extra.LANGUAGE",
                    word.fromLanguage + "_" + getResources().getString(R.string.first_country_code));
        } else {
            i.putExtra("android.speech.extra.LANGUAGE",
                    word.fromLanguage + "_" + getResources().getString(R.string.second_country_code));
        }
        i.putExtra("android.speech.extra.PROMPT", getString(R.string.speak_now));
        try {
            startActivityForResult(i, 100);
        } catch (ActivityNotFoundException a) {
            // With no speech recognizer installed, the user gets a toast and an attempt to open
            // the store page; if that also fails, the failure is ignored.
            Toast.makeText(this.getApplicationContext(),
                    this.getResources().getString(R.string.device_not_support_tts), Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onDefinitionSpeechRequested(DefinitionItemView definitionView) {
        Intent i = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        i.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        this.termItemView = definitionView;
        Word word = this.termItemView.getSelectedItem();
        if (word.toLanguage.equals(getResources().getString(R.string.first_language_id))) {
            i.putExtra("android.speech.extra.LANGUAGE",
                    word.toLanguage + "_" + getResources().getString(R.string.first_country_code));
        } else {
            i.putExtra("android.speech.extra.LANGUAGE",
                    word.toLanguage + "_" + getResources().getString(R.string.second_country_code));
        }
        i.putExtra("android.speech.extra.PROMPT", getString(R.string.speak_now));
        try {
            startActivityForResult(i, 101);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this.getApplicationContext(),
                    this.getResources().getString(R.string.device_not_support_tts), Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Request 10 carries SELECTED_TEXT from CaptureTextActivity, and cameraInputType
                // decides whether it becomes the OCR row's term or its definition.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        switch (this.cameraInputType) {
                            case 1:
                                this.ocrTargetView.setWord(data.getStringExtra("SELECTED_TEXT"));
                                break;
                            case 2:
                                this.ocrTargetView.setDefinition(data.getStringExtra("SELECTED_TEXT"));
                                break;
                            default:
                        }
                    }
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // The URL is applied only when both the returned data and the target row are
                    // still present.
                    if (!(data == null || this.imageTargetView == null || data.getStringExtra("IMAGE_URL") == null)) {
                        this.imageTargetView.setImageUrl(data.getStringExtra("IMAGE_URL"));
                    }
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    if (!(data == null || data.getStringExtra("IMAGE_URL") == null)) {
                        // iconUrl is stored before the download starts, so if the activity is
                        // recreated first, onStart repeats the download and the file save.
                        this.iconUrl = data.getStringExtra("IMAGE_URL");
                        RequestOptions options = new RequestOptions().centerCrop().dontAnimate()
                                .dontTransform();
                        RequestBuilder requestBuilder = Glide.with(this).asBitmap();
                        requestBuilder = requestBuilder.load(Uri.parse(this.iconUrl));
                        requestBuilder.apply(options).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap loadedResource, Transition<? super Bitmap> transition) {
                                Bitmap resource = (Bitmap) loadedResource;
                                Bitmap iconBitmap = resource.copy(resource.getConfig(), true);
                                String fileName = UUID.randomUUID().toString();
                                File imgFile = new File(UpdateLessonActivity.this.getFilesDir() + "/" + fileName);
                                while (imgFile.exists()) {
                                    fileName = UUID.randomUUID().toString();
                                    imgFile = new File(UpdateLessonActivity.this.getFilesDir() + "/" + fileName);
                                }
                                try {
                                    FileOutputStream fos = new FileOutputStream(imgFile);
                                    iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    iconFileName = fileName;
                                } catch (IOException e) {
                                    Toast.makeText(UpdateLessonActivity.this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                                }
                                lessonIconView.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                    }
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The recognizer's first result is taken and becomes the row's term (100) or
                    // its definition (101).
                    ArrayList<String> text = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    this.termItemView.setWord(text.get(0));
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    this.termItemView.setDefinition(text.get(0));
                }
                break;
            case 1888:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful capture, the photo at cameraImageUri and the OCR row's
                    // term language go to CaptureTextActivity, which answers as request 10.
                    Intent intent = new Intent(this, CaptureTextActivity.class);
                    intent.putExtra("IMAGE_URI", this.cameraImageUri);
                    intent.putExtra("FROM_LANGUAGE", this.ocrTargetView.getSelectedItem().fromLanguage);
                    startActivityForResult(intent, 10);
                }
                break;
            case 1889:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result's data URI is the picked image; it follows the same
                    // request 10 path as a camera photo.
                    Uri selectedImage = data.getData();
                    Intent intent = new Intent(this, CaptureTextActivity.class);
                    intent.putExtra("IMAGE_URI", selectedImage);
                    intent.putExtra("FROM_LANGUAGE", this.ocrTargetView.getSelectedItem().fromLanguage);
                    startActivityForResult(intent, 10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Where the camera writes its photo. It is saved and restored with the instance state because
     * the activity may be recreated while the camera app is in front.
     */
    public Uri cameraImageUri;

    @Override
    public final void onOcrRequested(DefinitionItemView definitionView, int inputType) {
        // The row and input type are recorded before anything else, since the camera or gallery
        // result comes back to this activity later.
        String fromLang = definitionView.getSelectedItem().fromLanguage;
        this.ocrTargetView = definitionView;
        this.cameraInputType = inputType;
        // Nothing happens for a language that canReadLanguage rejects. Otherwise, when
        // hasLanguageData returns true for it, an OcrDownloadTask starts for that language, and
        // the camera or gallery chooser is shown either way.
        if (canReadLanguage(fromLang)) {
            if (this.ocrManager.hasLanguageData(fromLang)) {
                ocrDownloadTask = new OcrDownloadTask();
                ocrDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang);
            }
            CharSequence[] items = new CharSequence[]{getResources().getString(R.string.from_camera), getResources().getString(R.string.from_gallery)};
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.app_name)).setIcon(R.drawable.app_icon);
            // UpdateLessonImageSourceListener gets the same item array the dialog displays, so it
            // can match the tapped entry.
            alert.setItems(items, new UpdateLessonImageSourceListener(this, items));
            alert.create().show();
        }
    }

    @Override
    public final void onSubmit(DefinitionItemView definitionItemView) {
        // The row is recorded first so that request 11's result can be applied to it.
        this.imageTargetView = definitionItemView;
        Word word = this.imageTargetView.getSelectedItem();
        if (word == null) {
            return;
        }
        Intent imageSourceIntent = new Intent(this, GoogleImageChooserActivity.class);
        imageSourceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The image search uses the row's term and term language; a row with no Word returns
        // before anything is launched.
        imageSourceIntent.putExtra("INPUT_TEXT", word.inputText);
        imageSourceIntent.putExtra("FROM_LANGUAGE", word.fromLanguage);
        startActivityForResult(imageSourceIntent, 11);
    }

    @Override
    public final void onRemove(DefinitionItemView definitionView) {
        Word word = definitionView.getSelectedItem();
        if (word == null) {
            return;
        }
        // A row with id 0 exists only on screen, so it is dropped from the layout, definitionViews
        // and words without asking.
        if (word.id == 0) {
            this.definitionsLayout.removeView(definitionView);
            this.definitionViews.remove(definitionView);
            this.words.remove(word);
        } else {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
            // Stored words need confirmation. The message names the word and currentLesson's
            // title, so a stored word implies a loaded lesson here.
            String message = String.format(this.getResources().getString(R.string.remove_word), word.inputText, this.currentLesson.title);
            alert.setMessage(message);
            alert.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the word's database row by id and its image file under
                    // getFilesDir(), then removes the row from all three collections so they stay
                    // in step.
                    UpdateLessonActivity.this.lessonDatabase.getWritableDatabase().delete("word", "id = ?", new String[]{Integer.toString(word.id)});
                    File fileToBeDeleted = new File(UpdateLessonActivity.this.getFilesDir() + "/" + word.imageUri);
                    if (fileToBeDeleted.exists()) {
                        if (!fileToBeDeleted.delete()) {
                            Log.d("TTMA_LOG", new StringBuilder("Can't delete file ")
                                    .append(fileToBeDeleted.getAbsolutePath()).toString());
                        }
                    }
                    UpdateLessonActivity.this.definitionsLayout.removeView(definitionView);
                    UpdateLessonActivity.this.definitionViews.remove(definitionView);
                    UpdateLessonActivity.this.words.remove(word);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.cancel_button), new DismissClickListener());
            // show() returns the dialog, which is kept in activeDialog so onPause and onDestroy
            // can dismiss it.
            this.activeDialog = alert.show();
        }
    }

    /**
     * Looks up a picture for the typed lesson name off the main thread and hands it to Glide on
     * the main thread. The activity is reached through activityRef and checked for null,
     * cancellation and destruction before each use.
     */
    public final class ImageSearchTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays empty unless a lookup finishes; onPostExecute does nothing while it is empty.
         */
        public String imageUrl = "";
        public WeakReference<UpdateLessonActivity> activityRef;
        public final UpdateLessonActivity outer = UpdateLessonActivity.this;

        public ImageSearchTask(UpdateLessonActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Void doInBackground(String... params) {
            // params[0] is the search text and params[1] the language, matching the
            // executeOnExecutor call in onCreate.
            String word = params[0].toString();
            String language = params[1].toString();
            UpdateLessonActivity activity = (UpdateLessonActivity) this.activityRef.get();
            if (!(activity == null || isCancelled() || activity.isDestroyed())) {
                try {
                    // The request URL comes from a string resource: every {1} is replaced with the
                    // language, and the UTF-8 URL-encoded text is appended. For example, "big cat"
                    // is appended as big+cat.
                    String multisearchRequestUrl = activity.getString(R.string.image_search_url);
                    multisearchRequestUrl = multisearchRequestUrl.replace("{1}", language);
                    multisearchRequestUrl = multisearchRequestUrl + URLEncoder.encode(word, "UTF-8");
                    String content = app.util.AppUtils.fetchPageHtml(multisearchRequestUrl);
                    // The first image source found in the fetched page becomes imageUrl. If
                    // encoding throws, imageUrl stays empty and nothing is loaded.
                    this.imageUrl = app.util.AppUtils.getFirstImageSource(content);
                } catch (UnsupportedEncodingException e) {
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // The activity is checked again after the background work, since it may have been
            // destroyed or the task cancelled in the meantime.
            if (!"".contentEquals(this.imageUrl)) {
                UpdateLessonActivity activity = (UpdateLessonActivity) this.activityRef.get();
                if (!(activity == null || isCancelled() || activity.isDestroyed())) {
                    try {
                        RequestOptions options = new RequestOptions().centerCrop().dontAnimate()
                                .dontTransform();
                        RequestBuilder requestBuilder = Glide.with(activity).asBitmap();
                        requestBuilder = requestBuilder.load(Uri.parse(imageUrl));
                        // LessonImageSaveTarget receives both this task and the activity; any
                        // exception while starting the load is ignored, so a failed lookup leaves
                        // the icon as it is.
                        requestBuilder.apply(options).into(new LessonImageSaveTarget(this, activity));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
