/*
 * Runs a settings screen whose controls read and write the "preference_translator_key"
 * preferences, either directly through prefs or through SettingsStore. onCreate builds the
 * text-size dialog, the overlay-service starter and one of two ad banners. onStart, which the
 * platform runs after onCreate, sets up the speech engine, derives the locale from the stored
 * source language and binds the speech-rate, volume, auto-slide, auto-speak and flashcard-interval
 * controls. Moving the speech-rate or volume bar plays a sample sentence through speakText, which
 * picks the first or second engine by comparing fromLanguage with the first language id. onStart
 * and onResume set "preference_active" to true, onStop sets it to false and stops speech, and
 * onDestroy detaches the ad views and destroys the AdView.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;


import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import java.util.Arrays;
import java.util.Locale;


import app.callbacks.SettingsStore;
import app.callbacks.SettingLayoutTransition;
import app.callbacks.SettingBannerListener;

import translator.util.AdManager;
import translator.util.SpeechManager;
import translator.util.AppUtils;

public class SettingActivity extends TTMABaseActivity {

	/**
	 * Used as the volume bar's lower bound on API 26 to 27; API 28 and later ask the audio manager
	 * instead.
	 */
	public static final int MIN_VOLUME = 0;
	/**
	 * Opened in onCreate; onStart, onResume and onStop write through it, so they depend on
	 * onCreate having run first.
	 */
	public SharedPreferences prefs;
	public SettingsStore settings;


	public SeekBar volumeSeekBar;
	public TextView textSizeValue;
	public LinearLayout textSizeLayout;
	public LinearLayout openServiceLayout;

	/**
	 * Read in onStart from "FROM_LANGUAGE"; it decides which engine speakText and both bar
	 * listeners use.
	 */
	public String fromLanguage;
	/**
	 * Built in onStart from fromLanguage and a country code; speakText checks it with
	 * isLanguageAvailable.
	 */
	public Locale locale;
	public String[] textSizes;
	public String[] sampleTexts;
	/**
	 * languageCodes and languageNames are parallel arrays: index i in both comes from entry i of
	 * sample_text_arrays.
	 */
	public String[] languageCodes;
	public String[] languageNames;

	/**
	 * Reassigned each time the text-size dialog opens, so it always refers to the most recently
	 * opened dialog's toggle.
	 */
	public ToggleSwitch languageToggle;

	/**
	 * Created in onCreate; onDestroy calls release on it without a null check.
	 */
	public AdManager adManager = null;

	public View backButton;
	public ScrollView contentScrollView;
	public RelativeLayout contentLayout;
	public AdView adView;
	public Banner startAppBanner;

	public String[] speechRates;
	public SeekBar speechRateSeekBar;
	public Switch autoSlideSwitch;
	public Switch autoSpeakSwitch;
	public SeekBar flashcardIntervalSeekBar;
	public TextView flashcardIntervalValue;

	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		contentScrollView = (ScrollView) findViewById(R.id.sv_content);

		float textSize = getResources().getDimension(R.dimen.first_language_textsize);
		// Converts the dimension from pixels to sp and truncates the result; for example, 36 px at
		// a scaledDensity of 2.0 gives 18.
		int defaultTextSize = (int) (textSize / getResources().getDisplayMetrics().scaledDensity);

		prefs = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
		settings = new SettingsStore(this);
		// Falls back to the dimension-derived size when no size has been saved yet.
		int txtSize = prefs.getInt("preference_textsize_key", defaultTextSize);
		prefs.getBoolean("preference_service_on_air_key", false);

		volumeSeekBar = (SeekBar) findViewById(R.id.sb_volume);
		autoSlideSwitch = (Switch) findViewById(R.id.sw_auto_slide);
		autoSpeakSwitch = (Switch) findViewById(R.id.sw_auto_speak);
		TextView flashcardIntervalLabel = (TextView) findViewById(R.id.tv_flashcard_interval);
		flashcardIntervalSeekBar = (SeekBar) findViewById(R.id.sb_flashcard_interval);
		flashcardIntervalValue = (TextView) findViewById(R.id.tv_flashcard_interval_value);

		backButton = findViewById(R.id.img_back);

		textSizeValue = (TextView) findViewById(R.id.txt_textsize);
		textSizeLayout = (LinearLayout) findViewById(R.id.ll_textsize);
		openServiceLayout = (LinearLayout) findViewById(R.id.ll_open_service);
		speechRateSeekBar = (SeekBar) findViewById(R.id.sb_speech_rate);

		textSizeValue.setText(String.valueOf(txtSize));
		backButton.setOnClickListener(backClickListener);

		textSizes = getResources().getStringArray(R.array.text_sizes);
		sampleTexts = getResources().getStringArray(R.array.sample_text_arrays);

		languageCodes = new String[sampleTexts.length];
		languageNames = new String[sampleTexts.length];

		// Each entry must hold a name and a code separated by a comma, such as "name,code"; an
		// entry with no comma makes str[1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < sampleTexts.length; i++) {
			String sampleText = sampleTexts[i];
			String[] str = sampleText.split(",");
			languageNames[i] = str[0];
			languageCodes[i] = str[1];
		}

		textSizeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Looks up the stored size as a string among the listed sizes; the result is -1
				// when the stored value is not one of them.
				int itemSelect = Arrays.asList(textSizes).indexOf("" + prefs.getInt("preference_textsize_key", defaultTextSize));

				Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.language_font));

				final Dialog dialog = new Dialog(SettingActivity.this);
				dialog.setContentView(R.layout.select_fontsize_dialog);

				dialog.setTitle(getResources().getString(R.string.text_size));

				((TextView) dialog.findViewById(R.id.title)).setText(getResources().getString(R.string.text_size));

				TextView txtView = (TextView) dialog.findViewById(R.id.tv_sample_text);
				float textSize = SettingActivity.this.getResources().getDimension(R.dimen.first_language_textsize);
				int defaultTextSize = (int) (textSize / SettingActivity.this.getResources().getDisplayMetrics().scaledDensity);

				// The preview starts at the stored size; the default is recomputed here because
				// the outer local is not used in this listener.
				float txtSize = SettingActivity.this.prefs.getInt("preference_textsize_key", defaultTextSize);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				txtView.setTypeface(tf);

				final ListView listView = (ListView) dialog.findViewById(R.id.lv_fontsize_selection);
				listView.setAdapter(new ArrayAdapter<String>(SettingActivity.this, android.R.layout.simple_list_item_single_choice, Arrays.asList(textSizes)));
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setItemChecked(itemSelect, true);

				languageToggle = (ToggleSwitch) dialog.findViewById(R.id.ts_toggle_language);

				// Before any toggle change, the preview shows the first language's name if its id
				// appears in languageCodes.
				int languageRef = Arrays.asList(languageCodes).indexOf(getResources().getString(R.string.first_language_id));
				if (languageRef != -1) {
					txtView.setText(languageNames[languageRef]);
				}

				languageToggle.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {

					@Override
					public void onToggleSwitchChangeListener(int position, boolean isChecked) {
						// The toggle's checked label is looked up in languageCodes, so the toggle
						// labels must match the codes for the preview text to change.
						int languageRef = Arrays.asList(languageCodes).indexOf(languageToggle.getCheckedLabel());
						if (languageRef != -1) {
							txtView.setText(languageNames[languageRef]);
						}
					}
				});

				TextView dialogButton = (TextView) dialog.findViewById(R.id.btn_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// With no checked row this is -1, and the stored size stays.
						int itemPosition = listView.getCheckedItemPosition();
						if (itemPosition == -1) {
							dialog.dismiss();
							return;
						}

						SharedPreferences.Editor editor = SettingActivity.this.prefs.edit();
						// Every textSizes entry must parse as an int, or this throws
						// NumberFormatException; the new value is saved with apply, and the
						// screen's label then shows it.
						editor.putInt("preference_textsize_key", Integer.parseInt(textSizes[itemPosition]));
						editor.apply();

						textSizeValue.setText(textSizes[itemPosition]);

						dialog.dismiss();

					}
				});

				TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);
				cancelButton.setOnClickListener(new DialogCloseClickListener(dialog));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Tapping a row only resizes the preview; nothing is saved until OK is
						// pressed.
						int fontSize = Integer.parseInt(textSizes[position]);
						txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

					}
				});

				// The window is widened after setContentView and before show, so the dialog opens
				// at full width.
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				dialog.show();

			}
		});

		openServiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Below API 23 the overlay permission is not checked here; from API 23 on, the
				// service starts only when canDrawOverlays is true.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(SettingActivity.this)) {
					Context context = SettingActivity.this;

					boolean isServiceRunning = false;
					ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// Scans the running services for CBTranslatorWatcherService by class name, so
					// a second tap does not start it again.
					for (ActivityManager.RunningServiceInfo service :
							manager.getRunningServices(Integer.MAX_VALUE)) {
						if (CBTranslatorWatcherService.class.getName().equals(service.service.getClassName())) {
							isServiceRunning = true;
							break;
						}
					}

					if (!isServiceRunning) {
						Intent serviceIntent = new Intent(context, CBTranslatorWatcherService.class);
						// From API 26 on, startForegroundService is used, and the started service
						// must then promote itself to the foreground promptly.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							startService(serviceIntent);
						} else {
							startForegroundService(serviceIntent);
						}
					}
				} else {
					// Sends the user to this package's overlay permission page; onActivityResult
					// recognizes request code 2084, and the user must tap again afterwards to
					// start the service.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 2084);
				}
			}
		});

		String[] speechRateTxt = getResources().getStringArray(R.array.speech_rate_texts);
		speechRates = getResources().getStringArray(R.array.speech_rates);

		float speechRatePref = prefs.getFloat("preference_speech_rate", 1.0f);
		int speechRateRef = Arrays.asList(speechRates).indexOf("" + speechRatePref);

		adManager = new AdManager(this);
		adView = (AdView) this.findViewById(R.id.adView);
		startAppBanner = (Banner) this.findViewById(R.id.startappAdView);
		contentLayout = (RelativeLayout) this.findViewById(R.id.rl_content_view);
		// isAdmob picks one banner: that banner is kept and the other one is removed from the
		// layout.
		boolean adsEnabled = adManager.isAdmob();
		if (adsEnabled) {
			adView.loadAd(adManager.adRequest);

			// remove Startapp ads component
			if (startAppBanner != null && contentLayout != null) {
				contentLayout.removeView(startAppBanner);
			}
			if (adView != null) {
				// Only reached when ads come from the AdView; the StartApp listener is set only in
				// the other branch.
				adView.setAdListener(new SettingLayoutTransition(this));
			}
			if (startAppBanner != null) {
				startAppBanner.setVisibility(View.GONE);
			}

		} else {

			// remove Google ads component
			if (adView != null) {
				adView.setVisibility(View.GONE);
				if (contentLayout != null) {
					contentLayout.removeView(adView);
				}
			}

			if (startAppBanner != null) {
				startAppBanner.setBannerListener(new SettingBannerListener(this));
			}
		}

		// Shows the interval as SettingsStore reports it; the bar itself is set in onStart.
		flashcardIntervalValue.setText(String.valueOf(settings.getFlashcardInterval()));
	}

	@Override
	public final void onDestroy() {
		// Don't forget to destroy the AdView
		if (null != adView) {
			// The listener, which was given this activity, is dropped before the view is removed
			// and destroyed.
			adView.setAdListener(null);
			if (contentLayout != null) {
				contentLayout.removeView(adView);
			}
			adView.destroy();
		}

		if (null != startAppBanner) {
			startAppBanner.setBannerListener(null);
			if (contentLayout != null) {
				contentLayout.removeView(startAppBanner);
			}
		}

		// Relies on onCreate having created adManager.
		adManager.release();

		super.onDestroy();
	}

	@Override
	public final void onPause() {
		synchronized (SpeechManager.class) {
		}
		// Each engine is stopped only if it exists and is currently speaking.
		TextToSpeech ttsFirst = SpeechManager.firstTts;
		if (ttsFirst != null && ttsFirst.isSpeaking()) {
			SpeechManager.firstTts.stop();
		}

		TextToSpeech ttsSecond = SpeechManager.secondTts;
		if (ttsSecond != null && ttsSecond.isSpeaking()) {
			SpeechManager.secondTts.stop();
		}

		if (null != adView) {
			adView.pause();
		}
		super.onPause();
	}



	@Override
	public final void onResume() {

		// commit writes synchronously, so the flag is stored before the activity resumes.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preference_active", true);
		editor.commit();
		if (null != adView) {
			adView.resume();
		}

		super.onResume();

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode != 2084) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

	}

	@Override
	public final void onStop() {

		SharedPreferences.Editor editor = prefs.edit();
		// Marks the screen inactive, the opposite of onStart and onResume.
		editor.putBoolean("preference_active", false);
		editor.commit();
		synchronized (SpeechManager.class) {
		}
		// Speech is stopped first, and then the listeners are cleared.
		SpeechManager.stopSpeaking();

		synchronized (SpeechManager.class) {
		}
		SpeechManager.stopAndClearListeners();
		super.onStop();
	}

	@Override
	public final void onStart() {
		super.onStart();

		// the lock is only taken and released before the shared engine state is read
		synchronized (SpeechManager.class) {
		}
		// Passes the application context, not the activity, with null for the other four
		// arguments.
		SpeechManager.instance.initialize(this.getApplicationContext(), null, null, null, null);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preference_active", true);
		editor.commit();

		// Reopens the same preferences file that prefs already points to.
		SharedPreferences pref = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
		fromLanguage = pref.getString("FROM_LANGUAGE", "");

		// Pairs fromLanguage with the first country code when it equals the first language id, and
		// with the second country code otherwise; an empty country code gives a language-only
		// Locale.
		if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
			if ("".equals(getResources().getString(R.string.first_country_code))) {
				locale = new Locale(fromLanguage);
			} else {
				locale = new Locale(fromLanguage, getResources().getString(R.string.first_country_code));
			}
		} else {
			if ("".equals(getResources().getString(R.string.second_country_code))) {
				locale = new Locale(fromLanguage);
			} else {
				locale = new Locale(fromLanguage, getResources().getString(R.string.second_country_code));
			}
		}

		// Progress 0 to 10 maps to a rate of progress/10; a stored rate of 0.75 gives progress 7,
		// because the cast truncates.
		speechRateSeekBar.setMax(10);
		speechRateSeekBar.setProgress((int) (settings.getSpeechRate() * 10));
		// The listener is attached after setProgress, so the setProgress call above does not reach
		// it.
		speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				SharedPreferences.Editor editor = settings.preferences.edit();
				// Progress 5 stores 0.5f, and progress 0 stores a rate of 0.0f; each move is
				// committed synchronously.
				editor.putFloat("preference_speech_rate", (float) ((i * 1.0) / 10));
				editor.commit();

				// The sample plays only when the engine that matches the source language reports
				// ready, at the rate read back from SettingsStore.
				if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
					if (SpeechManager.isFirstReady()) {
						speakText(SettingActivity.this, getString(R.string.sample_text), settings.getSpeechRate());
					}
				} else {
					if (SpeechManager.isSecondReady()) {
						speakText(SettingActivity.this, getString(R.string.sample_text), settings.getSpeechRate());
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// setMin exists from API 26; API 28 and later take the minimum from the music stream, and
		// API 26 to 27 use MIN_VOLUME.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			volumeSeekBar.setMin(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMinVolume(AudioManager.STREAM_MUSIC) : MIN_VOLUME);
		}
		// The bar covers the music stream's full range and starts at its current volume.
		volumeSeekBar.setMax(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

				// The stream volume has just been set with flags 0, so no system volume panel
				// appears; the sample is then played at rate 1.0, whatever rate is stored.
				if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
					if (SpeechManager.isFirstReady()) {
						speakText(SettingActivity.this, getString(R.string.sample_text), 1.0f);
					}
				} else {
					if (SpeechManager.isSecondReady()) {
						speakText(SettingActivity.this, getString(R.string.sample_text), 1.0f);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The switch is set before its listener is attached, so the initial value is not written
		// back.
		autoSlideSwitch.setChecked(settings.isAutoSlide());
		autoSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				settings.setAutoSlide(b);
			}
		});

		// Auto-speak counts as on when the key has never been saved.
		autoSpeakSwitch.setChecked(settings.preferences.getBoolean("setting_auto_speak", true));
		autoSpeakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = settings.preferences.edit();
				editor.putBoolean("setting_auto_speak", b);
				editor.commit();
			}
		});

		// Progress is set before the listener is attached, so this initial value is not committed
		// again.
		flashcardIntervalSeekBar.setProgress(settings.getFlashcardInterval());
		flashcardIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				SharedPreferences.Editor editor = settings.preferences.edit();
				editor.putInt("setting_flashcard_interval", i);
				editor.commit();
				// The label shows the value read back through SettingsStore rather than the raw
				// progress.
				flashcardIntervalValue.setText(String.valueOf(settings.getFlashcardInterval()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Static and takes the activity explicitly. The first engine speaks only when the locale is
	 * neither LANG_NOT_SUPPORTED nor LANG_MISSING_DATA, and otherwise a toast is shown. The second
	 * engine shows a toast and opens the TTS data installer only when it is ready and reports
	 * LANG_MISSING_DATA; in every other case it speaks.
	 */
	public static void speakText(SettingActivity settingActivity, String text, float speechRate) {
		if (settingActivity.fromLanguage.contentEquals(settingActivity.getString(R.string.first_language_id))) {
			if (SpeechManager.getFirstTts().isLanguageAvailable(settingActivity.locale) != TextToSpeech.LANG_NOT_SUPPORTED && SpeechManager.getFirstTts().isLanguageAvailable(settingActivity.locale) != TextToSpeech.LANG_MISSING_DATA) {

				SpeechManager.getFirstTts().setSpeechRate(speechRate);
				// In silent mode a toast replaces speech, but the new rate has already been
				// applied to the engine.
				if (AppUtils.isSilentMode(settingActivity)) {
					Toast.makeText(settingActivity, settingActivity.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
				} else {
					// From API 21 speech goes through SpeechHelper; older devices use the
					// three-argument speak with QUEUE_FLUSH, which drops any queued utterances.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						speech.SpeechHelper.speakUtterance(SpeechManager.getFirstTts(), text);
					} else {
						SpeechManager.getFirstTts().speak(text, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			} else {
				Toast.makeText(settingActivity, settingActivity.getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
			}
		} else {

			synchronized (SpeechManager.class) {
			}
			if (SpeechManager.instance.secondReady && SpeechManager.getSecondTts().isLanguageAvailable(settingActivity.locale) == TextToSpeech.LANG_MISSING_DATA) {
				Toast.makeText(settingActivity, settingActivity.getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
				// If no activity handles the install intent, startActivity throws, and the empty
				// catch keeps the screen running.
				try {
					Intent intent = new Intent();
					intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					settingActivity.startActivity(intent);
				} catch (Exception e) {

				}

			} else {
				SpeechManager.getSecondTts().setSpeechRate(speechRate);
				if (AppUtils.isSilentMode(settingActivity)) {
					Toast.makeText(settingActivity, settingActivity.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						speech.SpeechHelper.speakUtterance(SpeechManager.getSecondTts(), text);
					} else {
						SpeechManager.getSecondTts().speak(text, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			}
		}
	}
}
