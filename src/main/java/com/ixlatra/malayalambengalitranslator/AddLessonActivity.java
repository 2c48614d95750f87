/*
 * Builds a lesson of term/definition pairs and saves it through TranslatorDatabase. Each row is a
 * DefinitionItemView backed by a Word in wordDataList. Rows call back into the activity for speech
 * input, OCR from camera or gallery, image choice and removal. The activity records which row
 * asked, in wordItemView, sourceItemView or imageItemView, and onActivityResult routes each result
 * by its request code. Two spinners hold the language pair, are kept on opposite positions, and
 * push the pair into every row's Word. A picked lesson icon is loaded with Glide, written as a
 * JPEG under a fresh UUID name in the files dir, and that name is stored with the lesson on save.
 */
package com.ixlatra.malayalambengalitranslator;
import com.google.android.gms.common.GoogleApiAvailability;
import androidx.activity.result.contract.ActivityResultContracts;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.callbacks.AddLessonDialogListener;
import app.callbacks.ImagePickerDialogListener;
import app.callbacks.PlayServicesUpdateListener;
import app.callbacks.TessDataDownloader;
import app.db.TranslatorDatabase;
import view.listener.DefinitionItemRemovalCallback;
import view.listener.DefinitionItemSubmitCallback;
import view.listener.DefinitionRemoveListener;
import view.listener.DefinitionSpeechListener;
import view.listener.WordSpeechListener;
import ocr.OcrDataManager;
import translator.util.AppUtils;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class AddLessonActivity extends TTMABaseActivity implements DefinitionItemRemovalCallback,
		DefinitionRemoveListener, WordSpeechListener, DefinitionSpeechListener, DefinitionItemSubmitCallback {
	/**
	 * Spinner position used for the first language; the second language is always position 1.
	 */
	public static final int defaultZeroValue = 0;

	/**
	 * view variables
	 */
	public DefinitionItemView wordItemView;
	/**
	 * Row that asked for OCR. Its Word's fromLanguage is passed to CaptureTextActivity, and the
	 * recognised text is written back into this row according to cameraInputType.
	 */
	public DefinitionItemView sourceItemView;
	/**
	 * Row that asked for an image through onSubmit; a request-11 result sets its image URL.
	 */
	public DefinitionItemView imageItemView;
	/**
	 * Both spinners share one two-entry list of language-pair names. Position 0 and position 1 map
	 * to the first and second language ids in the listeners set up in onCreate.
	 */
	public Spinner termLanguageSpinner;
	public Spinner definitionLanguageSpinner;
	public ScrollView scrollView;
	public LinearLayout definitionsLayout;
	public TextInputEditText lessonNameEdit;
	/**
	 * Views in the same order as wordDataList. onStart reads both lists with one index, so every
	 * add and remove must change both lists together, as onRemove and the add button do.
	 */
	public ArrayList<DefinitionItemView> definitionViews;
	public ImageView lessonIconView;

	/**
	 * Read from the BUSINESS_DIRECTION extra, defaulting to 0. After a save, 0 opens
	 * YourLessonsActivity; any other value opens FlashCardActivity for the new lesson.
	 */
	public int businessDirection;
	/**
	 * Set by onOcrRequested. 1 sends the captured text to the row's word, 2 sends it to the
	 * definition, and any other value drops it.
	 */
	public int cameraInputType;
	public DownloadManager downloadManager;
	/**
	 * One DownloadManager id per comma-separated URI of the chosen tessdata entry. downloadIndex
	 * selects the current one, and the cancel listener uses it to remove that download.
	 */
	public long[] downloadIds;
	public int downloadIndex = 0;
	public int downloadCount = 0;
	/**
	 * Parallel to tessdataLanguageCodes: the index found for a language code in that array is used
	 * to pick its comma-separated URI list here.
	 */
	public String[] tessdataUris;
	public String[] tessdataFileList;
	public String[] tessdataLanguageCodes;
	/**
	 * Filled in onCreate by splitting each "name,code" resource entry, so googleLanguageCodes[i]
	 * and googleLanguageNames[i] describe the same language.
	 */
	public String[] googleLanguageCodes;
	public String[] googleLanguageNames;
	/**
	 * Current language pair. It is seeded from preferences, falls back to the resource ids when
	 * unset, and is rewritten by either spinner.
	 */
	public String fromLanguage;
	public String toLanguage;
	/**
	 * Where the camera writes the capture. It is saved in instance state so a request-1888 result
	 * can still be forwarded after the activity is recreated.
	 */
	public Uri cameraImageUri;
	public String currentLessonName;
	public String defaultLessonName;
	public OcrDataManager ocrManager;
	public TranslatorDatabase lessonStore;
	public ProgressDialog downloadProgressDialog;
	public ImageSearchTask imageSearchTask;
	public OcrPrepareTask ocrPrepareTask;
	public ArrayList<Word> wordDataList;
	/**
	 * Slot 0 holds the speech target's Word, slot 1 the image target's and slot 2 the OCR
	 * source's. onCreate uses them with isSameWord to point the three view fields back at the
	 * rebuilt rows.
	 */
	public Word[] currentWords = new Word[3];
	/**
	 * Source of the lesson icon. It is kept in state so onStart can reload the icon after
	 * recreation.
	 */
	public String lessonIconUrl;
	/**
	 * Bare file name, not a path, of the icon JPEG in getFilesDir(). When empty, the lesson is
	 * inserted without an icon.
	 */
	public String lessonIconFile;
	public SharedPreferences preferences;
	public final Handler mainHandler = new Handler();

	public AddLessonActivity() {
		// The Activity Result API requires registration before the activity reaches STARTED, and
		// the constructor runs before that.
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler());
	}

	/**
	 * Asks Play Services for its status and turns each listed status code into its matching string
	 * resource. Any other code leaves the message empty. The OK button hands the same code to
	 * PlayServicesUpdateListener; Cancel goes to AddLessonDialogListener.
	 */
	public static void showPlayServicesErrorDialog(AddLessonActivity myActivity) {
		int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(myActivity.getApplicationContext());
		String message = "";
		switch (statusCode) {
			case 1:
				message = myActivity.getResources().getString(R.string.google_service_missing);
				break;
			case 2:
				message = myActivity.getResources().getString(R.string.google_service_version_update_required);
				break;
			case 3:
				message = myActivity.getResources().getString(R.string.google_service_disabled);
				break;
			case 9:
				message = myActivity.getResources().getString(R.string.google_service_invalid);
				break;
			case 18:
				message = myActivity.getResources().getString(R.string.google_service_updating);
				break;
			default:
				break;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivity);
		alertDialog.setTitle("Google Play Service is out of date!")
				.setIcon(R.drawable.app_icon);
		alertDialog.setPositiveButton(
				myActivity.getResources().getString(R.string.showgps_dialog_button_ok),
				new PlayServicesUpdateListener(myActivity, statusCode));
		alertDialog.setNegativeButton(
				myActivity.getResources().getString(R.string.showgps_dialog_button_cancel),
				new AddLessonDialogListener());

		// Inflated with a null parent because the dialog supplies the container through setView.
		View dialogView = LayoutInflater.from(myActivity.getApplicationContext())
				.inflate(R.layout.gps_dialog_message, null);
		TextView messageView = dialogView.findViewById(R.id.txt_gps_message);
		messageView.setText(message);
		alertDialog.setView(dialogView);
		alertDialog.create().show();
	}

	/**
	 * Both branches end with request code 1888 and leave the output location in cameraImageUri,
	 * which onActivityResult forwards to CaptureTextActivity. On M and later the capture goes to a
	 * new temp file in cacheDir/images/ exposed through FileProvider. Earlier releases use one
	 * fixed temp_.jpg in the external cache passed as a file Uri.
	 */
	public final void launchCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			File file = null;
			try {
				File fileImagePath = new File(getCacheDir(), "images/");
				if (!fileImagePath.exists()) {
					fileImagePath.mkdir();
				}
				// createTempFile adds a random part to the name, such as temp_<digits>.jpg, so
				// each capture gets its own file.
				file = File.createTempFile("temp_", ".jpg", fileImagePath);
			} catch (IOException e) {
				/* ignore */
			}

			// If the directory or temp file could not be created, no camera is launched and no
			// message is shown.
			if (file != null) {
				try {
					// getUriForFile throws IllegalArgumentException when the file lies outside the
					// paths configured for this authority.
					cameraImageUri = FileProvider.getUriForFile(this,
							"com.ixlatra.malayalambengalitranslator.fileprovider", file);
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
					startActivityForResult(cameraIntent, 1888);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AddLessonActivity.this,
							getString(R.string.device_not_support_activity),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			try {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File outputImage = new File(getExternalCacheDir(), "temp_.jpg");
				// A directory of the same name blocks the capture, and the method returns
				// silently.
				if (outputImage.exists() && outputImage.isDirectory())
					return;
				if (!outputImage.exists()) {
					try {
						if (!outputImage.createNewFile())
							return;
					} catch (IOException e) {
						/* ignore */
					}
				}

				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "Cache OCR snapshot");
				values.put(MediaStore.Images.Media.DESCRIPTION,
						"Language translator OCR recognizer");
				cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				cameraImageUri = Uri.fromFile(outputImage);
				// The camera writes into outputImage through its file Uri; that Uri is what
				// cameraImageUri holds when request 1888 returns.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				startActivityForResult(cameraIntent, 1888);
			} catch (ActivityNotFoundException e) {
				/* ignore */
			}
		}
	}

	/**
	 * Finds the tessdata index for the language by trying the bare id first and then
	 * id-countryCode. For example, with languageId "ab" and country code "CD", it tries "ab" and
	 * then "ab-CD". The country code is the second one only when languageId is the second language
	 * id. If OCR is usable, it shows the camera/gallery chooser. Otherwise it offers a data
	 * download when an index was found, or shows a toast.
	 */
	private void prepareOcrAction(String languageId, int inputType) {
		int countryLanguageIndex = -1;
		String countryCode = getString(R.string.first_country_code);
		if (languageId.equals(getString(R.string.second_language_id))) {
			countryCode = getString(R.string.second_country_code);
		}
		if (Arrays.asList(tessdataLanguageCodes).indexOf(languageId) != -1) {
			countryLanguageIndex = Arrays.asList(tessdataLanguageCodes).indexOf(languageId);
		} else if (Arrays.asList(tessdataLanguageCodes).indexOf(languageId + "-" + countryCode) != -1) {
			countryLanguageIndex = Arrays.asList(tessdataLanguageCodes).indexOf(languageId + "-" + countryCode);
		}
		final int countryIndexFinal = countryLanguageIndex;
		final String countryCodeFinal = countryCode;

		// This branch is taken when on-device OCR supports the language or its Tesseract data is
		// already on disk.
		if (AppUtils.isOcrLanguageSupported(AddLessonActivity.this, languageId)
				|| ocrManager.hasLanguageData(languageId)) {
			// Go OCR Prepare
			if (ocrManager.hasLanguageData(languageId)) {
				// Tesseract is initialised on the thread pool while the chooser is shown. onStop
				// cancels the task.
				ocrPrepareTask = new OcrPrepareTask();
				ocrPrepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageId);
			}
			CharSequence[] items = {getResources().getString(R.string.from_camera),
					getResources().getString(R.string.from_gallery)};

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddLessonActivity.this);
			alertDialog.setTitle(getResources().getString(R.string.app_name))
					.setIcon(R.drawable.app_icon);
			// The listener receives the same item labels so it can tell camera from gallery.
			alertDialog.setItems(items, new ImagePickerDialogListener(AddLessonActivity.this, items));
			alertDialog.create().show();
		} else {
			// Check if Language OCR is supported
			if (countryLanguageIndex != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddLessonActivity.this);
				builder.setTitle(getString(R.string.confirm));
				builder.setMessage(getString(R.string.wanna_download_ocr_data));
				builder.setPositiveButton(getString(R.string.yes_button),
						new DownloadTask() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

								final int languageIndex;
								// Same bare-then-suffixed lookup, this time in
								// googleLanguageCodes, to get the display name used in the
								// download and dialog titles.
								if (Arrays.asList(googleLanguageCodes).indexOf(languageId) != -1) {
									languageIndex = Arrays.asList(googleLanguageCodes).indexOf(languageId);
								} else {
									languageIndex = Arrays.asList(googleLanguageCodes).indexOf(languageId + "-" + countryCodeFinal);
								}

								// A tessdata entry can list several files separated by commas.
								// downloadCount and the id array are sized to that list, and only
								// the first URI is enqueued here.
								final String[] uris = tessdataUris[countryIndexFinal].split(",");
								downloadIds = new long[downloadCount = uris.length];
								downloadIndex = 0;
								Uri uri = Uri.parse(uris[downloadIndex]);

								DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);
								downloadRequest.setTitle(String.format(getString(R.string.ocr_data_for),
										googleLanguageNames[languageIndex]));
								downloadIds[downloadIndex] = downloadManager.enqueue(downloadRequest);

								downloadProgressDialog = new ProgressDialog(AddLessonActivity.this);
								downloadProgressDialog.setMax(100);
								downloadProgressDialog.setMessage(getString(R.string.downloading));
								// The title ends with the 1-based file position, for example "1/3"
								// when the entry lists three URIs.
								downloadProgressDialog.setTitle(
										getString(R.string.download_progress) + " "
												+ googleLanguageNames[languageIndex] + " "
												+ (downloadIndex + 1) + "/" + downloadCount);
								downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								downloadProgressDialog.setCancelable(true);
								downloadProgressDialog.setIndeterminate(false);
								// Cancelling the progress dialog removes the download at the
								// current index from DownloadManager.
								downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public final void onCancel(DialogInterface dialog) {
										downloadManager.remove(downloadIds[downloadIndex]);
									}
								});
								downloadProgressDialog.show();

								// The downloader receives this listener, the language id and the
								// tessdata index, and runs on its own thread instead of the main
								// thread.
								final Runnable r = new TessDataDownloader(this,
										languageId,
										countryIndexFinal);
								new Thread(r).start();
							}
						});
				builder.setNegativeButton(getString(R.string.no_button), new DismissDialogListener());
				builder.create().show();

			} else { // Language OCR is not supported
				Toast.makeText(AddLessonActivity.this, getString(R.string.ocr_not_supported),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Both fields are stored before OCR starts because the image and text come back later through
	 * onActivityResult, which reads them.
	 */
	@Override
	public final void onOcrRequested(DefinitionItemView view, int inputType) {
		this.cameraInputType = inputType;
		this.sourceItemView = view;
		String languageId = view.getSelectedItem().fromLanguage;
		prepareOcrAction(languageId, inputType);
	}

	@Override
	public final void onTermSpeechRequested(DefinitionItemView wordItemView) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Remembered so onActivityResult knows which row to fill.
		this.wordItemView = wordItemView;

		Word word = wordItemView.getSelectedItem();
		if (word.fromLanguage.equals(getResources().getString(R.string.first_language_id))) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					word.fromLanguage + "_" + getResources().getString(R.string.first_country_code));
		} else {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					word.fromLanguage + "_" + getResources().getString(R.string.second_country_code));
		}

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
		try {
			startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException a) {
			// With no recogniser installed, the user gets a toast and then a store listing for
			// voice search; a failure to open that listing is ignored.
			Toast t =
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.device_not_support_tts),
							Toast.LENGTH_SHORT);
			t.show();
			try {
				Intent googleIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://market.android.com/details?id=com.google.android"
								+ ".voicesearch"));
				startActivity(googleIntent);
			} catch (Exception e) {
				/* ignore */
			}
		}
	}

	@Override
	public final void onRemove(DefinitionItemView wordItemView) {
		definitionsLayout.removeView(wordItemView);
		definitionViews.remove(wordItemView);
		wordDataList.remove(wordItemView.getSelectedItem());
	}

	@Override
	public final void onDefinitionSpeechRequested(DefinitionItemView wordItemView) {
		/* speech action for definition */
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		this.wordItemView = wordItemView;

		Word word = wordItemView.getSelectedItem();
		if (word.toLanguage.equals(getResources().getString(R.string.first_language_id))) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					word.toLanguage + "_" + getResources().getString(R.string.first_country_code));
		} else {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					word.toLanguage + "_" + getResources().getString(R.string.second_country_code));
		}

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
		try {
			startActivityForResult(intent, 101);
		} catch (ActivityNotFoundException a) {
			Toast t =
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.device_not_support_tts),
							Toast.LENGTH_SHORT);
			t.show();
			try {
				Intent googleIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://market.android.com/details?id=com.google.android"
								+ ".voicesearch"));
				startActivity(googleIntent);
			} catch (Exception e) {
				/* ignore */
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1888:
				if (resultCode == Activity.RESULT_OK) {
					Intent i = new Intent(AddLessonActivity.this, CaptureTextActivity.class);
					// The camera returns no data; the image is already at cameraImageUri.
					i.putExtra("IMAGE_URI", cameraImageUri);
					i.putExtra("FROM_LANGUAGE", sourceItemView.getSelectedItem().fromLanguage);
					startActivityForResult(i, 10);
				}
				break;
			case 1889:
				if (resultCode == Activity.RESULT_OK) {
					// The gallery picker returns the chosen content Uri as the intent's data.
					Uri selectedImage = data.getData();

					Intent i = new Intent(AddLessonActivity.this, CaptureTextActivity.class);
					i.putExtra("IMAGE_URI", selectedImage);
					i.putExtra("FROM_LANGUAGE", sourceItemView.getSelectedItem().fromLanguage);
					startActivityForResult(i, 10);
				}
				break;
			case 100: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					ArrayList<String> result = data.getStringArrayListExtra(
							RecognizerIntent.EXTRA_RESULTS);
					// Only the first entry is used; recogniser results are ordered with the most
					// likely phrase first.
					wordItemView.setWord(result.get(0));
				}
				break;
			}
			case 101: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					ArrayList<String> result = data.getStringArrayListExtra(
							RecognizerIntent.EXTRA_RESULTS);
					wordItemView.setDefinition(result.get(0));
				}
				break;
			}
			case 10:
				if (resultCode == Activity.RESULT_OK && data != null) {
					switch (cameraInputType) {
						case 1:
							sourceItemView.setWord(data.getStringExtra("SELECTED_TEXT"));
							break;
						case 2:
							sourceItemView.setDefinition(data.getStringExtra("SELECTED_TEXT"));
							break;
						default:
							break;
					}
				}
				break;
			case 11:
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Nothing is applied when no row is waiting for an image or no URL came back.
					if (imageItemView != null && data.getStringExtra("IMAGE_URL") != null) {
						imageItemView.setImageUrl(data.getStringExtra("IMAGE_URL"));
					}
				}
				break;
			case 12:
				if (resultCode == Activity.RESULT_OK && data != null) {
					if (data.getStringExtra("IMAGE_URL") != null) {
						// Stored before loading so onStart can reload the icon if the activity is
						// recreated.
						lessonIconUrl = data.getStringExtra("IMAGE_URL");

						RequestOptions options = new RequestOptions()
								.centerCrop().dontAnimate()
								.dontTransform();

						RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
						builder = builder.load(Uri.parse(lessonIconUrl));

						// When the bitmap arrives, a mutable copy is written as JPEG at quality
						// 100 to a UUID-named file in the files dir. Only the bare name goes into
						// lessonIconFile. If the write fails, a low-storage toast is shown and
						// lessonIconFile keeps its previous value. The preview is updated either
						// way.
						builder.apply(options).into(new CustomTarget<Bitmap>() {
							@Override
							public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								Bitmap bitmap = (Bitmap) resource;
								Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);

								String fileName = UUID.randomUUID().toString();
								File file = new File(AddLessonActivity.this.getFilesDir() + "/" + fileName);
								// UUIDs are regenerated until a name not yet present in the files
								// dir turns up, so an existing file is never reused.
								while (file.exists()) {
									fileName = UUID.randomUUID().toString();
									file = new File(AddLessonActivity.this.getFilesDir() + "/" + fileName);
								}

								try {
									FileOutputStream fos = new FileOutputStream(file);
									mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									lessonIconFile = fileName;
								} catch (IOException e) {
									Toast.makeText(AddLessonActivity.this, getString(R.string.low_storage_error),
											Toast.LENGTH_SHORT).show();
								}
								lessonIconView.setImageBitmap(bitmap);
							}

							// The bitmap is not held by this target, so there is nothing to
							// release when the load is cleared.
							@Override
							public final void onLoadCleared(Drawable placeholder) {
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lesson);

		SharedPreferences pref = getSharedPreferences(
				"preference_translator_key", 0);
		Context applicationContext = getApplicationContext();

		// The low-storage toast appears only when the text recogniser is not operational and the
		// sticky ACTION_DEVICE_STORAGE_LOW broadcast is present. Registering a null receiver just
		// returns that sticky intent.
		TextRecognizer recognizer = new TextRecognizer.Builder(applicationContext).build();

		boolean registered = true;
		if (!recognizer.isOperational()) {
			registered = false;
		}

		if (!registered) {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
			Intent ostatus = registerReceiver(null, ifilter);
			if (ostatus != null) {
				Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
			}
		}

		// ocrManager must exist before its dataPath is used. mkdirs also creates any missing
		// parent folders.
		ocrManager = new OcrDataManager(this);
		preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
		lessonStore = new TranslatorDatabase(this);
		File storageDir = new File(ocrManager.dataPath);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		businessDirection = getIntent().getIntExtra("BUSINESS_DIRECTION", 0);
		getResources().getStringArray(R.array.ocr_supported_language_codes);
		tessdataLanguageCodes = getResources().getStringArray(R.array.tessdata_array_language_codes);
		tessdataUris = getResources().getStringArray(R.array.tessdata_array_language_uris);
		tessdataFileList = getResources().getStringArray(R.array.tessdata_file_list);
		// Each entry has the form "Name,code". For example, "Name,xx" puts "Name" in
		// googleLanguageNames[i] and "xx" in googleLanguageCodes[i].
		String[] languageNameWithCode = getResources().getStringArray(R.array.google_supported__language_codes);
		googleLanguageNames = new String[languageNameWithCode.length];
		googleLanguageCodes = new String[languageNameWithCode.length];
		for (int i = 0; i < languageNameWithCode.length; i++) {
			String[] results = languageNameWithCode[i].split(",");
			googleLanguageNames[i] = results[0];
			googleLanguageCodes[i] = results[1];
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		FloatingActionButton fabAdd = findViewById(R.id.fab_add_definition);
		definitionsLayout = findViewById(R.id.ll_definitions);
		lessonNameEdit = findViewById(R.id.edt_lesson_name);
		scrollView = findViewById(R.id.sv_definitions);
		lessonIconView = findViewById(R.id.img_lesson_icon);
		termLanguageSpinner = findViewById(R.id.term_language_spinner);
		definitionLanguageSpinner = findViewById(R.id.definition_language_spinner);
		if (savedInstanceState != null) {
			// Restored here as well as in onRestoreInstanceState so the rows below can be rebuilt
			// from it. copyOf turns the Parcelable[] into a Word[] of length 3.
			wordDataList = savedInstanceState.getParcelableArrayList("WORD_DATAS");
			currentWords = Arrays.copyOf(savedInstanceState.getParcelableArray("CURRENT_WORDS"), currentWords.length, Word[].class);
			cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
			currentLessonName = savedInstanceState.getString("CURRENT_LESSON_NAME");
			defaultLessonName = savedInstanceState.getString("DEFAULT_LESSON_NAME");
			lessonNameEdit.setText(currentLessonName);
			lessonIconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
		} else {
			wordDataList = new ArrayList<>();
		}
		// An empty preference value means unset, and the resource language ids are used instead.
		fromLanguage = pref.getString("FROM_LANGUAGE", "");
		toLanguage = pref.getString("TO_LANGUAGE", "");
		if ("".equals(fromLanguage)) {
			fromLanguage = getString(R.string.first_language_id);
		}
		if ("".equals(toLanguage)) {
			toLanguage = getString(R.string.second_language_id);
		}
		ArrayList<String> languageNames = AppUtils.getLanguagePairNames(this);
		ArrayAdapter<String> termAdapter = new ArrayAdapter<>(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, languageNames);
		ArrayAdapter<String> definitionAdapter = new ArrayAdapter<>(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, languageNames);
		termLanguageSpinner.setAdapter(termAdapter);
		definitionLanguageSpinner.setAdapter(definitionAdapter);
		// Position 0 is the first language; any other stored id selects position 1.
		if (fromLanguage.equals(getString(R.string.first_language_id))) {
			termLanguageSpinner.setSelection(defaultZeroValue);
		} else {
			termLanguageSpinner.setSelection(1);
		}
		if (toLanguage.equals(getString(R.string.first_language_id))) {
			definitionLanguageSpinner.setSelection(defaultZeroValue);
		} else {
			definitionLanguageSpinner.setSelection(1);
		}
		// Choosing a position here moves the definition spinner to 1 - position, so selecting 1
		// sets it to 0. Both fields are set from the choice, and every existing row's Word is
		// rewritten so all rows share the new pair.
		termLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				definitionLanguageSpinner.setSelection(1 - position);
				switch (position) {
					case 0:
						fromLanguage = getString(R.string.first_language_id);
						toLanguage = getString(R.string.second_language_id);
						break;
					case 1:
						fromLanguage = getString(R.string.second_language_id);
						toLanguage = getString(R.string.first_language_id);
						break;
				}
				for (DefinitionItemView itemView : definitionViews) {
					itemView.getSelectedItem().fromLanguage = fromLanguage;
					itemView.getSelectedItem().toLanguage = toLanguage;
				}
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Mirror of the term listener. Definition position 0 means the definition is in the first
		// language, so the term is in the second.
		definitionLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				termLanguageSpinner.setSelection(1 - position);
				switch (position) {
					case 0:
						fromLanguage = getString(R.string.second_language_id);
						toLanguage = getString(R.string.first_language_id);
						break;
					case 1:
						fromLanguage = getString(R.string.first_language_id);
						toLanguage = getString(R.string.second_language_id);
						break;
				}
				for (DefinitionItemView itemView : definitionViews) {
					itemView.getSelectedItem().fromLanguage = fromLanguage;
					itemView.getSelectedItem().toLanguage = toLanguage;
				}
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lessonIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Uses the stored FROM_LANGUAGE preference when it is non-blank, otherwise "en",
				// rather than the spinner's current fromLanguage. The chosen icon returns as
				// request 12.
				String fromLanguage = "en";
				if (preferences.getString("FROM_LANGUAGE", null) != null
						&& !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
					fromLanguage = preferences.getString("FROM_LANGUAGE", "en");
				}

				Intent imageChooserIntent = new Intent(AddLessonActivity.this, GoogleImageChooserActivity.class);
				imageChooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				imageChooserIntent.putExtra("INPUT_TEXT", lessonNameEdit.getText().toString());
				imageChooserIntent.putExtra("FROM_LANGUAGE", fromLanguage);
				startActivityForResult(imageChooserIntent, 12);
			}
		});

		// search an icon image for the lesson whenever its name changes
		lessonNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				/* do nothing */
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				/* do nothing */
			}

			@Override
			public final void afterTextChanged(Editable s) {
				String fromLanguage = "en";
				if (preferences.getString("FROM_LANGUAGE", null) != null
						&& !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
					fromLanguage = preferences.getString("FROM_LANGUAGE", "en");
				}
				// Every edit starts a new search on the thread pool. The field keeps only the most
				// recent task, which is the one onDestroy cancels.
				imageSearchTask = new ImageSearchTask(AddLessonActivity.this);
				imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s.toString(), fromLanguage);
			}
		});

		definitionViews = new ArrayList<>();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.add_lesson));

		// Rebuilds one row per restored Word, with the activity as all five callbacks. A row whose
		// Word matches a currentWords slot becomes the speech, image or OCR target again.
		for (Word wordData : wordDataList) {
			DefinitionItemView itemView = new DefinitionItemView(AddLessonActivity.this,
					wordData);
			itemView.removeCallback = this;
			itemView.termSpeechListener = this;
			itemView.definitionSpeechListener = this;
			itemView.ocrListener = this;
			itemView.submitCallback = this;
			if (currentWords != null) {
				if (currentWords[0] != null && wordData.isSameWord(currentWords[0])) {
					wordItemView = itemView;
				}
				if (currentWords[1] != null && wordData.isSameWord(currentWords[1])) {
					imageItemView = itemView;
				}
				if (currentWords[2] != null && wordData.isSameWord(currentWords[2])) {
					sourceItemView = itemView;
				}
			}
			definitionsLayout.addView(itemView);
			definitionViews.add(itemView);
		}

		fabAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The new row starts in the current fromLanguage. Its Word is appended to
				// wordDataList in the same order as the view so index-based access stays aligned.
				DefinitionItemView newItemView = new DefinitionItemView(AddLessonActivity.this.fromLanguage,
						AddLessonActivity.this);
				newItemView.removeCallback = AddLessonActivity.this;
				newItemView.definitionSpeechListener = AddLessonActivity.this;
				newItemView.termSpeechListener = AddLessonActivity.this;
				newItemView.ocrListener = AddLessonActivity.this;
				newItemView.submitCallback = AddLessonActivity.this;
				wordDataList.add(newItemView.getSelectedItem());
				definitionsLayout.addView(newItemView);
				definitionViews.add(newItemView);
				// The scroll is posted so it runs after layout has measured the new row, letting
				// the view scroll fully to the bottom.
				scrollView.post(new Runnable() {
					@Override
					public final void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_lesson, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		if (imageSearchTask != null) {
			imageSearchTask.cancel(true);
		}
		for (DefinitionItemView itemView : definitionViews) {
			if (itemView.imageSearchTask != null) {
				itemView.imageSearchTask.cancel(true);
			}
			if (itemView.translateTask != null) {
				itemView.translateTask.cancel(true);
			}
			// Clearing these fields means nothing still holding a row also holds the activity.
			itemView.termSpeechListener = null;
			itemView.definitionSpeechListener = null;
			itemView.ocrListener = null;
			itemView.lessonActivity = null;
			itemView.submitCallback = null;
		}
		if (lessonStore != null) {
			lessonStore.close();
		}
		if (ocrManager != null) {
			TessBaseAPI tessApi = ocrManager.tessBaseApi;
			if (tessApi != null) {
				tessApi.end();
			}
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_save:
				String lessonName = lessonNameEdit.getText().toString();
				if (lessonName == null || "".contentEquals(lessonName.trim())) {
					lessonNameEdit.requestFocus();
				} else {
					Lesson lesson = lessonStore.getLessonByName(lessonName.trim());

					if (lesson == null) {
						if (android.text.TextUtils.isEmpty(lessonIconFile)) {
							lesson = lessonStore.insertLesson(lessonName.trim());
						} else {
							lesson = lessonStore.insertLessonWithIcon(lessonName.trim(),
									lessonIconFile);
						}
						// Rows with an empty term or empty translation are skipped. Each saved
						// word is stamped with the current time in milliseconds.
						for (DefinitionItemView definitionView : definitionViews) {
							Word wordData = definitionView.getSelectedItem();
							if (wordData.inputText == null || "".contentEquals(wordData.inputText)) {
								continue;
							}
							if (wordData.translateText == null || "".contentEquals(wordData.translateText)) {
								continue;
							}
							lessonStore.saveWord(lesson.lessonId, wordData.id, wordData.inputText,
									wordData.translateText, wordData.fromLanguage, wordData.toLanguage,
									new Date().getTime(), wordData.pronunciation,
									wordData.imageUri);
						}
						// FLAG_ACTIVITY_CLEAR_TOP clears activities above the target if one is
						// already in the task.
						if (businessDirection == 0) {
							Intent intent = new Intent(AddLessonActivity.this, YourLessonsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							Intent intent = new Intent(this, FlashCardActivity.class);
							intent.putExtra("LESSON_ID", lesson.lessonId);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
				return true;
			case R.id.action_select_text:
				// Consumed without any action.
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 8: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					Toast.makeText(this, getString(R.string.permission_camera_rationale), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 9: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(galleryIntent, 1889);
					} catch (ActivityNotFoundException activityNotFound) {
						/* ignore */
					}
				} else {
					Toast.makeText(this, getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.setClassLoader(Word.class.getClassLoader());
		wordDataList = savedInstanceState.getParcelableArrayList("WORD_DATAS");
		currentWords = Arrays.copyOf(savedInstanceState.getParcelableArray("CURRENT_WORDS"), currentWords.length, Word[].class);
		cameraImageUri = savedInstanceState.getParcelable("CAMERA_IMAGE_URI");
		cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
		currentLessonName = savedInstanceState.getString("CURRENT_LESSON_NAME");
		defaultLessonName = savedInstanceState.getString("DEFAULT_LESSON_NAME");
		lessonIconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.setClassLoader(Word.class.getClassLoader());
		outState.putParcelableArrayList("WORD_DATAS", wordDataList);
		if (wordItemView != null) {
			currentWords[0] = wordItemView.getSelectedItem();
		}
		if (imageItemView != null) {
			currentWords[1] = imageItemView.getSelectedItem();
		}
		if (sourceItemView != null) {
			currentWords[2] = sourceItemView.getSelectedItem();
		}
		outState.putParcelableArray("CURRENT_WORDS", currentWords);
		outState.putInt("CURRENT_CAMERA_INPUT_TYPE", cameraInputType);
		outState.putString("CURRENT_LESSON_NAME", lessonNameEdit.getText().toString());
		outState.putString("DEFAULT_LESSON_NAME", this.defaultLessonName);
		outState.putString("CURRENT_LESSON_ICON_URL", lessonIconUrl);
		outState.putParcelable("CAMERA_IMAGE_URI", cameraImageUri);
	}

	@Override
	public final void onStart() {
		super.onStart();

		for (int i = 0; i < wordDataList.size(); i++) {
			if (wordDataList.get(i).imageUrl != null) {
				definitionViews.get(i).setImageUrl(wordDataList.get(i).imageUrl);
			} else if (!android.text.TextUtils.isEmpty(wordDataList.get(i).imageUri)) {
				definitionViews.get(i).setImage(wordDataList.get(i).imageUri);
			}
		}

		if (lessonIconUrl != null && !"".equals(lessonIconUrl)) {
			RequestOptions options = new RequestOptions()
					.centerCrop().dontAnimate()
					.dontTransform();

			RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
			builder = builder.load(Uri.parse(lessonIconUrl));

			builder.apply(options).into(new CustomTarget<Bitmap>() {
				@Override
				public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					Bitmap bitmap = (Bitmap) resource;
					Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);

					// Save file storage
					String fileName = UUID.randomUUID().toString();
					File file = new File(AddLessonActivity.this.getFilesDir() + "/" + fileName);
					while (file.exists()) {
						fileName = UUID.randomUUID().toString();
						file = new File(AddLessonActivity.this.getFilesDir() + "/" + fileName);
					}

					try {
						FileOutputStream fos = new FileOutputStream(file);
						mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						lessonIconFile = fileName;
					} catch (IOException e) {
						Toast.makeText(AddLessonActivity.this, getString(R.string.low_storage_error),
								Toast.LENGTH_SHORT).show();
					}
					lessonIconView.setImageBitmap(bitmap);
				}

				@Override
				public final void onLoadCleared(Drawable placeholder) {
				}
			});
		}
	}

	@Override
	public final void onStop() {
		if (ocrPrepareTask != null) {
			ocrPrepareTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public final void onSubmit(DefinitionItemView wordItemView) {
		imageItemView = wordItemView;
		Word word = wordItemView.getSelectedItem();
		if (word == null)
			return;

		Intent intent = new Intent(AddLessonActivity.this, GoogleImageChooserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INPUT_TEXT", word.inputText);
		intent.putExtra("FROM_LANGUAGE", word.fromLanguage);
		startActivityForResult(intent, 11);
	}

	/**
	 * Calls initLanguage on a background thread, but only while the activity is reachable, not
	 * destroyed and the task is not cancelled. Exceptions are printed, not passed on.
	 */
	public final class OcrPrepareTask extends AsyncTask<String, Void, Void> {

		public WeakReference<AddLessonActivity> activityRef;

		public OcrPrepareTask() {
			activityRef = new WeakReference<>(AddLessonActivity.this);
		}

		@Override
		public final Void doInBackground(String... args) {
			String languageId = args[0];

			try {
				AddLessonActivity activity = activityRef.get();
				if (activity != null && !isCancelled() && !activity.isDestroyed()) {
					activity.ocrManager.initLanguage(languageId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public final void onPreExecute() {
		}

		@Override
		public final void onPostExecute(Void result) {
		}
	}

	/**
	 * doInBackground builds a search link from the image_search_url resource, with "{1}" replaced
	 * by the language and the encoded text appended. It fetches that page and keeps the first
	 * image source. onPostExecute loads that image with Glide into a SaveBitmapTarget.
	 */
	public final class ImageSearchTask extends AsyncTask<String, Void, Void> {
		public WeakReference<AddLessonActivity> activityRef;
		public final AddLessonActivity activity = AddLessonActivity.this;
		/**
		 * Starts as "" so onPostExecute skips loading when the background step returned early or
		 * encoding failed.
		 */
		public String foundImageUrl = "";

		public ImageSearchTask(AddLessonActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void onPreExecute() {
		}

		@Override
		public final Void doInBackground(String... args) {
			String text = args[0];
			String language = args[1];

			AddLessonActivity activity = activityRef.get();
			if (activity == null || isCancelled() || activity.isDestroyed()) {
				return null;
			}
			try {
				String link =
						activity.getString(R.string.image_search_url)
								.replace("{1}", language);
				// URLEncoder uses form encoding, so for example "red apple" becomes "red+apple".
				link = link + URLEncoder.encode(text, "UTF-8");
				foundImageUrl = app.util.AppUtils.fetchPageHtml(link);
				foundImageUrl = app.util.AppUtils.getFirstImageSource(foundImageUrl);
			} catch (UnsupportedEncodingException e) {
				/* ignore */
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			// The activity is checked again here because it may have been destroyed while the page
			// was being fetched.
			if (!"".contentEquals(foundImageUrl)) {
				AddLessonActivity activity = activityRef.get();
				if (activity == null || isCancelled() || activity.isDestroyed()) {
					return;
				}
				try {
					RequestOptions options = new RequestOptions()
							.centerCrop().dontAnimate()
							.dontTransform();

					RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap();
					builder = builder.load(Uri.parse(foundImageUrl));

					builder.apply(options).into(new SaveBitmapTarget(this, activity));
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * The Yes button of the OCR data offer: it starts the download, which TessDataDownloader
	 * follows with this task's activity.
	 */
	public abstract class DownloadTask implements DialogInterface.OnClickListener {
		public final AddLessonActivity activity = AddLessonActivity.this;
	}
}
