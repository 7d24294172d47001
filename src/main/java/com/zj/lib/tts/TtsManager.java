/*
 * Manages one shared TextToSpeech engine for the app: choosing and checking an engine, building it
 * lazily, picking a voice language, speaking text, and showing the dialogs around these steps. The
 * engine package, the chosen voice and the parsed voice list live in preferences read through
 * PrefsHelper, so initTTS, showEngineChooser, onCheckTtsFinished and showVoiceChooser all steer
 * getTts through stored keys. After getTts builds the engine, TtsInitListener sets the language on
 * a worker thread, marks TtsReadyState ready and runs any pendingAction on the UI thread.
 * FakeProgressTask animates the init dialog meanwhile, and release tears everything down so the
 * next getTts starts over.
 */
package com.zj.lib.tts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loseweight.weightloss.absworkout.R;
import unnamed.SpeechCallback;

/**
 * Singleton that also serves as its own audio focus listener, so the same object is passed to
 * requestAudioFocus and abandonAudioFocus.
 */
public class TtsManager implements AudioManager.OnAudioFocusChangeListener {
	/**
	 * Built and shown by showInitDialog on the UI thread, filled by updateInitProgress and closed
	 * by dismissInitDialog.
	 */
	AlertDialog initDialog;
	private FakeProgressTask fakeProgressTask;
	private Thread fakeProgressThread;
	/**
	 * Queues new speech after current speech; speakWithListener switches to QUEUE_FLUSH when the
	 * text is marked necessary.
	 */
	private final int defaultMode = TextToSpeech.QUEUE_ADD;
	/**
	 * Caps re-initialisation after a failed speak to one attempt; a successful speak resets it to
	 * 0.
	 */
	private int retryCount = 0;
	/**
	 * Set by initTTS and opened by either button of the no-engine dialog; while null those buttons
	 * only store the "don't show again" flag.
	 */
	private Class<?> settingsActivityClass=null;
	private ProgressDialog loadingDialog;
	/**
	 * Start of the current engine build, used to log the init duration in whole seconds.
	 */
	private long initStartTime;
	/**
	 * Shared monitor for configuring the engine in onInit, shutting it down in release and
	 * shutting it down from the init dialog's cancel button.
	 */
	private Object lock = new Object();
	public TextToSpeech tts;
	/**
	 * Reset to false by every speak call; onDone gives up audio focus only while it is false.
	 */
	private volatile boolean speakCancelled = false;
	/**
	 * Held weakly so the long-lived singleton does not keep a finished Activity alive; dialogs
	 * need an Activity, so they are skipped once it is gone.
	 */
	private WeakReference<Activity> activityRef = null;
	/**
	 * When true, no init dialog, spinner, engine chooser or no-engine dialog is shown, and no
	 * pending action is run after init.
	 */
	public volatile boolean silentMode = false;
	/**
	 * Set true when onInit has finished, whether it succeeded or not; whether speech can actually
	 * play is tracked in TtsReadyState.
	 */
	public volatile boolean ready = false;
	private static volatile boolean isSpeaking = false;
	private Context appContext;
	private AudioManager audioManager;
	/**
	 * Tracks whether focus was granted so updateAudioFocus never requests twice or abandons focus
	 * it does not hold.
	 */
	private boolean audioFocusHeld = false;
	public boolean enabled = true;
	private static TtsManager instance = null;

	/**
	 * Creates the instance on the first call, then passes every caller's context, including the
	 * first, to updateContext, so the newest Activity becomes the owner of later dialogs.
	 */
	public static synchronized TtsManager getInstance(Context context){
		if(instance==null){
			instance = new TtsManager(context);
		}
		instance.updateContext(context);
		return instance;
	}

	/**
	 * Both Exception and Error are caught; if the lookup fails, audioManager stays null.
	 */
	private TtsManager(Context context) {
		updateContext(context);
		try {
			audioManager = (AudioManager) appContext
					.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e){
            e.printStackTrace();
        }

	}

