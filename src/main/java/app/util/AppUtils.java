/*
 * Stateless static helpers: checks that throw on bad input, a permission check that also consults
 * the matching app op, jsoup scans of HTML for img sources, a blocking HTTP GET that returns a
 * page as text, and string builders for debug descriptions. Apart from the constant attribute-ID
 * arrays, nothing is shared between calls. fetchPageHtml does its network I/O on the calling
 * thread, and Android rejects network calls made on the main thread.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import bytes.ByteRangeSource;

import compat.AppOpsApi23;
import compat.AppOpsApi29;

import com.ixlatra.malayalambengalitranslator.R;

import coroutine.Resumable;

import dispatch.DispatchedResumable;



import internal.ByteSlicer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import java.net.HttpURLConnection;

import androidx.core.util.ObjectsCompat;

import outcome.Outcomes;

import result.ResultFailures;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppUtils implements ByteRangeSource, ByteSlicer {
    /**
     * Arrays of attribute resource IDs; EMPTY_ATTRS and NO_ATTRS both have length zero.
     */
    public static final int[] EMPTY_ATTRS = {};
    public static final int[] NO_ATTRS = {};
    public static final int[] ORIENTATION_ATTRS = {android.R.attr.orientation};
    public static final int[] COORDINATOR_LAYOUT_ATTRS = {R.attr.keylines, R.attr.statusBarBackground};
    public static final int[] COORDINATOR_LAYOUT_CHILD_ATTRS = {android.R.attr.layout_gravity, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge,
            R.attr.layout_keyline};

    @Override
    public byte[] copyRange(byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return copy;
    }
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }
    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }
    // Returns 0 when granted, -1 when the permission is denied and -2 when the app op is denied
    public static int checkOpPermission(Context context, String permission, int pid, int uid, String packageName) {
        String op;
        int mode;
        // A plain permission denial returns -1 before any app-op lookup.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            op = AppOpsApi23.permissionToOp(permission);
        } else {
            op = null;
        }
        // Before API 23 no op is looked up, so a granted permission returns 0. Newer versions do
        // the same for permissions that have no app op.
        if (op == null) {
            return 0;
        }
        // Without a package name, the first package registered for uid is used. A uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            } else {
                return -1;
            }
        }
        if (android.os.Process.myUid() == uid && ObjectsCompat.equals(context.getPackageName(), packageName)) {
            int sdkInt = Build.VERSION.SDK_INT;
            // When the check targets this app itself on API 29 and above, the op is checked first
            // for the Binder calling uid. Only if that gives mode 0 is it checked again for uid
            // under the context's op package name, so both results must be 0.
            if (sdkInt >= 29) {
                AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);
                mode = AppOpsApi29.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsApi29.checkOpNoThrow(appOpsManager, op, uid, AppOpsApi29.getOpPackageName(context));
                }
            } else if (sdkInt >= 23) {
                mode = AppOpsApi23.noteProxyOpNoThrow(AppOpsApi23.getSystemService(context, AppOpsManager.class), op, packageName);
            } else {
                mode = 1;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode = AppOpsApi23.noteProxyOpNoThrow(AppOpsApi23.getSystemService(context, AppOpsManager.class), op, packageName);
        } else {
            mode = 1;
        }
        // Any nonzero mode is reported as an app-op denial.
        if (mode != 0) {
            return -2;
        }
        return 0;
    }
    /**
     * Returns the src of the first img, in document order, whose src is not empty, or an empty
     * string when no img has one.
     */
    public static String getFirstImageSource(String html) {
        Document document = Jsoup.parse(html);
        Elements elements = document.select("img");
        if (elements.size() > 0) {
            Iterator it = elements.iterator();
            while (it.hasNext()) {
                String src = ((Element) it.next()).attr("src");
                if (!"".equals(src)) {
                    return src;
                }
            }
        }
        return "";
    }
    /**
     * The limit check runs after each add, so at most 16 sources are returned. With 20 images, the
     * loop breaks right after the 16th. Images with an empty src are skipped and do not count.
     */
    public static ArrayList getImageSources(String html) {
        Document document = Jsoup.parse(html);
        Elements elements = document.select("img");
        ArrayList sources = new ArrayList();
        if (elements.size() > 0) {
            Iterator it = elements.iterator();
            int count = 0;
            while (it.hasNext()) {
                String src = ((Element) it.next()).attr("src");
                if (!"".equals(src)) {
                    sources.add(src);
                    count++;
                }
                if (count > 15) {
                    break;
                }
            }
        }
        return sources;
    }
    /**
     * Hex of the identity hash code, ignoring any hashCode override; a code of 255 gives ff.
     */
    public static final String identityHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }
    /**
     * Sends a GET with a desktop browser User-Agent and 10-second connect and read timeouts. The
     * body is read as UTF-8, and every line gets a newline appended, so non-empty text always ends
     * with one.
     */
    public static String fetchPageHtml(String url) {
        InputStream inputStream;
        try {
            HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.connect();
            inputStream = httpsURLConnection.getInputStream();
        } catch (Exception e) {
            inputStream = null;
        }
        try {
            // Any failure above leaves inputStream null, including an error status that makes
            // getInputStream throw. A null stream makes the reader constructor throw, and the
            // catch then returns an empty string. An error partway through the body also drops
            // what was read.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(String.valueOf(line).concat("\n"));
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * DispatchedResumable instances use their own toString; others get toString followed by the
     * identity hash in hex. If building that string throws, the throwable is wrapped by
     * ResultFailures.create. When Outcomes.exceptionOrNull then gives a non-null value, the class
     * name plus identity hash is returned instead.
     */
    public static final String describeSafely(Resumable continuation) {
        if (continuation instanceof DispatchedResumable) {
            return continuation.toString();
        }
        Object description;
        try {
            description = continuation + "" + identityHex(continuation);
        } catch (Throwable th) {
            description = ResultFailures.create(th);
        }
        if (Outcomes.exceptionOrNull(description) == null) {
            return (String) description;
        }
        return continuation.getClass().getName() + "" + identityHex(continuation);
    }
    /**
     * Appends every key followed by its value, or the word null for a null value, in HashMap
     * iteration order, which is unspecified. Non-String keys or values fail the casts with
     * ClassCastException.
     */
    public static void appendMapEntries(StringBuilder sb, HashMap map) {
        sb.append("");
        boolean first = true;
        for (String key : (Set<String>) map.keySet()) {
            if (!first) {
                sb.append("");
            }
            String value = (String) map.get(key);
            sb.append("");
            sb.append(key);
            sb.append("");
            if (value == null) {
                sb.append("null");
            } else {
                sb.append("");
                sb.append(value);
                sb.append("");
            }
            first = false;
        }
        sb.append("");
    }
}
