package com.ixlatra.malayalambengalitranslator;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import speech.SpeechHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.callbacks.AdViewListener;
import app.callbacks.FlingTouchListener;
import app.callbacks.SettingsStore;
import app.callbacks.StartAppBannerListener;
import app.db.TranslatorDatabase;
import app.swipe.OnSpeechReadyListener;
import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

/**
 * Flash-card screen for one lesson. Swiping left marks the current word known, and that is saved.
 * Swiping right marks it "keep learning", and that is only counted. Tapping either text flips the
 * card. Speech buttons read the word aloud.
 */
public class MemoryCardActivity extends TTMABaseActivity {

	public ArrayList<Word> wordList;
	public int currentIndex = 0;
	public AnimatorSet flipOutAnimator;
	public AnimatorSet flipInAnimator;
	public boolean isFlipped = false;
	public TextView wordText;
	public TextView definitionText;
	public View cardFront;
	public View cardBack;
	public TextView progressText;
	public SeekBar progressBar;
	public FrameLayout cardContainer;
	public ImageView speakSlowButton;
	public ImageView speakNormalButton;
	public ImageView closeButton;
	public ImageView helpButton;
	public ImageView shuffleButton;
	public TextView knownCountText;
	public TextView notKnownCountText;
	public int knownCount = 0;
	public int notKnownCount = 0;
	public TranslatorDatabase wordDatabase;
	public int lessonId;
	public BottomSheetDialog helpDialog;
	public Button helpOkButton;

	// utterance Ids
	public String firstLanguageUtteranceId = "6871";
	public String secondLanguageUtteranceId = "6872";

	// settings helper
	public SettingsStore settingsHelper;

	// adview
	public LinearLayout mainContent;
	public AdView adView;
	public AdManager adManager = null;
	public Banner startAppBanner;
	public RelativeLayout cardLayout;

	public boolean volumeOffToastShown = false;
	public boolean languageUnsupportedToastShown = false;

	// tts listener
	public FirstLanguageSpeechListener firstLanguageListener = new FirstLanguageSpeechListener();
	public SecondLanguageSpeechListener secondLanguageListener = new SecondLanguageSpeechListener();
	// tts callback
	public FirstLanguageTtsCallback firstTtsCallback = new FirstLanguageTtsCallback();
	public SecondLanguageTtsCallback secondTtsCallback = new SecondLanguageTtsCallback();

	/**
	 * Utterance callbacks arrive off the main thread, so button state is changed through
	 * runOnUiThread. Both speak buttons are disabled from start until done or error, so taps
	 * cannot overlap.
	 */
	private class FirstLanguageSpeechListener extends UtteranceProgressListener {