	/**
	 * Tries the store app first by pinning its package; if startActivity throws, the same VIEW
	 * intent is sent again without a package so any app that handles the URI can open it. NEW_TASK
	 * is needed because the context may not be an Activity.
	 */
	public static void openPlayStoreSearch(Context context){
		try {
			Intent goToMarket = new Intent();
			goToMarket.setAction(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
			goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goToMarket.setPackage("com.android.vending");
			context.startActivity(goToMarket);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent goToMarket = new Intent();
				goToMarket.setAction(Intent.ACTION_VIEW);
				goToMarket.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(goToMarket);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public static String getEngineLabel(Context context){
		// Reads the key spelled exactly as showEngineChooser writes it.
		return PrefsHelper.getString(context, "tts_engine_lable", "");
	}

	public static String getVoiceLanguage(Context context) {
		return PrefsHelper.getString(context, "voice_language", "");
	}

	/**
	 * Has the same effect as removeVoiceLanguage; both store an empty string, which LocaleHelper
	 * then resolves.
	 */
	public static void clearVoiceLanguage(Context context) {
		PrefsHelper.putString(context, "voice_language", "");
	}

	public static void removeVoiceLanguage(Context context) {
		PrefsHelper.putString(context, "voice_language", "");
	}

	/**
	 * Sends the install-voice-data action to the engine package stored under "tts_engine_name";
	 * only ActivityNotFoundException is caught.
	 */
	public static void openTtsDataInstall(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			intent.setPackage(PrefsHelper.getString(context,
					"tts_engine_name", ""));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openTtsSettings(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-Activity context leaves the previous activityRef in place, while appContext is always
	 * the application context.
	 */
	public void updateContext(Context context) {
		if (context instanceof Activity) {
			activityRef = new WeakReference<Activity>((Activity) context);
		}
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Builds the engine only when no engine exists yet and an engine package is stored; with no
	 * stored package it returns null, and the caller must go through the engine chooser first. It
	 * is synchronized so concurrent callers cannot build two engines. The returned engine is not
	 * usable at once: TtsReadyState turns true later, in TtsInitListener.
	 */
	public synchronized TextToSpeech getTts() {
		if (tts == null) {
			EventTracker.getInstance().logEvent("TTS初始化","开始");
			initStartTime = System.currentTimeMillis();
			// Clears readiness before building so speak calls made during init are skipped rather
			// than sent to an unconfigured engine.
			TtsReadyState.getInstance().setReady(appContext, false);

			String engineName = PrefsHelper.getString(appContext,
					"tts_engine_name", "");
			if (!TextUtils.isEmpty(engineName)) {
				// The progress dialog and its thread are only started when not silent.
				if (!silentMode) {
					showInitDialog();
					fakeProgressTask = new FakeProgressTask();
					fakeProgressThread = new Thread(fakeProgressTask);
					fakeProgressThread.start();
				}
				// Passing the stored package makes the engine bind to the chosen provider rather
				// than the system default.
				tts = new TextToSpeech(appContext,
						new TtsInitListener(), engineName);
				Log.e("TTSInit", "getTTS silently engine name=" + engineName);
				String local = PrefsHelper.getString(appContext,
						"voice_language", "");
				Log.e("TTSInit", "local=" + local + "--"
						+ LocaleHelper.getLocale(appContext, local).getLanguage());
			}
		}
		// Runs on every call, built or not, so any spinner from showLoading is closed once getTts
		// has been reached.
		hideLoading();
		return tts;
	}

	/**
	 * Receives the engine's init result and moves the follow-up work onto a new thread. It applies
	 * the stored voice language if the engine reports it available, otherwise English; if neither
	 * is available, the engine exists but TtsReadyState stays false. It then marks init finished
	 * and, in non-silent mode, runs the pending action on the UI thread.
	 */
	private class TtsInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(final int status) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Stopping the fake progress first makes the dialog race to 100 instead of
					// continuing its slow climb.
					if (fakeProgressTask != null) {
						fakeProgressTask.requestStop(true);
					}
					if (status == TextToSpeech.SUCCESS) {
						Log.e("TTSInit", "finish");

						try{
							if (tts != null) {
								String localPrefs = PrefsHelper.getString(appContext,
										"voice_language", "");
								Locale mLocale = LocaleHelper.getLocale(appContext, localPrefs);
								// Configuration happens under lock, the same monitor release and
								// the cancel button hold while shutting the engine down and
								// nulling it.
								synchronized (lock) {
									int result1 = tts.isLanguageAvailable(mLocale);
									// Any of the three "available" codes counts, so a missing
									// country variant still accepts the plain language.
									if (result1 == TextToSpeech.LANG_COUNTRY_AVAILABLE
											|| result1 == TextToSpeech.LANG_AVAILABLE
											|| result1 == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
										tts.setLanguage(mLocale);
										tts.setSpeechRate(0.9f);
										tts.setPitch(1.0f);
										TtsReadyState.getInstance().setReady(appContext, true);
									} else {
										// fall back to English when the chosen voice is not available
										int result2 = tts.isLanguageAvailable(Locale.ENGLISH);
										if (result2 == TextToSpeech.LANG_COUNTRY_AVAILABLE
												|| result2 == TextToSpeech.LANG_AVAILABLE
												|| result2 == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
											tts.setLanguage(Locale.ENGLISH);
											tts.setSpeechRate(0.9f);
											tts.setPitch(1.0f);
											TtsReadyState.getInstance().setReady(appContext, true);
										}
									}
								}
								Log.v("TTSInit","TTSInit End time="+System.currentTimeMillis());
								EventTracker.getInstance().logEvent("TTS初始化","成功");
								// Integer division gives whole seconds; for example, 2,500 ms logs
								// as 2.
								EventTracker.getInstance().logEvent("TTS初始化耗时", ""+(System.currentTimeMillis()-initStartTime)/1000);
							} else {
								EventTracker.getInstance().logEvent("TTS初始化失败","tts=null");
							}
						}catch(Exception e){
							if (e != null) {
								EventTracker.getInstance().logEvent("TTS初始化失败", "" + e.getClass() + " "
										+ e.getMessage());
							}
						}
					} else {
						Log.e("TTSInit", "failed");
						EventTracker.getInstance().logEvent("TTS初始化失败", "status=" + status);
					}
					// Set on success and on failure, so it means "init finished" and not "speech
					// works".
					ready = true;
					// The pending action needs a live Activity to post to the UI thread; without
					// one, or in silent mode, it is not run here.
					if (!silentMode) {
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (fakeProgressTask != null) {
										// Repeated here on the UI thread; requesting stop twice
										// has no further effect.
										fakeProgressTask.requestStop(true);
									}
									runPendingAction();
								}
							});
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Returns null when no Activity was ever passed to updateContext or the referenced one has
	 * been collected.
	 */
	private Activity getActivity() {
		return (activityRef != null && activityRef.get() != null) ? activityRef
				.get() : null;
	}

	/**
	 * Readiness is cleared first so speak calls stop using the engine, then the progress thread is
	 * stopped and interrupted. After that the engine is stopped and shut down under lock, and tts
	 * is set to null so the next getTts builds a fresh one. Audio focus is given up too.
	 */
	public void release() {
		TtsReadyState.getInstance().setReady(appContext, false);
		if (fakeProgressTask != null) {
			fakeProgressTask.requestStop(true);
			fakeProgressTask = null;
		}
		if (fakeProgressThread!=null){
			fakeProgressThread.interrupt();
			fakeProgressThread=null;
		}
		synchronized (lock) {
			try {
				if (tts != null) {
					tts.stop();
					tts.shutdown();
					tts = null;
				}
				updateAudioFocus(false);
				Log.e("TTSInit", "destroy tts");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hook run once after init completes; speakTestText uses it to defer the test until the
	 * rebuilt engine is ready.
	 */
	public interface PendingAction {
		/**
		 * called on UI Thread
		 */
		public void onReady();
	}

	public PendingAction pendingAction;

	/**
	 * Simulates init progress up to 80 with a slowing pace: steps 1–19 wait 1 s, 20–39 wait 1.5 s,
	 * 40–59 wait 2 s, and 60–80 wait 2.5 s, about 141.5 s in all. Without a stop request it goes
	 * straight from 80 to 100 and closes the dialog.
	 */
	private class FakeProgressTask implements Runnable {
		private final int maxProgress = 80;
		private int progress = 0;
		private volatile boolean stopRequested=false;
		private int lastProgress=0;
		@Override
		public void run() {
			try {

				// A thread interrupted before it starts, for example by release, exits without
				// touching the dialog.
				if (Thread.currentThread().isInterrupted()){
					return;
				}
				while (progress < maxProgress && !stopRequested) {
					++progress;
					if (progress<20){
						Thread.sleep(1000);
					}else if (progress >= 20 && progress < 40) {
						Thread.sleep(1500);
					} else if (progress >= 40 && progress < 60) {
						Thread.sleep(2000);
					} else {
						Thread.sleep(2500);
					}
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateInitProgress(progress);
							}
						});
					}
					lastProgress=progress;
				}
				// Fills the rest in four steps 100 ms apart; for example, from lastProgress 40
				// each step adds (100-40)/4 = 15, giving 55, 70, 85 and then a fixed 100.
				if (stopRequested){
					// finish the remaining progress in four quick steps
					for (int i = 0; i < 4; i++) {
						if (i<3){
							progress+=(100-lastProgress)/4;
						}else{
							progress=100;
						}
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateInitProgress(progress);
								}
							});
						}
						Thread.sleep(100);
					}
				}
				DebugLog.log(appContext, "--fakeprogress set 100--"+appContext);
				// updateInitProgress and dismissInitDialog post to the UI thread themselves, so
				// calling them from this worker thread works.
				updateInitProgress(100);
				dismissInitDialog();
			} catch (InterruptedException ex){
				Thread.currentThread().interrupt();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Written from other threads; volatile lets the loop see the change on its next check.
		 */
		public void requestStop(boolean stop){
			this.stopRequested=stop;
		}
	}

	/**
	 * Uses the current silentMode to decide whether a failure shows the no-engine dialog.
	 */
	public void checkTtsData(Activity context, String engineName) {
		startCheckTtsData(context, engineName,silentMode);
	}

	/**
	 * Starts the engine's CHECK_TTS_DATA activity with request code 2; the caller's
	 * onActivityResult must pass the result to onCheckTtsFinished. With an empty engine name, a
	 * throwaway engine is built only to list engines, the first engine's package is used, and the
	 * throwaway is shut down. Any exception shows the no-engine dialog unless isSilent.
	 */
	public void startCheckTtsData(Activity context, String engineName,boolean isSilent) {
		Log.e("TTSInit", "startCheckTTS  start");
		try {
			Intent checkIntent = new Intent();
			checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			if (!engineName.equals("")) {
				checkIntent.setPackage(engineName);
			} else {
				TextToSpeech tts = new TextToSpeech(context, null);
				if (tts.getEngines().size() >= 1) {
					checkIntent.setPackage(tts.getEngines().get(0).name);
				}
				tts.shutdown();
			}
			context.startActivityForResult(checkIntent, 2);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isSilent) {
				showNoTtsDialog(context, false);
			}
		}
		Log.e("TTSInit", "startCheckTTS  end");
	}

