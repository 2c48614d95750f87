/*
 * Dialog button handler that deletes a lesson along with its media. It reads the lesson's words,
 * deletes the lesson through the database helper, and removes the lesson icon and word images from
 * the files directory. Finally it drops the lesson from the activity's list and refreshes the
 * adapter.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import android.text.TextUtils;

import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.File;
import java.util.ArrayList;

public final class LessonDeleteClickListener implements DialogInterface.OnClickListener
{
  public final YourLessonsAdapter adapter;
  public final Lesson lesson;

  public LessonDeleteClickListener(YourLessonsAdapter adapter, Lesson lesson)
  {
    this.adapter = adapter;
    this.lesson = lesson;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i)
  {
    // The word list is read before deleteLesson runs, so the image names are gathered from the
    // state as it was before deletion.
    ArrayList<Word> words = adapter.activity.dbHelper.listWordsInLesson(lesson.lessonId);

    adapter.activity.dbHelper.deleteLesson(lesson.lessonId);

    //collect the image files to delete
    ArrayList<String> imgFiles = new ArrayList<>();
    // The icon and image names are collected first; any empty or null name is skipped so it never
    // becomes a bare directory path.
    if (!TextUtils.isEmpty(lesson.iconUri))
    {
      imgFiles.add(lesson.iconUri);
    }
    for (Word word : words)
    {
      if (!TextUtils.isEmpty(word.imageUri))
      {
        imgFiles.add(word.imageUri);
      }
    }

    // Each name resolves to a file under getFilesDir(). A file that is missing is passed over, and
    // a delete that fails is logged without stopping the loop.
    for (String imgFile : imgFiles)
    {
      //delete associated media
      File file = new File(adapter.activity.getFilesDir() + "/" + imgFile);
      if (file.exists())
      {
        boolean deleted = file.delete();
        if (!deleted)
        {
          Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
        }
      }
    }

    // The list is updated after the database and files, and notifyDataSetChanged redraws the whole
    // list.
    adapter.activity.lessons.remove(lesson);
    adapter.activity.lessonAdapter.notifyDataSetChanged();
  }
}
