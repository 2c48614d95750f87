/*
 * Supplies rows for a ListView-style list of Lesson objects, each showing the lesson title and a
 * circular icon. getView reuses a recycled row through the LessonViewHolder kept in its tag, so
 * the child views are looked up only when a row is first inflated. The icon is a file from the
 * app's files directory, a fixed drawable for the two special ids, or a placeholder.
 */
package app.lessons;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import android.text.TextUtils;

import com.bumptech.glide.Glide;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public final class LessonListAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Held by reference; getCount and getView read it directly, so its size must match what the
	 * list view was last told.
	 */
	public List<Lesson> lessons;
	public LayoutInflater inflater;

	public LessonListAdapter(Context context, List<Lesson> lessons) {
		this.context = context;
		this.lessons = lessons;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public Object getItem(int i) {
		return lessons.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LessonViewHolder holder;
		// A null view means there is no row to recycle, so a new row is inflated and its holder is
		// cached in the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.lesson_item_layout, null);
			holder = new LessonViewHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row already carries its holder, which saves the findViewById calls.
			holder = (LessonViewHolder) view.getTag();
		}

		Lesson lesson = lessons.get(i);
		holder.nameText.setText(lesson.title);

		// Icon choice, in order: the lesson's own stored image, then a placeholder if that file is
		// gone. Ids -1 and -2 are special rows that get a fixed drawable. Anything else gets the
		// placeholder. A pending load for the row's earlier lesson is cleared first.
		Glide.with(context).clear(holder.iconImage);
		if (!TextUtils.isEmpty(lesson.iconUri)) {
			File imagePath = new File(context.getFilesDir() + "/" + lesson.iconUri);
			if (imagePath.exists()) {
				Glide.with(context).clear(holder.iconImage);
				Glide.with(context).load(Uri.fromFile(imagePath)).into(holder.iconImage);
			} else
				holder.iconImage.setImageResource(R.drawable.icn_imageunavailable);
		} else if (lesson.lessonId == -1) {
			Glide.with(context).clear(holder.iconImage);
			Glide.with(context).load(R.drawable.history).into(holder.iconImage);
		} else if (lesson.lessonId == -2) {
			Glide.with(context).clear(holder.iconImage);
			Glide.with(context).load(R.drawable.favorite).into(holder.iconImage);
		} else
			holder.iconImage.setImageResource(R.drawable.icn_imageunavailable);

		return view;
	}

	public static final class LessonViewHolder {
		public TextView nameText;
		public CircleImageView iconImage;

		public LessonViewHolder(View view) {
			this.nameText = (TextView) view.findViewById(R.id.txt_lesson_name);
			this.iconImage = (CircleImageView) view.findViewById(R.id.img_lesson_icon);
		}
	}
}
