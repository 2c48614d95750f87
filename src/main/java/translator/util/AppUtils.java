/*
 * Stateless static helpers used across the app. They check whether an OCR language code is listed
 * in resources, read the ringer mode and connectivity, and map the two configured language ids to
 * display names. Others decode an image Uri into a downsampled bitmap rotated by its EXIF
 * orientation, check for presample assets, read asset text and start a fade-in animation.
 * loadScaledBitmap relies on rotateBitmap, and hasPresampleData relies on readAssetText.
 */
package translator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;

import android.text.TextUtils;

import com.ixlatra.malayalambengalitranslator.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppUtils {

    /**
     * Exact, case-sensitive match against the resource array; indexOf returns -1 when the code is
     * absent.
     */
    public static boolean isOcrLanguageSupported(Context context, String name) {
        List<String> available = Arrays.asList(context.getResources().getStringArray(R.array.ocr_supported_language_codes));
        return available.indexOf(name) != -1;
    }

    public static boolean isSilentMode(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        // Vibrate mode counts as silent too.
        return mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // On Q and later the answer comes from the active network's capabilities: true for Wi-Fi,
        // Ethernet or cellular transport, with no check that the network is validated. Older
        // releases use the deprecated NetworkInfo state instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
    }

    public static ArrayList<String> getLanguagePairNames(Context context) {
        String firstLanguageId = context.getString(R.string.first_language_id);
        String secondLanguageId = context.getString(R.string.second_language_id);
        ArrayList<String> names = new ArrayList<>();

        String[] languages = context.getResources().getStringArray(R.array.google_supported__language_names);
        HashMap<String, String> map = new HashMap<>();

        // Each entry is split on commas as "name,id", and the map goes from id to name; a later
        // duplicate id overwrites an earlier one, and an entry with no comma throws
        // ArrayIndexOutOfBoundsException.
        for (String name : languages) {
            String[] pair = name.split(",");
            map.put(pair[1], pair[0]);
        }

        // The result holds 0 to 2 names, first language first; an id missing from the array is
        // skipped silently.
        if (map.containsKey(firstLanguageId))
            names.add(map.get(firstLanguageId));

        if (map.containsKey(secondLanguageId))
            names.add(map.get(secondLanguageId));

        return names;
    }

    /**
     * loads image from Uri and returns a bitmap scaled down to the given bounds,
     * rotated according to its exif orientation
     */
    public static Bitmap loadScaledBitmap(Context context,
                                          Uri uri, int deviceHeight, int deviceWidth) throws IOException {
        // load bitmap from uri
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream stream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;
        if (height > deviceHeight || width > deviceWidth) {
            int heightRatio = Math.round((float) height / (float) deviceHeight);
            int widthRatio = Math.round((float) width / (float) deviceWidth);
            // Takes the smaller axis ratio, then raises it until the pixel count is at most twice
            // the device area. For example, a 4000x3000 image on an 800x1000 bound gives ratios 5
            // and 3, so 3; 12,000,000/9 ≈ 1,333,333 ≤ 1,600,000, so 3 holds.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            float totalPixels = (float) width * height;
            float totalPixelsCap = deviceWidth * deviceHeight * 2.0f;

            while (totalPixels / (inSampleSize * inSampleSize) > totalPixelsCap) {
                ++inSampleSize;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The stream is reopened because the bounds pass consumed and closed the first one.
        stream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // rotate bitmap using exif interface
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ExifInterface exif;
            // Above M the EXIF data is read from the stream; otherwise it comes from the Uri's
            // path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                exif = new ExifInterface(in);
            else
                exif = new ExifInterface(uri.getPath());

            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the 90, 180 and 270 orientations rotate the bitmap; flips and any other value
            // return it unchanged.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(bitmap, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);

                default:
                    return bitmap;
            }
        }
    }

    /**
     * checks whether the app has presample data in its assets
     */
    public static boolean hasPresampleData(Context context) {
        String jsonKey = context.getString(R.string.presample_local_json_file);
        // Returns false if the JSON asset name is empty, the asset can't be read or is empty, or
        // the array has no items. Malformed JSON does not return false and falls through to the
        // data-file check.
        if (TextUtils.isEmpty(jsonKey)) {
            return false;
        }

        String json = readAssetText(context, jsonKey);
        if (json == null) {
            return false;
        }

        try {
            JSONArray array = new JSONArray(json);
            if (array.length() == 0) {
                return false;
            }
        } catch (JSONException e0) {
            //do nothing
        }

        // The data file name is only checked for being non-empty; the file itself is not opened.
        String key = context.getString(R.string.presample_local_data_file);
        if ("".equals(key)) {
            return false;
        }

        return true;
    }

    /**
     * read text from assets with the given path
     *
     * @return the text, or null if it is empty or cannot be read
     */
    public static String readAssetText(Context context, String filePath) {
        // Reads in.available() bytes in a single read and decodes them as UTF-8. The result is
        // null when zero bytes are read or an IOException occurs.
        try (InputStream in = context.getAssets().open(filePath)) {
            String text = null;

            byte[] buffer = new byte[in.available()];
            if (in.read(buffer) > 0) {
                text = new String(buffer, "UTF-8");
            }

            return text;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * rotates the given bitmap according to the rotation provided, recycles the source and returns new bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        // Rotates about the origin, and createBitmap moves the result so it fits. Filtering is on,
        // and the source is recycled, so callers must use only the returned bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();

        return newBitmap;
    }

    public static void startFadeIn(Context context, View view) {
        // Plays the fade_in animation resource on the given view.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

}