		@Override
		public void onStart(String utteranceId) {
			// disable button
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					speakNormalButton.setEnabled(false);
					speakSlowButton.setEnabled(false);
				}
			});
		}

		@Override
		public void onError(String utteranceId) {
			// enable button
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					speakNormalButton.setEnabled(true);
					speakSlowButton.setEnabled(true);
				}
			});
		}

		@Override
		public void onDone(String utteranceId) {
			// enable button
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					speakNormalButton.setEnabled(true);
					speakSlowButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Same button handling as the first-language listener, but attached to the second engine.
	 */
	private class SecondLanguageSpeechListener extends UtteranceProgressListener {

		@Override
		public void onStart(String utteranceId) {
			// disable button
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					speakNormalButton.setEnabled(false);
					speakSlowButton.setEnabled(false);
				}
			});
		}

		@Override
		public void onError(String utteranceId) {
			// enable button
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					speakNormalButton.setEnabled(true);
					speakSlowButton.setEnabled(true);
				}
			});
		}

		@Override
		public void onDone(String utteranceId) {
			// enable button
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					speakNormalButton.setEnabled(true);
					speakSlowButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Called once the first engine reports it is ready to speak.
	 */
	private class FirstLanguageTtsCallback implements OnSpeechReadyListener {

		@Override
		public void onReady() {
			// enable button
			speakNormalButton.setClickable(true);
			speakNormalButton.setClickable(true);
		}
	}

	private class SecondLanguageTtsCallback implements OnSpeechReadyListener {

		@Override
		public void onReady() {
			// enable button
			speakNormalButton.setClickable(true);
			speakNormalButton.setClickable(true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_card);

		mainContent = (LinearLayout) this.findViewById(R.id.main_content);

		// init ad manager
		adManager = new AdManager(this);

		// adView
		adView = (AdView) this.findViewById(R.id.adView);
		startAppBanner = (Banner) findViewById(R.id.startappAdView);
		cardLayout = (RelativeLayout) findViewById(R.id.rl_memory_card);
		// With ads disabled, the AdMob view is hidden and removed, and only the StartApp banner
		// keeps a listener. Otherwise AdMob loads and the StartApp banner is removed.
		if (adManager.isStartApp()) {
			if (adView != null) {
				adView.setVisibility(View.GONE);

				if (cardLayout != null)
					cardLayout.removeView(adView);
			}
			if (startAppBanner != null)
				startAppBanner.setBannerListener(new StartAppBannerListener(this));
		} else {
			if (adView != null) {
				// load the banner ad
				adView.loadAd(adManager.adRequest);
				adView.setAdListener(new AdViewListener(this));
			}
			if (startAppBanner != null) {
				startAppBanner.setVisibility(View.GONE);

				if (cardLayout != null)
					cardLayout.removeView(startAppBanner);
			}
		}

		// init help dialog
		helpDialog = new BottomSheetDialog(this);
		helpDialog.setContentView(R.layout.memory_card_help_dialog);
		helpOkButton = (Button) helpDialog.findViewById(R.id.btn_ok);

		// get the word and definition text view
		wordText = (TextView) findViewById(R.id.word);
		definitionText = (TextView) findViewById(R.id.definition);

		// load animations
		flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
		flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);

		// get the card front and card back
		cardFront = findViewById(R.id.card_front);
		cardBack = findViewById(R.id.card_back);

		// progress, card and buttons
		progressText = (TextView) findViewById(R.id.tv_current_item);
		progressBar = (SeekBar) findViewById(R.id.sb_current_item);
		cardContainer = (FrameLayout) findViewById(R.id.fl_card);
		speakSlowButton = (ImageView) findViewById(R.id.iv_speak_slow);
		speakNormalButton = (ImageView) findViewById(R.id.iv_speak_normal);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		knownCountText = (TextView) findViewById(R.id.tv_known_word);
		notKnownCountText = (TextView) findViewById(R.id.tv_not_known_word);
		helpButton = (ImageView) findViewById(R.id.iv_help);
		shuffleButton = (ImageView) findViewById(R.id.iv_shuffle);

		// settings and properties
		settingsHelper = new SettingsStore(this);

		// get the lesson Id from the intent
		lessonId = getIntent().getIntExtra("LESSON_ID", 0);
		// open the word database
		wordDatabase = new TranslatorDatabase(getApplicationContext());
		// index of the list
		currentIndex = 0;

		// if activity recreated, reorganize
		if (savedInstanceState == null) {
			// query the word in selected lesson
			wordList = wordDatabase.listUnmemorizedWords(lessonId);
		} else {
			// restore index position
			currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
			// recreate the list
			wordList = savedInstanceState.getParcelableArrayList("MEMORY_CARD_DATAS");
			// recreate known and not known count
			knownCount = savedInstanceState.getInt("KNOWN_WORD_COUNT");
			notKnownCount = savedInstanceState.getInt("NOT_KNOWN_WORD_COUNT");

			// restore known and not known count
			knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
			notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
		}

		// find current index from the list from other activity
		String word = this.getIntent().getStringExtra("WORD");
		// An optional WORD extra picks the starting card, and the first exact text match wins.
		// With no extra or no match, the restored or zero index is kept.
		for (int i = 0; i < wordList.size(); i++) {
			// get the index of word
			if (word != null && wordList.get(i).inputText.contentEquals(word)) {
				currentIndex= i;
				break;
			}
		}

		// scale the camera distance by the screen density
		float density = getResources().getDisplayMetrics().density;

		// change the camera distance
		cardFront.setCameraDistance(density * 8000);
		cardBack.setCameraDistance(density * 8000);

		// isFlipped is false on every create because it is not saved. This branch therefore always
		// runs the animation that shows the front.
		if (isFlipped) {
			flipOutAnimator.setTarget(cardFront);
			flipInAnimator.setTarget(cardBack);
			flipOutAnimator.start();
			flipInAnimator.start();
		} else {
			flipOutAnimator.setTarget(cardBack);
			flipInAnimator.setTarget(cardFront);
			flipOutAnimator.start();
			flipInAnimator.start();
		}

		// show current index
		progressBar.setProgress(currentIndex + 1);
		progressBar.setMax(wordList.size());

		// if word list is not empty
		if (wordList.size() > 0) {
			// update progress bar and text
			progressText.setText(String.format("%d/%d", currentIndex + 1, wordList.size()));
		}

		// add listener for word clicked
		wordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// apply animation
				if (!isFlipped) {
					flipOutAnimator.setTarget(cardFront);
					flipInAnimator.setTarget(cardBack);
					flipOutAnimator.start();
					flipInAnimator.start();
					isFlipped = true;
				} else {
					flipOutAnimator.setTarget(cardBack);
					flipInAnimator.setTarget(cardFront);
					flipOutAnimator.start();
					flipInAnimator.start();
					isFlipped = false;
				}
			}
		});

		// add listener for definition click
		definitionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// apply animation
				if (!isFlipped) {
					flipOutAnimator.setTarget(cardFront);
					flipInAnimator.setTarget(cardBack);
					flipOutAnimator.start();
					flipInAnimator.start();
					isFlipped = true;
				} else {
					flipOutAnimator.setTarget(cardBack);
					flipInAnimator.setTarget(cardFront);
					flipOutAnimator.start();
					flipInAnimator.start();
					isFlipped = false;
				}
			}
		});

		// register card swipe listener
		cardContainer.setOnTouchListener(new FlingTouchListener(this) {

			@Override
			public void onSwipeLeft() {
				// Left swipe means known: the word is saved as memorized and the known count goes
				// up. On the last card it opens the finish dialog instead of moving on.
				if (currentIndex < wordList.size() - 1) {
					// mark word as memorized
					wordDatabase.markWordMemorized(wordList.get(currentIndex));
					// show next word from list
					if (currentIndex < wordList.size() - 1) {
						currentIndex++;
						showCurrentWord();
					}
					// update known count
					knownCount++;
					knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
				} else {
					// mark word as memorized; a lesson with every word memorized has none left
					if (!wordList.isEmpty()) wordDatabase.markWordMemorized(wordList.get(currentIndex));
					// update known count
					knownCount++;
					knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
					// show dialog to Finish or continue
					showFinishDialog();
				}
			}

			@Override
			public void onSwipeRight() {
				// Right swipe means keep learning. Nothing is written to the database, so the word
				// comes back the next time the lesson loads.
				if (currentIndex < wordList.size() - 1) {
					// show next word from list
					if (currentIndex < wordList.size() - 1) {
						currentIndex++;
						showCurrentWord();
					}
					// update not known count
					notKnownCount++;
					notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
				} else {
					// update not known count
					notKnownCount++;
					notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
					// show dialog to Finish or continue
					showFinishDialog();
				}
			}

		});

		// register click listener
		speakNormalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Normal rate. The buttons stay disabled by the utterance listeners while speech
				// is playing.
				speakWord(MemoryCardActivity.this, 1.0f);
				AppUtils.startFadeIn(getApplicationContext(),speakNormalButton);
			}
		});
		speakSlowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A rate of 0.2 is one fifth of the normal rate of 1.0.
				speakWord(MemoryCardActivity.this, 0.2f);
				AppUtils.startFadeIn(getApplicationContext(),speakSlowButton);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MemoryCardActivity.this.onBackPressed();
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.startFadeIn(getApplicationContext(),helpButton);
				if (helpDialog != null) {
					helpDialog.show();
					helpDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});
		helpOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (helpDialog != null && helpDialog.isShowing())
					helpDialog.dismiss();
			}
		});

		// shuffle listener
		shuffleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shuffle the word
				Collections.shuffle(wordList);
				// reset the values
				knownCount = 0;
				notKnownCount = 0;
				// if word list is not empty
				if (wordList.size() > 0) {
					// show first index
					currentIndex = 0;
					progressBar.setProgress(currentIndex + 1);
					progressBar.setMax(wordList.size());
					// update progress bar and text
					progressText.setText(String.format("%d/%d", currentIndex + 1, wordList.size()));
				} else {
					// update progress bar and text
					progressText.setText("0/0");
					// nothing left, show the finish dialog
					showFinishDialog();
				}
				// reset count text
				knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
				notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
				// refresh the word
				showCurrentWord();
				AppUtils.startFadeIn(getApplicationContext(),shuffleButton);
			}
		});

		// speech configure
		synchronized (SpeechManager.class) {}
		// Both engines are set up with this activity's listeners and callbacks. The speak paths
		// check readiness before use.
		SpeechManager.instance.initialize(getApplicationContext(), firstLanguageListener, secondLanguageListener,
				firstTtsCallback, secondTtsCallback);

		// show the current word
		showCurrentWord();
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		// onStop detached the speech listeners, and a word cut short there never reports done.
		SpeechManager.instance.initialize(getApplicationContext(), firstLanguageListener, secondLanguageListener,
				firstTtsCallback, secondTtsCallback);
		speakNormalButton.setEnabled(true);
		speakSlowButton.setEnabled(true);
	}

	@Override
	public final void onStop() {
		synchronized (SpeechManager.class) {}
		SpeechManager.stopSpeaking();
		synchronized (SpeechManager.class) {}
		SpeechManager.stopAndClearListeners();
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		// close help dialog
		if (helpDialog != null && helpDialog.isShowing())
			helpDialog.dismiss();

		if (wordDatabase != null) {
			wordDatabase.close();
		}

		// clean adView
		if (adView != null) {
			adView.setAdListener(null);

			if (cardLayout != null) {
				cardLayout.removeView(adView);
			}

			adView.destroy();
		}

		if (startAppBanner != null) {
			startAppBanner.setBannerListener(null);

			if (cardLayout != null)
				cardLayout.removeView(startAppBanner);
		}

		// release ad
		adManager.release();

		// stop speech and detach the utterance listeners
		synchronized (SpeechManager.class) {}
		// The utterance listeners are detached so later callbacks do not reach this destroyed
		// activity's buttons.
		if (SpeechManager.firstTts != null) {
			if (SpeechManager.firstTts.isSpeaking())
				SpeechManager.firstTts.stop();
			SpeechManager.firstTts.setOnUtteranceProgressListener(null);
		}
		if (SpeechManager.secondTts != null) {
			if (SpeechManager.secondTts.isSpeaking())
				SpeechManager.secondTts.stop();
			SpeechManager.secondTts.setOnUtteranceProgressListener(null);
		}

		// call super
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		// stop current utterance
		synchronized (SpeechManager.class) {}
		// Only the current utterance is stopped here; the engines stay alive until onStop.
		if (SpeechManager.firstTts != null && SpeechManager.firstTts.isSpeaking())
			SpeechManager.firstTts.stop();
		if (SpeechManager.secondTts != null && SpeechManager.secondTts.isSpeaking())
			SpeechManager.secondTts.stop();

		// pause adView
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	@Override
	public final void onResume() {
		// for ad view
		if (adView != null) {
			adView.resume();
		}

		super.onResume();
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		// This repeats the restore done in onCreate, so both read the same keys.
		super.onRestoreInstanceState(savedInstanceState);

		// restore index position
		currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
		// recreate the list
		wordList = savedInstanceState.getParcelableArrayList("MEMORY_CARD_DATAS");
		// recreate known and not known count
		knownCount = savedInstanceState.getInt("KNOWN_WORD_COUNT");
		notKnownCount = savedInstanceState.getInt("NOT_KNOWN_WORD_COUNT");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// retain value for current position
		outState.putInt("CURRENT_INDEX", currentIndex);
		// retain value for data list
		outState.putParcelableArrayList("MEMORY_CARD_DATAS", wordList);
		// current known and not known count
		outState.putInt("KNOWN_WORD_COUNT", knownCount);
		outState.putInt("NOT_KNOWN_WORD_COUNT", notKnownCount);
	}

	/**
	 * speak the word
	 *
	 * @param activity the memory card activity
	 * @param speed speech rate
	 */
	public static void speakWord(MemoryCardActivity activity, float speed) {
		// With every word memorized there is no word to speak.
		if (activity.currentIndex >= activity.wordList.size()) return;
		final Word word = activity.wordList.get(activity.currentIndex);
		final Locale locale = new Locale(word.fromLanguage);
		TextToSpeech tts = null;
		String utteranceId = "";
		// The engine is picked by comparing the word's languageId with the two configured language
		// ids. If neither matches, tts stays null and nothing is spoken or shown.
		if (word.fromLanguage.contentEquals(activity.getResources().getString(R.string.first_language_id))) {
			utteranceId = activity.firstLanguageUtteranceId;
			tts = SpeechManager.getFirstTts();
			// check is ready to speak
			if (!SpeechManager.isFirstReady())
				return;
		} else if (word.fromLanguage.contentEquals(activity.getResources().getString(R.string.second_language_id))) {
			utteranceId = activity.secondLanguageUtteranceId;
			tts = SpeechManager.getSecondTts();
			// check is ready to speak
			if (!SpeechManager.isSecondReady())
				return;
		}

		if (tts != null) {
			// Any result other than missing data or not supported counts as speakable, such as
			// LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE.
			if ((tts.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA)
					&& (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED)) {
				// change the utter speed
				tts.setSpeechRate(speed);

				// check is in silent mode
				if (AppUtils.isSilentMode(activity)) {
					// The volume-off toast appears at most once per activity instance. Later taps
					// in silent mode do nothing visible.
					if (!activity.volumeOffToastShown) {
						Toast.makeText(activity, activity.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
						activity.volumeOffToastShown = true;
					}
				} else {
					// speak the word
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						SpeechHelper.speakUtterance(tts, word.inputText, utteranceId);
					} else {
						// deprecated method
						tts.speak(word.inputText, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			} else if (!activity.languageUnsupportedToastShown) {
				// The unsupported-language toast also appears only once per instance, and
				// showCurrentWord shares the same flag.
				Toast.makeText(activity, activity.getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show();
				activity.languageUnsupportedToastShown = true;
			}
		}
	}

	/**
	 * show word in view
	 *
	 */
	public final void showCurrentWord() {
		// set current value
		if (wordList.size() > 0) {
			// get the current word
			Word newWord = wordList.get(currentIndex);
			// set word to Text view
			wordText.setText(newWord.inputText);
			definitionText.setText(newWord.translateText);

			// update progress bar and text
			progressText.setText(String.format("%d/%d", currentIndex + 1, wordList.size()));
			progressBar.setProgress(currentIndex + 1);

			// check can speak
			if ((SpeechManager.isFirstReady() || SpeechManager.isSecondReady())
					&& settingsHelper.preferences.getBoolean("setting_auto_speak", true)) {
				// get the current word
				final Word word = wordList.get(currentIndex);

				// get locale
				final Locale locale = new Locale(word.fromLanguage);
				TextToSpeech tts = null;
				String utteranceId = "";
				// The engine selection and readiness checks mirror speakWord.
				if (word.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
					utteranceId = firstLanguageUtteranceId;
					tts = SpeechManager.getFirstTts();
					// check is ready to speak
					if (!SpeechManager.isFirstReady())
						return;
				} else if (word.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
					utteranceId = secondLanguageUtteranceId;
					tts = SpeechManager.getSecondTts();
					// check is ready to speak
					if (!SpeechManager.isSecondReady())
						return;
				}

				if (tts != null) {
					// if language is supported
					if ((tts.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA)
							&& (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED)) {
						// change the utter speed
						tts.setSpeechRate(1.0f);

						// check is in silent mode
						if (!AppUtils.isSilentMode(this)) {
							// speak the word
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								SpeechHelper.speakUtterance(tts, word.inputText, utteranceId);
							} else {
								// deprecated method
								HashMap<String, String> map = new HashMap<String, String>();
								// On older platforms the utterance id goes in the params map so
								// the progress listener still receives this utterance.
								map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
								tts.speak(word.inputText, TextToSpeech.QUEUE_FLUSH, map);
							}
						}
					} else if (!languageUnsupportedToastShown) {
						Toast.makeText(MemoryCardActivity.this, getString(R.string.language_not_supported),
								Toast.LENGTH_SHORT).show();
						languageUnsupportedToastShown = true;
					}
				}
			}
		} else {
			// With no words left, both sides of the card are blanked.
			wordText.setText("");
			definitionText.setText("");
		}
	}

	/**
	 * This dialog can only be closed with its buttons, because touching outside does nothing. The
	 * transparent window lets the layout draw its own background.
	 */
	public final void showFinishDialog() {
		final AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(MemoryCardActivity.this);
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(MemoryCardActivity.this);
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

		// Inflate and set the layout for the dialog
		View dialogLayout = inflater.inflate(R.layout.start_memory_card_dialog, root, false);
		builder.setView(dialogLayout);

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		// get the button reference
		Button continueButton = (Button) dialogLayout.findViewById(R.id.btn_continue);
		// Continue is hidden only when every card in the list was marked known, for example 5 of
		// 5, because then no unmemorized words remain to reload.
		if (knownCount == wordList.size()) {
			// hide the continue options
			continueButton.setVisibility(View.GONE);
		}
		Button resetButton = (Button) dialogLayout.findViewById(R.id.btn_reset);
		TextView cogrutuationText = (TextView) dialogLayout.findViewById(R.id.tv_congratulation);
		// This shows the known count against the list size, for example 3 of 5.
		cogrutuationText.setText(String.format(getString(R.string.finish_learning_memory_card), knownCount, wordList.size()));

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// close dialog
				dialog.dismiss();
				// reload the lesson
				restartLesson(MemoryCardActivity.this);
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mark all words in this lesson as not memorized
				SQLiteDatabase database = wordDatabase.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("memorized", 0);
				// Every word in this lesson is marked not memorized. The restartLesson call below
				// then reloads the whole lesson.
				database.updateWithOnConflict("word", values, "lesson_id = ?",
						new String[]{String.valueOf(lessonId)}, SQLiteDatabase.CONFLICT_IGNORE);
				// close dialog
				dialog.dismiss();
				// reload the lesson
				restartLesson(MemoryCardActivity.this);
			}
		});
	}

	/**
	 * Reloads the lesson's unmemorized words and restarts the counts. If none remain, the finish
	 * dialog opens again.
	 */
	public static void restartLesson(MemoryCardActivity activity) {
		// query the word in selected lesson
		activity.wordList = activity.wordDatabase.listUnmemorizedWords(activity.lessonId);
		// reset the values
		activity.knownCount = 0;
		activity.notKnownCount = 0;
		// if word list is not empty
		if (activity.wordList.size() > 0) {
			// show first index
			activity.currentIndex = 0;
			activity.progressBar.setProgress(activity.currentIndex + 1);
			activity.progressBar.setMax(activity.wordList.size());
			// update progress bar and text
			activity.progressText.setText(String.format("%d/%d", activity.currentIndex + 1, activity.wordList.size()));
		} else {
			// update progress bar and text
			activity.progressText.setText("0/0");
			// nothing left, show the finish dialog
			activity.showFinishDialog();
		}
		// reset count text
		activity.knownCountText.setText(String.format(activity.getString(R.string.learning_memory_card_mark_known), activity.knownCount));
		activity.notKnownCountText.setText(String.format(activity.getString(R.string.learning_memory_card_mark_keep_learning), activity.notKnownCount));
		// refresh the word
		activity.showCurrentWord();
	}

}
