/*
 * Binds a list of dialog result items into RecyclerView rows, each showing a circular picture and
 * a title. Every item is cast to LessonOption to read its image name. The file with that name in
 * the app's files directory is loaded with Glide when it exists. When a search query is set and
 * highlighting is on, the title characters that match the query in order are coloured. Row taps
 * are handed to ImageItemClickListener only while clickListener is set.
 */
package app.lessons;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.text.TextUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.db.LessonOption;
import com.bumptech.glide.Glide;
import dialogs.ConfirmDialog;
import dialogs.DialogResult;
import dialogs.ImageClickListener;
import dialogs.LessonPickerDialog;

import com.ixlatra.malayalambengalitranslator.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageAdapter<T extends DialogResult> extends RecyclerView.Adapter {

	public Context context;
	/**
	 * The constructor replaces this with the list it is given, keeping the reference, so changes
	 * the caller makes show up after a notify call.
	 */
	public List<T> items = new ArrayList();
	public boolean highlightMatches = true;
	public ConfirmDialog selectionCallback;
	public ImageClickListener clickListener;
	public LayoutInflater inflater;
	public int layoutResId;
	/**
	 * Parsed with Color.parseColor on each highlighted bind, so it must be a string that method
	 * accepts or binding throws.
	 */
	public String highlightColor = "#FFED2E47";
	/**
	 * Null, its starting value, makes every row show its plain title.
	 */
	public String searchQuery;

	public ImageAdapter(Context context, ArrayList args) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = args;
		layoutResId = R.layout.image_adapter_item;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ImageViewHolder holder = (ImageViewHolder) viewHolder;
		T item = items.get(position);

		LinearLayout root = (LinearLayout) holder.rootView.findViewById(R.id.root);
		TextView text = (TextView) holder.rootView.findViewById(R.id.text);
		CircleImageView img = (CircleImageView) holder.rootView.findViewById(R.id.image);

		// Binding relies on every item being a LessonOption; any other DialogResult type throws
		// ClassCastException here.
		LessonOption opt = (LessonOption) item;
		// The image name is resolved against the app's private files directory, and it is only
		// loaded if that file exists. A recycled row first drops its earlier picture and load.
		Glide.with(context).clear(img);
		img.setImageResource(R.drawable.icn_imageunavailable);
		if (!TextUtils.isEmpty(opt.image)) {
			File imagePath = new File(context.getFilesDir() + "/" + opt.image);
			if (imagePath.exists())
				Glide.with(context).load(Uri.fromFile(imagePath)).into(img);
		}

		if (searchQuery == null || !highlightMatches)
			text.setText(item.getTitle());
		else {
			String txtLower = item.getTitle().toLowerCase();
			// The query first goes through LessonPickerDialog.commonSubsequence, and the loop
			// below uses up the result one character at a time.
			String queryLower = LessonPickerDialog.commonSubsequence(txtLower, searchQuery.toLowerCase());
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(item.getTitle());
			int color = Color.parseColor(highlightColor);
			// colour each title character that matches the next pending query character
			for (int i = 0; i < txtLower.length() && queryLower.length() > 0; i++) {
				// Example: for title "apple" with "ae" pending, index 0 is coloured for a, the p,
				// p and l are passed over, and index 4 is coloured for e. The indices come from
				// the lowercased title but the spans go on the original one.
				if (txtLower.charAt(i) == queryLower.charAt(0)) {
					builder.setSpan(new ForegroundColorSpan(color), i, i + 1, 0);
					queryLower = queryLower.substring(1);
				}
			}
			text.setText(builder);
		}

		if (this.clickListener != null)
			holder.rootView.setOnClickListener(new ImageItemClickListener(this, item, position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Inflated without attaching, because the RecyclerView adds the view itself.
		View view = inflater.inflate(layoutResId, viewGroup, false);
		// The holder is also stored as the view's tag and read back as the return value.
		view.setTag(new ImageViewHolder(view));
		return (ImageViewHolder) view.getTag();
	}

	@Override
	public long getItemId(int i) {
		// Ids are just positions, so an item's id changes when it moves.
		return i;
	}

	public static final class ImageViewHolder extends RecyclerView.ViewHolder {
		public View rootView;

		public ImageViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
		}
	}

	public interface ItemClickCallback<T> {
		void onItemClick();
	}
}
