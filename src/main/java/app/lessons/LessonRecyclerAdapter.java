/*
 * Shows the user's lessons in a RecyclerView, each with a title, a word count from the database
 * and an icon, and shows a loading row for null entries. Tapping a row or its icon opens the
 * lesson detail screen. The more button offers edit, which opens the update screen, and delete,
 * which after confirmation removes the lesson from the database, deletes the stored images of the
 * lesson and its words, and drops it from the list. A long press starts multi-select: each Lesson
 * holds its own selected flag, selectionMode follows whether any lesson is selected, and mode
 * changes go to the listener's activity.
 */
package app.lessons;
import com.ixlatra.malayalambengalitranslator.DismissDialogListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.text.TextUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.db.TranslatorDatabase;
import com.bumptech.glide.Glide;
import app.selection.SelectionListener;

import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;
import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.File;
import java.util.ArrayList;

import translator.util.AppUtils;

public final class LessonRecyclerAdapter extends RecyclerView.Adapter {

	public SelectionListener selectionListener;
	/**
	 * True while at least one lesson is selected, recomputed after every toggle; in this mode a
	 * row tap toggles selection instead of opening the lesson.
	 */
	public boolean selectionMode = false;
	/**
	 * Set by a long press so that the click from the same touch is swallowed once, because the
	 * long click handler returns false and does not consume the event.
	 */
	public boolean suppressClick = false;
	public Context context;
	public ArrayList<Lesson> lessons;
	public PopupMenu contextMenu;
	/**
	 * Database helper used to count a lesson's words, list them and delete the lesson.
	 */
	public TranslatorDatabase wordCounter;
	/**
	 * Holds the most recent delete confirmation dialog.
	 */
	public AlertDialog dialog;

	public LessonRecyclerAdapter(Context context, ArrayList<Lesson> lessons) {
		this.context = context;
		this.lessons = lessons;
		wordCounter = new TranslatorDatabase(context);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return lessons == null ? 0 : lessons.size();
	}

