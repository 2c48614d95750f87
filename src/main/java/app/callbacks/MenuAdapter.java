/*
 * RecyclerView adapter for the navigation menu. Row 0 is a header with an icon, a name and an
 * email. Rows 1 through titles.length show titles[position - 1] with icons[position - 1], except
 * that rows 7 and 11 show a divider. Every item row gets a MenuItemClickListener that carries its
 * adapter position, and that position decides the action. The adapter holds the hosting activity
 * only weakly and owns the ad helpers that the listener uses to decide on an interstitial before
 * opening favorites, history or settings through the static launch methods.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.FavoriteActivity;
import com.ixlatra.malayalambengalitranslator.HistoryActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.SettingActivity;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.lang.ref.WeakReference;

import translator.util.AdManager;

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * Weak, so the adapter does not keep the activity alive; each use calls get(), which returns
     * null once the activity has been collected.
     */
    public WeakReference<Activity> activityRef;
    /**
     * titles and icons are read together at position - 1, so icons must be at least as long as
     * titles.
     */
    public String[] titles;
    public int[] icons;
    public String name;
    public String email;
    public int headerIcon;
    /**
     * The click counter that MenuItemClickListener updates with countClick, queries with
     * shouldShowAd and clears with resetAdCounter after an ad is closed.
     */
    public SettingsStore adsHelper;
    /**
     * MenuItemClickListener replaces this and adDisplayListener on every ad-gated tap, and
     * callbacks read them from these fields when they fire, so they belong to the most recent tap.
     */
    public AdEventListener adEventListener;
    public AdManager interstitialHelper = null;
    public AdDisplayListener adDisplayListener;

    public MenuAdapter(Context context, String[] titles, int[] icons, String name, String email) {
        this.titles = titles;
        this.icons = icons;
        this.name = name;
        this.email = email;
        this.headerIcon = R.drawable.send;
        // The context passed in must be an Activity, or this cast throws ClassCastException.
        this.activityRef = new WeakReference<>((Activity) context);
        // The helpers are built here while the constructor's own context argument still holds the
        // activity strongly, so get() returns it.
        interstitialHelper = new AdManager(activityRef.get());
        adsHelper = new SettingsStore(activityRef.get());
    }

    /**
     * Each launch method opens its screen with FLAG_ACTIVITY_CLEAR_TOP, so if that screen is
     * already in the task, the activities above it are closed instead of a second copy being
     * stacked. The listener calls these from every ad outcome.
     */
    public static void launchSettings(MenuAdapter adapter) {
        Context context = adapter.activityRef.get();
        Intent settingsIntent = new Intent(context, SettingActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(settingsIntent);
    }

    public static void launchHistory(MenuAdapter adapter) {
        Context context = adapter.activityRef.get();
        Intent historyIntent = new Intent(context, HistoryActivity.class);
        historyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(historyIntent);
    }

    public static void launchFavorite(MenuAdapter adapter) {
        Context context = adapter.activityRef.get();
        Intent favoriteIntent = new Intent(context, FavoriteActivity.class);
        favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(favoriteIntent);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates a menu row and 0 inflates the header, matching the only two values
        // that getItemViewType returns.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            return new MenuViewHolder(viewType, view);
        } else if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            return new MenuViewHolder(viewType, headerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Binding is skipped once the activity has been collected, which leaves the recycled views
        // as they were.
        Context context = activityRef.get();
        if (context != null) {
            // Example: position 3 shows titles[2] and icons[2]; position 0 never reaches this
            // branch because it is the header type.
            if (holder.viewType == 1) {
                // Positions 7 and 11 are drawn as dividers
                if (position != 7 && position != 11) {
                    holder.titleText.setText(titles[position - 1]);
                    holder.iconView.setImageResource(icons[position - 1]);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.dividerLayout.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.dividerLayout.setVisibility(View.VISIBLE);
                }
                // The adapter position doubles as the action code, so reordering titles changes
                // what each row does. Divider rows also get a listener, but MenuItemClickListener
                // has no case for 7 or 11, so tapping them only plays the fade.
                holder.itemLayout.setOnClickListener(new MenuItemClickListener(this, context, position));
            } else {
                holder.avatarView.setImageResource(headerIcon);
                holder.nameText.setText(name);
                holder.emailText.setText(email);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an item row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One header plus one row per title; for example, 12 titles give 13 rows at positions 0 to
        // 12.
        return titles.length + 1;
    }

    /**
     * Holds the views of either layout, looking up only the fields for its viewType; the fields
     * for the other type stay null.
     */
    public static final class MenuViewHolder extends RecyclerView.ViewHolder {

        public int viewType;
        public TextView titleText;
        public ImageView iconView;
        public TextView nameText;
        public TextView emailText;
        public ImageView avatarView;
        public LinearLayout itemLayout;
        public LinearLayout dividerLayout;

        public MenuViewHolder(int viewType, View itemView) {
            super(itemView);
            if (viewType == 1) {
                titleText = itemView.findViewById(R.id.menu_item_txt);
                iconView = itemView.findViewById(R.id.menu_item_img);
                itemLayout = itemView.findViewById(R.id.ll_menu_item);
                dividerLayout = itemView.findViewById(R.id.ll_divider);
                this.viewType = 1;
            } else {
                nameText = itemView.findViewById(R.id.name);
                emailText = itemView.findViewById(R.id.email);
                avatarView = itemView.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }
}