	/**
	 * Runs the check only while no voice list has been stored, and always silently, so no dialog
	 * appears on failure.
	 */
	public void checkVoiceConfig(Activity activity) {
		if (TextUtils.isEmpty(PrefsHelper.getString(activity,
				"voice_config", ""))) {
			startCheckTtsData(activity,
					PrefsHelper.getString(activity, "tts_engine_name",
							""),true);
		}
	}

	/**
	 * arg1 is the activity result code; on success getTts builds the engine for the stored
	 * package, and on failure the spinner closes and, unless silent, the no-engine dialog appears.
	 */
	public boolean onCheckTtsFinished(Context context, int arg1, Intent data) {
		Log.e("TTSInit", "checkTTSFinished start");
		boolean isSucc = parseVoiceListResult(context, arg1, data);
		if (!isSucc) {
			hideLoading();
			if (!silentMode) {
				showNoTtsDialog(context, true);
			}
		} else {
			getTts();
		}
		Log.e("TTSInit", "checkTTSFinished end");
		return isSucc;
	}

	/**
	 * Stores the check result as JSON under "voice_config": on pass,
	 * {"result":"success","data":"<JSON array string>"}; otherwise {"result":"failed"}.
	 * showVoiceChooser reads it back in this format. Code 1 is
	 * TextToSpeech.Engine.CHECK_VOICE_DATA_PASS. A pass with no voice list returns false and
	 * leaves the stored value unchanged.
	 */
	private boolean parseVoiceListResult(Context context, int resultCode,
			Intent checkIntent) {
		boolean isSucc = false;
		JSONObject jp = new JSONObject();
		if (resultCode == 1) {
			ArrayList<String> voiceList = (ArrayList<String>) checkIntent
					.getSerializableExtra("availableVoices");
			if (voiceList == null) {
				return false;
			}
			JSONArray ja = new JSONArray();
			for (String voice : voiceList) {
				// skip voices whose language (and country) is already listed
				boolean isMatch = false;
				try {
					for (int m = 0; m < ja.length(); m++) {
						String[] savedvoices = ja.getString(m).split("-");
						String[] voices = voice.split("-");
						if (savedvoices.length == voices.length) {
							if (savedvoices.length == 1) {
								if (savedvoices[0].equals(voices[0])) {
									isMatch = true;
									break;
								}
							} else if (savedvoices.length > 1) {
								if (savedvoices[0].equals(voices[0])
										&& savedvoices[1].equals(voices[1])) {
									isMatch = true;
									break;
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isMatch) {
					ja.put(voice);
				}
			}
			try {
				jp.put("result", "success");
				jp.put("data", ja.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isSucc = true;
		} else {
			try {
				jp.put("result", "failed");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("TTSInit", "voice_config:" + jp.toString());
		PrefsHelper.putString(context, "voice_config",
				jp.toString());
		return isSucc;
	}

	/**
	 * Clearing both the list and the chosen language makes checkVoiceConfig run the data check
	 * again.
	 */
	public static void resetVoiceConfig(Context context){
		PrefsHelper.putString(context, "voice_config", "");
		removeVoiceLanguage(context);
	}

	/**
	 * Shown until the user presses either button once; both store "show_no_tts_tip" as true
	 * permanently. The positive button reads "Settings" for a check result and "OK" otherwise, and
	 * either way opens settingsActivityClass when it is set.
	 */
	public void showNoTtsDialog(final Context context, final boolean isCheckResult) {
		if (!PrefsHelper.getBoolean(context, "show_no_tts_tip", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle(R.string.ttslib_tip);
			builder.setMessage(R.string.ttslib_no_tts_engine);
			builder.setPositiveButton(isCheckResult?R.string.ttslib_setting:R.string.ttslib_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					PrefsHelper.putBoolean(
							context,
							"show_no_tts_tip",
							true);
					if(settingsActivityClass!=null){
						try {
							Intent intent = new Intent(context, settingsActivityClass);
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(
									context,
									context.getString(R.string.ttslib_no_tts_engine),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			builder.setNegativeButton(R.string.ttslib_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							PrefsHelper.putBoolean(
									context,
									"show_no_tts_tip",
									true);
						}
					});
			builder.create();
			builder.show();
		}
	}

	/**
	 * Posts to the UI thread and dismisses any earlier init dialog first, so only one is open. The
	 * dialog is not cancelable, so only the button or dismissInitDialog closes it. Cancel shuts
	 * the engine down and nulls it so a later getTts rebuilds it, and interrupts the progress
	 * thread. initDialog is assigned even when the Activity is finishing, but it is not shown
	 * then.
	 */
	private void showInitDialog() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissInitDialog();
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity)
								.setTitle(R.string.ttslib_initialize_tts)
								.setView(R.layout.ttslib_dialog_cancelableprogress)
								.setPositiveButton(R.string.ttslib_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												synchronized (lock) {
													if (tts!=null) {
														tts.shutdown();
														tts = null;
													}
												}
												if (fakeProgressThread!=null){
													fakeProgressThread.interrupt();
													fakeProgressThread=null;
												}
												EventTracker.getInstance().logEvent("TTS初始化弹窗","点击Cancel");
											}
										}).setCancelable(false);
						initDialog = builder.create();
						if (!activity.isFinishing()){
							initDialog.show();
							EventTracker.getInstance().logEvent("TTS初始化弹窗","弹出");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Posts the dismissal to the UI thread, so it can be called from the progress worker thread.
	 */
	private void dismissInitDialog(){
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (initDialog != null && initDialog.isShowing()) {
							DebugLog.log(appContext,"--fakeprogress set 100 3--");
							initDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Does nothing when the dialog is not showing; the dialog layout must contain the views
	 * progress and progress_number.
	 */
	private void updateInitProgress(final int progress) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (initDialog != null && initDialog.isShowing()) {
						ProgressBar progressBar = (ProgressBar) initDialog.findViewById(R.id.progress);
						progressBar.setProgress(progress);
						((TextView) initDialog.findViewById(R.id.progress_number)).setText(String.format("%1d/%2d", progress, progressBar.getMax()));
					}
				}
			});
		}
	}

	/**
	 * A PendingAction set by speakTestText clears itself after it runs.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.onReady();

		}
	}

	/**
	 * Replaces any open spinner; it is skipped in silent mode or when the Activity is gone or
	 * finishing. The spinner can be closed with back.
	 */
	protected void showLoading() {
		hideLoading();
		if (!silentMode) {
			try {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()){
					Log.v("testTTS",
							"showLoading context=" + activity.toString());
					loadingDialog = new ProgressDialog(
							activity);
					loadingDialog
							.setMessage(appContext.getString(R.string.ttslib_loading));
					loadingDialog.setCancelable(true);
					loadingDialog.setIndeterminate(true);
					loadingDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The reference is cleared only after a showing dialog has been dismissed; a dialog that is
	 * not showing is kept.
	 */
	protected void hideLoading() {
		try {
			Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?"
					+ (loadingDialog != null));


			if (loadingDialog != null && loadingDialog.isShowing()) {
				Log.v("testTTS",
						"hideLoading indeterminateProgressDialog.isShowing() ?"
								+ loadingDialog.isShowing());
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On API 14 and above, a missing engine package opens the engine chooser unless silent;
	 * otherwise getTts builds the engine, or returns null in silent mode when no engine is stored.
	 * Below 14 it runs the voice-data check with the default engine. The spinner shown first is
	 * closed by getTts or by showEngineChooser.
	 */
	public void initTTS(Class<?> settingsActivity) {
		Log.v("TTSInit","start initTTS");
		this.settingsActivityClass=settingsActivity;
		showLoading();
		if (Build.VERSION.SDK_INT >= 14) {
			String engineName = PrefsHelper.getString(appContext,
					"tts_engine_name", "");
			if (!silentMode && TextUtils.isEmpty(engineName)) {
				showEngineChooser(appContext);
			} else {
				getTts();
			}
		} else {
			Activity a =getActivity();
			if (a !=null) {
				checkTtsData(a, "");
			}
		}
	}

	public void speak(Context context, String aphorismText, boolean necessary) {
		speakWithListener(context, aphorismText, necessary,null);
	}

	/**
	 * Lowercases the text and turns null or empty text into "". The text doubles as the utterance
	 * id, so the callback receives the spoken text. Nothing is spoken unless an engine exists and
	 * TtsReadyState is ready, though getTts may start building one. The progress listener is
	 * replaced on every call, so the latest callback receives completions.
	 */
	public void speakWithListener(final Context context,String aphorismText, boolean necessary, final SpeechCallback speechCallback){
		if(!TextUtils.isEmpty(aphorismText)){
			aphorismText = aphorismText.toLowerCase();
		}else {
			aphorismText="";
		}

		TextToSpeech tts = getTts();
		this.speakCancelled = false;

		if (tts != null && TtsReadyState.getInstance().isReady(context)) {
			try {
				final String ttsSpeech = aphorismText;
				int mode = defaultMode;
				if (necessary) {
					mode = TextToSpeech.QUEUE_FLUSH;
				}
				int result = -1;
				// Lollipop and later take the utterance id as an argument; older versions pass it
				// in the params map.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					result = tts.speak(ttsSpeech, mode, null, ttsSpeech);
				} else {
					HashMap<String, String> p = new HashMap<String, String>();
					p.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ttsSpeech);
					result = tts.speak(ttsSpeech, mode, p);
				}
				// UtteranceProgressListener exists from API 15; older versions only get a
				// completion callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
							isSpeaking = true;
							updateAudioFocus(true);
						}

						@Override
						public void onDone(String s) {
							isSpeaking = false;
							if (!speakCancelled) {
								updateAudioFocus(false);
							}
							if(speechCallback!=null){
								speechCallback.onSpeechDone(s);
							}
						}

						@Override
						public void onError(String s) {
							isSpeaking = false;
							updateAudioFocus(false);
							if(speechCallback!=null){
								speechCallback.onSpeechDone(s);
							}
						}
					});
				} else {
					tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String s) {
							isSpeaking = false;
							updateAudioFocus(false);
							if (speechCallback != null) {
								speechCallback.onSpeechDone(s);
							}
						}
					});
				}
				// The first failure calls getTts again, which only builds an engine if none
				// exists; later failures are only logged until a success resets the counter.
				if (result == TextToSpeech.SUCCESS) {
					retryCount = 0;
				} else {
					if (retryCount < 1) {
						EventTracker.getInstance().onSpeakFailed(context);
						getTts();
						retryCount++;
					}
					EventTracker.getInstance().logEvent("TTS播放失败", "" + result);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (e != null) {
					EventTracker.getInstance().logEvent("TTS播放ERROR", e.getClass() + " " + e.getMessage());
				}
			}
		}
	}

	/**
	 * With a ready engine the test runs at once; otherwise the engine is released and rebuilt, and
	 * the test is deferred to a pendingAction. TtsInitListener runs that action on the UI thread,
	 * where AsyncTask.execute must be called. The action clears itself after starting the task.
	 */
	public void speakTestText(final String text,
			final TestCompleteCallback callback) {
		Log.v("testTTS", "text=" + text);
		if (TtsReadyState.getInstance().isReady(appContext)) {
			new TestSpeakTask(callback).execute(text);
		} else {
			release();
			getTts();
			pendingAction = new PendingAction() {
				@Override
				public void onReady() {
					new TestSpeakTask(callback).execute(text);
					pendingAction = null;
				}
			};

		}
	}

	/**
	 * Shows the spinner, speaks the text in the background, waits 1.5 s, then closes the spinner
	 * and asks the user whether they heard it.
	 */
	private class TestSpeakTask extends AsyncTask<String, Void, Void> {

		private TestCompleteCallback callback;

		public TestSpeakTask(TestCompleteCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			Log.v("testTTS", "showLoading");
			showLoading();
		}

		@Override
		protected Void doInBackground(String... texts) {


			if (texts != null && texts.length >= 1) {
				Log.v("testTTS", "doInBackground-"
						+ System.currentTimeMillis());
				TextToSpeech tts=getTts();
				if (tts != null && TtsReadyState.getInstance().isReady(appContext)) {
					tts.speak(texts[0], TextToSpeech.QUEUE_FLUSH, null);
					Log.v("TTSInit", "speak test tts text:"+texts[0]);
				} else {
					// When the engine is not ready, waits 3 s and speaks anyway if an engine
					// object exists, without checking readiness again.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (tts != null) {
						tts.speak(texts[0], TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			}
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onTestFinished(aVoid);
		}

		protected void onTestFinished(Void v) {
			hideLoading();
			showTestResultDialog(callback);
			Log.v("testTTS", "hideLoading");
		}
	}

	public interface TestCompleteCallback {
		public void onComplete();
	}

	/**
	 * "Yes" just closes the dialog; "No" opens the not-heard dialog with the same callback.
	 */
	public void showTestResultDialog(final TestCompleteCallback callback) {
		try {
			Activity context = getActivity();
			if (context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage(R.string.ttslib_test_result_tip);
				builder.setPositiveButton(R.string.ttslib_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.ttslib_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								showNotHearDialog(callback);
							}
						});
				builder.create();
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "More engines" opens the store search; "choose engine" calls the callback if one was given,
	 * otherwise it opens the engine chooser. The dialog needs the support fragment manager, so it
	 * is only shown for an AppCompatActivity; exceptions are swallowed.
	 */
	private void showNotHearDialog(final TestCompleteCallback callback) {
		try {
			NotHearDialog notHearDialog = new NotHearDialog();
			notHearDialog.setOnMoreEnginesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.getInstance().logEvent("TTS听不见声音", "点击更多TTS引擎");
					openPlayStoreSearch(appContext);
				}
			});
			notHearDialog.setOnChooseEngineClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.getInstance().logEvent("TTS听不见声音", "点击选择TTS引擎");
					if (callback == null) {
						showEngineChooser(appContext);
					} else {
						callback.onComplete();
					}
				}
			});
			Activity activity = getActivity();
			if (activity != null && activity instanceof AppCompatActivity) {
				notHearDialog.showDialog(((AppCompatActivity)activity).getSupportFragmentManager(), "TTSLibNotHearDialog");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a throwaway engine only to list installed engines, reading the list before shutting
	 * the engine down; the click handler uses that list later. With no engines, or no Activity, no
	 * dialog appears. Picking an engine releases the current one, resets the session, clears the
	 * voice language and stores the new label and package. It then runs the voice-data check,
	 * whose result must reach onCheckTtsFinished to build the engine.
	 */
	public void showEngineChooser(final Context context) {
		TextToSpeech tts = new TextToSpeech(context, null);
		if (tts != null) {
			final List<TextToSpeech.EngineInfo> engines = tts.getEngines();
			int size = engines.size();
			if (size > 0) {
				final String[] items = new String[size];
				for (int i = 0; i < size; i++) {
					items[i] = engines.get(i).label;
				}
				Activity activity = getActivity();
				if (activity != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(R.string.ttslib_tts_engine_list_title);
					// -1 means no item is preselected.
					builder.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									TextToSpeech.EngineInfo engineInfo = engines.get(which);
									Log.e("TTSInit", "TTS Engine change from="
											+ PrefsHelper.getString(context,
											"tts_engine_name", "")
											+ ",to=" + engineInfo.name);
									release();
									TtsSessionHolder.from(context).reset();
									clearVoiceLanguage(context);
									PrefsHelper.putString(context,
											"tts_engine_lable",
											engineInfo.label);
									PrefsHelper.putString(context,
											"tts_engine_name",
											engineInfo.name);
									PrefsHelper.putBoolean(context,
											"is_selected_preferred_tts_engine",
											true);
									EventTracker.getInstance().logEvent("TTS用户选择引擎",
											engineInfo.name);
									showLoading();
									// The data check needs an Activity for startActivityForResult;
									// with any other context only the spinner is closed.
									if (context instanceof Activity) {
										checkTtsData((Activity) context,
												engineInfo.name);
									} else {
										hideLoading();
									}
									dialog.dismiss();
								}
							});
					builder.create();
					builder.show();
				}
			}
			tts.shutdown();
		}
		hideLoading();
	}

