package ocr;

import android.content.Context;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.ixlatra.malayalambengalitranslator.R;

import java.io.File;
import java.util.Arrays;

/**
 * Keeps the Tesseract data of the app's languages under dataPath/tessdata and starts the reader
 * for a language whose data is there.
 */
public class OcrDataManager {
    public final String dataPath;
    public TessBaseAPI tessBaseApi;
    public final String[] languageCodes;
    public final String[] fileNames;

    public OcrDataManager(Context context) {
        dataPath = context.getFilesDir() + "/ocr";
        languageCodes = context.getResources().getStringArray(R.array.tessdata_array_language_codes);
        fileNames = context.getResources().getStringArray(R.array.tessdata_file_list);
    }

    /** The data files of a language code, or null when the app has none for it. */
    public String[] dataFiles(String language) {
        int index = Arrays.asList(languageCodes).indexOf(language);
        return index == -1 ? null : fileNames[index].split(",");
    }

    public boolean hasLanguageData(String language) {
        String[] files = dataFiles(language);
        if (files == null) return false;
        for (String file : files) {
            if (!new File(dataPath + "/tessdata/" + file).exists()) return false;
        }
        return true;
    }

    /** Starts the reader with the language's data; its Tesseract code is the data file's name. */
    public void initLanguage(String language) {
        String code = dataFiles(language)[0].replace(".traineddata", "");
        tessBaseApi = new TessBaseAPI();
        tessBaseApi.init(dataPath, code);
    }
}
