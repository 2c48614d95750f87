/*
 * Imports the bundled sample lessons from the app's assets. A JSON metadata asset creates or
 * reuses lessons and words by name and records which zip entry name belongs to which lesson id or
 * word id. Matching zip entries are then copied into the files directory under fresh UUID names
 * and linked to those rows. Each finishing path marks the sample data installed, clears
 * activity.destroyed and refreshes the lessons, and a UI-thread step then decides whether to offer
 * the remote package dialog.
 */
package app.callbacks;

import android.widget.Toast;

import android.text.TextUtils;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import translator.util.AppUtils;

public final class LocalPackageLoader implements Runnable
{
  public final YourLessonsActivity activity;

  public LocalPackageLoader(YourLessonsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // The flag stays true for the whole import. Each of the four finishing branches below resets
    // it to false before refreshLessons.
    activity.destroyed = true;

    //1) load the metadata file first
    String localJsonUrl = activity.getString(R.string.presample_local_json_file);
    // An empty resource name means there is no metadata asset. The import still counts as
    // installed and the list is refreshed.
    if("".equals(localJsonUrl))
    {
      activity.settings.setSampleDataInstalled();
      activity.destroyed = false; //c'est fini!!!
      activity.refreshLessons();
    }
    else
    {
      String localJsonResString = AppUtils.readAssetText(activity, localJsonUrl);
      // When the asset text comes back null, the same finishing steps run without touching the
      // database.
      if(localJsonResString == null)
      {
        activity.settings.setSampleDataInstalled();
        activity.destroyed = false; //c'est fini!!!
        activity.refreshLessons();
      }
      else
      {
        // Both maps are keyed by the exact zip entry name. lessonIcon maps to a lesson id, and
        // "lessonName/icon" maps to a word id; for example, lesson "Food" with icon "apple.png"
        // gives the key "Food/apple.png".
        Map<String, Integer> lessonImageMap = new HashMap<>();
        Map<String, Long> wordImageMap = new HashMap<>();
        try
        {
          JSONArray jsonArray = new JSONArray(localJsonResString);
          for (int i = 0; i < jsonArray.length(); i++)
          {
            JSONObject lesson = jsonArray.getJSONObject(i);
            String lessonName = lesson.getString("lessonName");

            String lessonIcon = lesson.getString("lessonIcon");

            int lessonId = -1;

            // A lesson is looked up by name first, so running the import again reuses the existing
            // row instead of inserting a duplicate.
            Lesson lessonDb = activity.dbHelper.getLessonByName(lessonName);

            if(lessonDb == null)
            {
              Lesson newLesson = activity.dbHelper.insertLesson(lessonName);
              lessonImageMap.put(lessonIcon, newLesson.lessonId);

              lessonId = newLesson.lessonId;
            }
            else
            {
              lessonImageMap.put(lessonIcon, lessonDb.lessonId);
              lessonId = lessonDb.lessonId;
            }

            //get the words
            JSONArray wordsArray = lesson.getJSONArray("words");
            for (int j = 0; j < wordsArray.length(); j++)
            {
              JSONObject wordObj = wordsArray.getJSONObject(j);

              String term = wordObj.getString("term");
              String definition = wordObj.getString("definition");
              String fromLanguage = wordObj.getString("fromLanguage");
              String toLanguage = wordObj.getString("toLanguage");
              // The word image key is prefixed with the lesson name, so two lessons can each have
              // an image file with the same name without their keys colliding.
              String pathToWordImage = lessonName + "/" + wordObj.getString("icon");
              String pronunciation = wordObj.getString("pronunciation");

              // An id of 0 marks a word that is not in this lesson yet. A new word is saved with a
              // null image and its returned id is kept; an existing word keeps its id so its image
              // is linked again.
              Word wordDb = activity.dbHelper.getWordByText(lessonId, term);
              int wordId = wordDb.id;
              if(wordId == 0)
              {
                wordImageMap.put(pathToWordImage, activity.dbHelper.saveWord(lessonId, 0, term, definition, fromLanguage, toLanguage, System.currentTimeMillis(), pronunciation, null));
              }
              else
              {
                wordImageMap.put(pathToWordImage, (long)wordId);
              }
            }
          }
        }
        catch (JSONException e)
        {
          //keep whatever was parsed before the error
        }

        //2) unzip the media package
        String localZipUrl = activity.getString(R.string.presample_local_data_file);
        // With an empty zip resource name, the lessons and words parsed above stay in place but
        // get no images.
        if("".equals(localZipUrl))
        {
          activity.settings.setSampleDataInstalled();
          activity.destroyed = false; //c'est fini!!!
          activity.refreshLessons();
        }
        else
        {
          // try-with-resources closes the asset stream whichever way the loop ends. Entries whose
          // names are in neither map are skipped.
          try (ZipInputStream zipStream = new ZipInputStream(activity.getAssets().open(localZipUrl)))
          {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null)
            {
              if (entry.isDirectory())
              {
                continue;
              }
              // An icon entry is matched against the raw lessonIcon string, without the
              // lesson-name prefix that word images use.
              if (lessonImageMap.containsKey(entry.getName())) //if it is icon
              {
                int lessonId = -1;
                // lessonId keeps -1 only if the stored value is null; otherwise it is the id
                // recorded during parsing.
                if(lessonImageMap.get(entry.getName()) != null)
                {
                  lessonId = lessonImageMap.get(entry.getName());
                }
                // New random names are drawn until one is free in the files directory, so an
                // existing file is never overwritten.
                String lessonIconName = UUID.randomUUID().toString();
                File lessonIconFile = new File(activity.getFilesDir() + "/" + lessonIconName);
                while (lessonIconFile.exists())
                {
                  lessonIconName = UUID.randomUUID().toString();
                  lessonIconFile = new File(activity.getFilesDir() + "/" + lessonIconName);
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(lessonIconFile))
                {
                  // A 16 KiB buffer is used for copying. Reading a ZipInputStream returns -1 at
                  // the end of the current entry, not the end of the archive, so only this entry
                  // is copied.
                  byte[] buffer = new byte[16 * 1024];
                  int bytesRead = 0;
                  try
                  {
                    while ((bytesRead = zipStream.read(buffer)) != -1)
                    {
                      fileOutputStream.write(buffer, 0, bytesRead);
                    }
                  }
                  catch (IOException e)
                  {
                    // A failed copy shows the low-storage toast through runOnUiThread, because
                    // this code may run off the UI thread.
                    activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show());
                  }
                }
                // Only the generated file name is stored on the lesson; the files directory is
                // prefixed when it is read back, as the delete callbacks do.
                activity.dbHelper.updateLessonIcon(lessonId, lessonIconName);

                // closeEntry ends the current entry before getNextEntry moves to the next one.
                zipStream.closeEntry();
              }

              if (wordImageMap.containsKey(entry.getName())) //if it is image
              {
                // Saved word ids are kept as long values, and the cast below narrows the id to int
                // for updateWordImage.
                long wordId = wordImageMap.get(entry.getName());

                String imageFileName = UUID.randomUUID().toString();
                File imageFile = new File(activity.getFilesDir() + "/" + imageFileName);
                while (imageFile.exists())
                {
                  imageFileName = UUID.randomUUID().toString();
                  imageFile = new File(activity.getFilesDir() + "/" + imageFileName);
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile))
                {
                  byte[] buffer = new byte[16 * 1024];
                  int bytesRead = 0;
                  try
                  {
                    while ((bytesRead = zipStream.read(buffer)) != -1)
                    {
                      fileOutputStream.write(buffer, 0, bytesRead);
                    }
                  }
                  catch (IOException e)
                  {
                    activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show());
                  }
                }
                // Word images follow the same pattern as icons: a fresh name, a buffered copy,
                // then the file name is recorded on the word row.
                activity.dbHelper.updateWordImage((int)wordId, imageFileName);

                zipStream.closeEntry();
              }
            }
          }
          catch (IOException e)
          {
            //the media package could not be read
          }

          // This runs after the zip loop even if reading the archive threw, so a damaged media
          // package still counts as installed.
          activity.settings.setSampleDataInstalled();
          activity.destroyed = false; //c'est fini!!!
          activity.refreshLessons();
        }
      }
    }

    // Dialog decisions touch views, so they are posted to the UI thread after the import and
    // refresh.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // If the lesson list is null or already has lessons, the remote package dialog is turned
        // off for good. Only an empty list can lead to showing it.
        if(activity.lessons == null || activity.lessons.size() > 0)
        {
          activity.settings.disableInstallPackageDialog();
        }
        else
        {
          // The preference defaults to true. The dialog appears once only when it is still enabled
          // and a remote package URL is set, and it is disabled right after being shown.
          boolean shouldShowDialog = activity.settings.preferences.getBoolean("SHOW_INSTALL_PACKAGE_DIALOG", true);
          String remoteUrl = activity.getString(R.string.remote_package_url);
          if(shouldShowDialog && !TextUtils.isEmpty(remoteUrl))
          {
            activity.showInstallDialog();
            activity.settings.disableInstallPackageDialog();
          }
        }
      }
    });
  }
}