	/**
	 * An empty or malformed "voice_config" makes the JSONObject constructor throw and falls to the
	 * outer catch, and a "failed" result takes the install path; both open the install-voice-data
	 * screen. Otherwise each stored code is shown in the UI locale, for example "en" as "English"
	 * and "en-US" as "English - United States" under an English locale. The stored language is
	 * preselected.
	 */
	public void showVoiceChooser(final Context context,
			final DialogInterface.OnClickListener listener) {
		int choose = -1;
		String voiceConfig = PrefsHelper.getString(context,
				"voice_config", "");
		JSONObject jp;
		try {
			jp = new JSONObject(voiceConfig);
			if (voiceConfig.equals("") || jp.getString("result").equals("failed")) {
				try {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
                    Toast.makeText(
                            context,
                            context.getString(R.string.ttslib_no_tts_engine),
                            Toast.LENGTH_LONG).show();
				}
			} else {
				String language = PrefsHelper.getString(context,
						"voice_language", "");
				try {
					final JSONArray voiceList = new JSONArray(jp.getString("data"));

					String[] items = new String[voiceList.length()];
					for (int i = 0; i < voiceList.length(); i++) {
						String voice = voiceList.optString(i);
						if (voice.equals(language)) {
							choose = i;
						}
						String[] voices = voice.split("-");
						Locale obj = context.getResources().getConfiguration().locale;
						if (voices.length == 1) {
							items[i] = (new Locale(voices[0])
									.getDisplayLanguage(obj));
						} else if (voices.length > 1) {
							items[i] = (new Locale(voices[0], voices[1])
									.getDisplayLanguage(obj)
									+ " - " + new Locale(
									voices[0],
									voices[1])
									.getDisplayCountry(obj));
						} else {
							items[i] = "";
						}
					}
					Activity activity = getActivity();
					if (activity != null) {
						new AlertDialog.Builder(activity).setSingleChoiceItems(items,
								choose,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										try {
											PrefsHelper
													.putString(context,
															"voice_language",
															voiceList
																	.getString(which));
											EventTracker.getInstance().logEvent("TTS点击切换tts语言", "");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Rebuilding the engine makes TtsInitListener apply the
										// newly stored language.
										release();
										getTts();
										TtsSessionHolder
												.from(context)
												.reset();

										if (listener != null) {
											listener.onClick(dialog, which);
										}

									}
								}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
						context.startActivity(intent);
					} catch (ActivityNotFoundException e1) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				context.startActivity(intent);
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Focus changes are ignored; speech keeps playing through losses of focus.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Works only when the "speaker_enable_request_audio_focus" preference is on. When speech
	 * starts it requests transient, duckable focus on the music stream, and when speech ends it
	 * gives that focus up. audioFocusHeld turns repeated requests or abandons into no-ops.
	 */
	private void updateAudioFocus(boolean request) {

		if (!PrefsHelper.getBoolean(appContext, "speaker_enable_request_audio_focus",false)) {
			return;
		}
		if (request && !audioFocusHeld) {
			audioFocusHeld = audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		} else if (!request && audioFocusHeld) {
			audioManager.abandonAudioFocus(this);
			audioFocusHeld = false;
		}
	}

    /**
     * Returns null for an empty name or an empty list; otherwise it returns the first engine whose
     * package name matches exactly, skipping entries with an empty name.
     */
    public static TextToSpeech.EngineInfo findEngineByName(String engineName, List<TextToSpeech.EngineInfo> engineList) {
        if (TextUtils.isEmpty(engineName) || engineList.size() < 1) {
            return null;
        }
        for (TextToSpeech.EngineInfo engineInfo : engineList) {
            if (!TextUtils.isEmpty(engineInfo.name)
                    && engineName.equals(engineInfo.name)) {
                return engineInfo;
            }
        }

        return null;
    }


}
