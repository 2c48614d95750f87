/*
 * Holds the fields of one notification action. The constructor fills them with fixed defaults: a
 * built-in resource icon, the given title and intent, empty extras, no remote inputs, enabled,
 * semantic action 0, not contextual and no authentication. getIcon rebuilds the icon from the
 * stored resource id when mIcon has been cleared.
 */
package app.compat;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.ixlatra.malayalambengalitranslator.R;

public final class NotificationActionBuilder {
    public boolean mAllowGeneratedReplies;
    public IconCompat mIcon;
    @Deprecated
    public int mIconResId;
    public CharSequence mTitle;
    public PendingIntent mActionIntent;
    public final Bundle mExtras;
    public final RemoteInput[] mRemoteInputs;
    public final RemoteInput[] mDataOnlyRemoteInputs;
    public boolean mEnabled;
    public final int mSemanticAction;
    public final boolean mIsContextual;
    public boolean mAuthenticationRequired;

    public NotificationActionBuilder(String string, PendingIntent pendingIntent) {
        IconCompat iconCompat = IconCompat.createWithResource(null, "", R.drawable.common_full_open_on_phone);
        Bundle bundle = new Bundle();
        this.mAllowGeneratedReplies = true;
        this.mIcon = iconCompat;
        int type = iconCompat.mType;
        // a resource icon also keeps its id in the deprecated field
        if ((type == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? iconCompat.getType() : type) == 2) {
            this.mIconResId = iconCompat.getResId();
        }
        // The title passes through NotificationBuilder.limitLength before it is stored.
        this.mTitle = NotificationBuilder.limitLength(string);
        this.mActionIntent = pendingIntent;
        this.mExtras = bundle;
        this.mRemoteInputs = null;
        this.mDataOnlyRemoteInputs = null;
        this.mEnabled = true;
        this.mSemanticAction = 0;
        this.mAllowGeneratedReplies = true;
        this.mIsContextual = false;
        this.mAuthenticationRequired = false;
    }

    /**
     * Lazily rebuilds mIcon from mIconResId only when mIcon is null and the id is non-zero; with
     * neither set, this returns null.
     */
    public final IconCompat getIcon() {
        if (this.mIcon == null) {
            int resourceId = this.mIconResId;
            if (resourceId != 0) {
                this.mIcon = IconCompat.createWithResource(null, "", resourceId);
            }
        }
        return this.mIcon;
    }
}
