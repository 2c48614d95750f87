/*
 * Gives text-reading screens a shared check, canReadLanguage, that reports whether a language can
 * be read now. When it can't, the check either offers a download of that language's Tesseract data
 * or shows that the language is unsupported. readOcrLanguages must run first, because the check
 * looks languages up in the arrays it fills. The download listeners keep their progress state in
 * the public fields here, and OcrDownloadTask prepares the language in the background once the
 * data is present.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import ocr.OcrDataManager;
import translator.util.AppUtils;

/**
 * A screen that reads text from pictures: where a language's Tesseract data is missing it offers
 * the download, and StartDownloadListener and DownloadPollingRunnable keep their state here.
 */
public abstract class OcrDownloadActivity extends TTMABaseActivity {
    public ProgressDialog progressDialog;
    public OcrDownloadTask ocrDownloadTask;
    /**
     * Request counters, download ids and the progress dialog are used by StartDownloadListener and
     * DownloadPollingRunnable; none of them is changed in this class.
     */
    public int pendingRequests = 0;
    public int activeRequests = 0;
    public Handler mainHandler = new Handler();
    public DownloadManager downloadManager;
    public long[] downloadIds;
    public OcrDataManager ocrManager;
    public String[] ocrLanguageCodes;
    public String[] ocrLanguageUris;
    public String[] ocrFileNames;
    public String[] googleLanguageCodes;
    public String[] googleLanguageNames;

    /** Reads the lists that a download looks its language up in. */
    public final void readOcrLanguages() {
        Resources resources = this.getResources();
        this.ocrLanguageCodes = resources.getStringArray(R.array.tessdata_array_language_codes);
        this.ocrLanguageUris =  resources.getStringArray(R.array.tessdata_array_language_uris);
        this.ocrFileNames = resources.getStringArray(R.array.tessdata_file_list);
        String[] googleIsoCodes = resources.getStringArray(R.array.google_supported__language_codes);
        googleLanguageCodes = new String[googleIsoCodes.length];
        googleLanguageNames = new String[googleIsoCodes.length];
        for (int i = 0; i < googleIsoCodes.length; i++) {
            // Each entry is "name,code": an entry "Name,xx" gives code xx and name Name. An entry
            // with no comma throws ArrayIndexOutOfBoundsException.
            googleLanguageCodes[i] = googleIsoCodes[i].split(",")[1];
            googleLanguageNames[i] = googleIsoCodes[i].split(",")[0];
        }
    }

    /**
     * Whether the language can be read now: the vision reader reads it or its data is here.
     * Otherwise its data is offered for download, or the language can't be read at all.
     */
    public final boolean canReadLanguage(String fromLang) {
        // Either source is enough, and then no dialog is shown.
        if (AppUtils.isOcrLanguageSupported(this, fromLang) || this.ocrManager.hasLanguageData(fromLang)) {
            return true;
        }
        // The second language gets the second country code; every other code gets the first.
        String fromCountry = getString(R.string.first_country_code);
        if (fromLang.equals(getString(R.string.second_language_id))) {
            fromCountry = getString(R.string.second_country_code);
        }
        int position;
        // The plain code is tried first, then the code with the country suffix. For example, if
        // "xx" isn't listed but "xx-YY" is, the second form gives the position.
        if (Arrays.asList(this.ocrLanguageCodes).indexOf(fromLang) != -1) {
            position = Arrays.asList(this.ocrLanguageCodes).indexOf(fromLang);
        } else {
            position = Arrays.asList(this.ocrLanguageCodes).indexOf(fromLang + "-" + fromCountry);
        }
        if (position != -1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.confirm));
            alertDialog.setMessage(getString(R.string.wanna_download_ocr_data));
            alertDialog.setPositiveButton(getString(R.string.yes_button), new StartDownloadListener(this, fromLang, fromCountry, position));
            alertDialog.setNegativeButton(getString(R.string.no_button), new DismissDialogListener());
            alertDialog.create().show();
        } else {
            Toast.makeText(this, getString(R.string.ocr_not_supported), Toast.LENGTH_LONG).show();
        }
        // Returns false even when a download is offered, so the caller must try again after the
        // data arrives.
        return false;
    }

    public final class OcrDownloadTask extends AsyncTask<String, Void, Void> {
        public WeakReference<OcrDownloadActivity> activityRef;

        public OcrDownloadTask() {
            this.activityRef = new WeakReference(OcrDownloadActivity.this);
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Void doInBackground(String... params) {
            String fromLang = params[0];
            OcrDownloadActivity activity = (OcrDownloadActivity) this.activityRef.get();
            // Does nothing if the activity is gone, the task was cancelled or the activity is
            // destroyed.
            if (!(activity == null || isCancelled() || activity.isDestroyed())) {
                try {
                    activity.ocrManager.initLanguage(fromLang);
                } catch (Exception e) {
                    // A failure is only printed; the task still returns null, and onPostExecute
                    // does nothing.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
        }
    }
}