	@Override
	public int getItemViewType(int position) {
		// a null entry is shown as the loading row (type 1), any other as a lesson item (type 0)
		return lessons.get(position) == null ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof LessonItemViewHolder) {
			final LessonItemViewHolder holder = (LessonItemViewHolder) viewHolder;
			final Lesson lesson = lessons.get(position);

			// The count is read from the database on every bind rather than stored on the lesson.
			int wordCount = wordCounter.countWordsInLesson(lesson.lessonId);

			holder.descriptionText.setText(String
					.format(context.getString(R.string.learning_title_definition), wordCount));
			holder.titleText.setText(lesson.title);

			holder.moreButton.setVisibility(View.VISIBLE);
			// The icon opens the lesson only outside selection mode, and unlike the row it does
			// not check suppressClick.
			holder.iconImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!selectionMode) {
						view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_200));
						Intent intent = new Intent(context, LessonDetailActivity.class);
						intent.putExtra("LESSON_ID", lesson.lessonId);
						// NEW_TASK allows starting from any Context; CLEAR_TOP reuses an existing
						// detail screen by closing the activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.startFadeIn(context, holder.moreButton);
					// A new popup is built on each tap and kept in contextMenu.
					contextMenu = new PopupMenu(context, view);
					MenuInflater inflater = contextMenu.getMenuInflater();
					inflater.inflate(R.menu.menu_context_lesson, contextMenu.getMenu());
					contextMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.action_edit:
									Intent lessonUpdate = new Intent(context, UpdateLessonActivity.class);
									lessonUpdate.putExtra("LESSON_ID", lesson.lessonId);
									lessonUpdate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									lessonUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(lessonUpdate);
									return true;
								case R.id.action_delete:
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

									String title = String.format(context.getString(R.string.remove_lesson), lesson.title);
									alertDialogBuilder.setMessage(title);
									alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok_button),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The lesson's words are listed before deleteLesson
													// runs, so their image names are gathered from the
													// database first.
													ArrayList<Word> wordsInLesson = wordCounter
															.listWordsInLesson(lesson.lessonId);
													wordCounter.deleteLesson(lesson.lessonId);
													// Collects the lesson icon and each non-empty word
													// image name; for example, icon "a.png" and two
													// words, one with "b.png" and one with no image,
													// gives two files.
													ArrayList<String> filesToRemove = new ArrayList<>();
													if (!TextUtils.isEmpty(lesson.iconUri))
														filesToRemove.add(lesson.iconUri);

													for (Word word : wordsInLesson) {
														if (!TextUtils.isEmpty(word.imageUri))
															filesToRemove.add(word.imageUri);
													}
													for (String file : filesToRemove) {
														File fileToDelete = new File(context.getFilesDir() + "/" + file);
														// A missing file is skipped and a failed delete is
														// only logged; the lesson is removed from the list
														// either way.
														if (fileToDelete.exists())
															if (!fileToDelete.delete())
																Log.d("TTMA_LOG", "Can't delete file " + fileToDelete.getAbsolutePath());
													}
													// Removed from the shared list by object, then every
													// row is rebound because the positions shift.
													lessons.remove(lesson);
													notifyDataSetChanged();
												}
											});
									alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel_button), new DismissDialogListener());
									dialog = alertDialogBuilder.show();
									return true;
							}
							return false;
						}
					});
					contextMenu.show();
				}
			});

			// A found file is shown with FIT_CENTER; the placeholder uses CENTER, whether the file
			// is missing or there is no image name.
			if (!TextUtils.isEmpty(lesson.iconUri)) {
				holder.iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				File imagePath = new File(context.getFilesDir() + "/" + lesson.iconUri);
				if (imagePath.exists()) {
					Glide.with(context).load(Uri.fromFile(imagePath)).into(holder.iconImage);
				} else {
					holder.iconImage.setScaleType(ImageView.ScaleType.CENTER);
					holder.iconImage.setImageResource(R.drawable.icn_imageunavailable);
				}
			} else {
				holder.iconImage.setScaleType(ImageView.ScaleType.CENTER);
				holder.iconImage.setImageResource(R.drawable.icn_imageunavailable);
			}

			// Each bind clears any suppression left over from an earlier long press.
			suppressClick = false;
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (lesson.selected) {
						holder.selectedIcon.setVisibility(View.GONE);
						holder.selectionBackground.setBackgroundResource(R.drawable.lesson_background);
						lesson.selected = false;
					} else {
						holder.selectedIcon.setVisibility(View.VISIBLE);
						holder.selectionBackground.setBackgroundResource(R.drawable.lesson_selected_background);
						lesson.selected = true;
					}

					// Selection mode is worked out from the whole list, so removing the last
					// selection ends it; the listener, which must be a YourLessonsActivity, is
					// told only when the mode flips.
					boolean selectionModeCheck = getSelectedLessons().size() != 0;
					if (selectionModeCheck != selectionMode) {
						selectionMode = selectionModeCheck;
						if (selectionListener != null) {
							((YourLessonsActivity) selectionListener).setSelectionMode(selectionModeCheck);
						}
					}
					suppressClick = true;
					// Returning false lets the click listener run as well, and suppressClick makes
					// it skip that one call.
					return false;
				}
			});
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A suppressed click only resets the flag.
					if (!suppressClick) {
						if (!selectionMode) {
							view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_200));
							Intent intent = new Intent(context, LessonDetailActivity.class);
							intent.putExtra("LESSON_ID", lesson.lessonId);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							// In selection mode a tap toggles the flag and the row visuals the
							// same way a long press does.
							if (lesson.selected && selectionMode) {
								holder.selectedIcon.setVisibility(View.GONE);
								holder.selectionBackground.setBackgroundResource(R.drawable.lesson_background);
								lesson.selected = false;
							} else {
								holder.selectedIcon.setVisibility(View.VISIBLE);
								holder.selectionBackground.setBackgroundResource(R.drawable.lesson_selected_background);
								lesson.selected = true;
							}

							boolean selectionModeCheck = getSelectedLessons().size() != 0;
							if (selectionModeCheck != selectionMode) {
								selectionMode = selectionModeCheck;
								if (selectionListener != null) {
									((YourLessonsActivity) selectionListener).setSelectionMode(selectionModeCheck);
								}
							}
						}
					} else
						suppressClick = false;
				}
			});

			// A recycled holder may still show another lesson's selection, so the visuals are
			// reset from lesson.selected on every bind.
			if (lesson.selected) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.selectionBackground.setBackgroundResource(R.drawable.lesson_selected_background);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
				holder.selectionBackground.setBackgroundResource(R.drawable.lesson_background);
			}

		} else if (viewHolder instanceof LoadingViewHolder) {
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 gets a lesson row; any other type, which is 1 for null entries, gets the
		// loading row.
		if (viewType == 0) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View rootView = inflater.inflate(R.layout.recycle_lesson_item, parent, false);
			return new LessonItemViewHolder(rootView);
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View rootView = inflater.inflate(R.layout.item_loading, parent, false);
			return new LoadingViewHolder(rootView);
		}
	}

	/**
	 * Returns a new list of the selected lessons in list order, skipping null loading entries, and
	 * walks the whole list on each call.
	 */
	public ArrayList<Lesson> getSelectedLessons() {
		ArrayList<Lesson> selectedLessons = new ArrayList<Lesson>();
		for (Lesson l : lessons)
			if (l != null && l.selected)
				selectedLessons.add(l);
		return selectedLessons;
	}

	public static final class LessonItemViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText, descriptionText;
		public ImageView iconImage, moreButton, selectedIcon;
		/**
		 * itemView here holds the same root view that is passed to the superclass.
		 */
		public View selectionBackground, itemView;

		public LessonItemViewHolder(View rootView) {
			super(rootView);
			this.itemView = rootView;
			ConstraintLayout rootLayout = (ConstraintLayout) rootView.findViewById(R.id.lesson_item);
			this.titleText = (TextView) rootView.findViewById(R.id.lesson_title);
			this.descriptionText = (TextView) rootView.findViewById(R.id.lesson_description);
			this.moreButton = (ImageView) rootView.findViewById(R.id.iv_more_actions);
			this.iconImage = (ImageView) rootView.findViewById(R.id.iv_lesson_icon);
			this.selectedIcon = (ImageView) rootView.findViewById(R.id.img_lesson_selected);
			this.selectionBackground = (View) rootView.findViewById(R.id.view_background);
		}
	}

	/**
	 * The loading row needs no binding, so its progress bar is only looked up.
	 */
	public final class LoadingViewHolder extends RecyclerView.ViewHolder {

		public LoadingViewHolder(View rootView) {
			super(rootView);
			ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		}
	}

}
