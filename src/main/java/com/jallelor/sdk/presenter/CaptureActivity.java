/*
 * Runs the face-capture screen. onCreate reads a CaptureConfig from the launching intent, or uses
 * defaults, binds the layout's views and stores push tokens in CameraConfig preferences. It then
 * builds a CapturePresenter wired to the camera, encoder, streamer and API client. The presenter
 * drives the screen through the CaptureView callbacks below, and this class sends state changes
 * back through changeState on touches, on privacy-policy dismissal and when instructions are
 * skipped. finishCapture reports the outcome in a way that depends on the claim type.
 */
package com.jallelor.sdk.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallelor.sdk.ui.OvalView;
import com.jallelor.sdk.ui.PrivacyPolicyFragment;
import com.jallelor.sdk.ui.dialog.CaptureProgressDialog;
import com.jallelor.sdk.ui.dialog.InfoDialog;
import com.jallelor.sdk.ui.dialog.IntroDialog;

import app.capture.CaptureConfig;
import app.capture.CaptureException;
import app.capture.ColorRes;
import app.capture.IdRes;
import app.capture.LayoutRes;
import app.capture.StringRes;
import app.capture.camera.CameraProvider;
import app.capture.system.H264Encoder;
import app.capture.system.WindowFlagsController;
import app.capture.core.config.CameraConfig;
import app.capture.model.Claim;
import app.capture.model.InfoMessage;
import app.capture.stream.HttpApiClient;
import app.capture.stream.Streamer;
import app.capture.util.AppInfo;
import app.capture.util.Fonts;
import app.capture.util.Logger;

import java.util.Locale;

/** Default Activity to guide the user through the capture process. */
public final class CaptureActivity extends Activity implements PrivacyPolicyFragment.Listener, IntroDialog.Listener, CaptureView {
	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Stays null unless the config names a locale; onConfigurationChanged re-applies it only when
	 * it is set.
	 */
	private Locale locale = null;
	
	/**
	 * Created in onCreate before startVerification uses it; onStop and hideCamera use it to turn
	 * the secure and keep-screen-on window flags back off.
	 */
	private WindowFlagsController windowFlagsController;
	private Vibrator vibrator;
	/*default*/ TextView optionsTextView;
	/*default*/ Button paramsButton;
	/*default*/ ImageView imageView;
	/*default*/ ProgressBar spinnerProgressBar;
	/*default*/ ProgressBar progressBar;
	/*default*/ TextView countdownView;
	/*default*/ TextView streamStatusView;
	/*default*/ TextView debugTextView;
	/*default*/ OvalView ovalView;
	/**
	 * Which layout view backs messageView and which backs faceMessageView depends on
	 * isShowHelpScreen in onCreate, so both fields can point at either text view.
	 */
	TextView messageView;
	TextView faceMessageView;
	/*default*/ ImageView sunImageView;
	/*default*/ TextView lightingMessageView;
	/*default*/ TextView networkMessageView;
	/*default*/ CameraRenderer cameraRenderer;
	/*default*/ ImageView uploadLogoView;
	/*default*/ TextView debugMessageView;

	/*default*/ LocalBroadcastManager broadcastManager;
	/**
	 * Stores a token broadcast inside the app under "device_token", the same preference key
	 * onCreate fills from the "push_token" intent extra. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared against the one string the filter in onCreate registers.
			if(action.equals("com.jallelor.sdk.JalleLor.RECEIVE_TOKEN")) {
				String value = intent.getStringExtra("token");
				Logger.debug(TAG, "pushTokenReceiver got " + value);
				preferences.put("device_token", value);
			}
		}
	};

	private CapturePresenter presenter;
	private CaptureConfig config;
	private CameraConfig preferences;

	private Claim claim;

	/**
	 * Kept as fields so that onStop can dismiss whatever dialog is still open when the screen
	 * leaves the foreground.
	 */
	private CaptureProgressDialog progressDialog;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the bundle or its parcelable is missing, config falls back to a default
		// CaptureConfig, so config is never null after this.
		Bundle bundle = getIntent().getBundleExtra("extra_jallelor_config_bundle");
		if (bundle != null)
			config = bundle.getParcelable("extra_jallelor_config");
		if (config == null)
			config = new CaptureConfig();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter tokenFilter = new IntentFilter();
		tokenFilter.addAction("com.jallelor.sdk.JalleLor.RECEIVE_TOKEN");
		// Registered before the presenter starts, so a token delivered during setup is still
		// stored.
		broadcastManager.registerReceiver(tokenReceiver, tokenFilter);

		setContentView(LayoutRes.jallelor__activity_capture);

		ovalView = findViewById(IdRes.jallelor__ovalView);
		debugTextView = findViewById(IdRes.jallelor__debugTextView);
		optionsTextView = findViewById(IdRes.jallelor__optionsTextView);
		imageView = findViewById(IdRes.jallelor__imageView);
		sunImageView = findViewById(IdRes.jallelor__sunImageView);
		lightingMessageView = findViewById(IdRes.jallelor__textViewLightingMessage);
		networkMessageView = findViewById(IdRes.jallelor__textViewNetworkMessage);
		ImageView statusIconView = findViewById(IdRes.jallelor__statusIconImageView);
		paramsButton = findViewById(IdRes.jallelor__paramsButton);
		streamStatusView = findViewById(IdRes.jallelor__textViewStreamStatus);
		spinnerProgressBar = findViewById(IdRes.jallelor__progressSpinner);
		progressBar = findViewById(IdRes.jallelor__progressBar);
		countdownView = findViewById(IdRes.jallelor__textViewCountdown);
		cameraRenderer = findViewById(IdRes.jallelor__renderer_view);
		uploadLogoView = findViewById(IdRes.jallelor__imageViewUploadLogo);
		debugMessageView = findViewById(IdRes.jallelor__textViewDebug);
		
		// With the help screen on, the two message views keep their layout ids but swap text
		// sizes; otherwise the ids are swapped between the two fields. Either way, the roles of
		// the two views are exchanged.
		if (config.isShowHelpScreen()) {
			messageView = findViewById(IdRes.jallelor__messageTextView);
			faceMessageView = findViewById(IdRes.jallelor__textViewFaceMessage);
			float messageSize = messageView.getTextSize();
			float faceMessageSize = faceMessageView.getTextSize();
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, faceMessageSize);
			faceMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize);
		} else {
			faceMessageView = findViewById(IdRes.jallelor__messageTextView);
			messageView = findViewById(IdRes.jallelor__textViewFaceMessage);
		}

		paramsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is made invisible just below, but it still receives clicks routed
				// through dispatchTouchEvent's check.
				presenter.updateViewSettings();
			}
		});
		paramsButton.setVisibility(View.INVISIBLE);
		debugTextView.setVisibility(View.INVISIBLE);
		debugMessageView.setVisibility(View.INVISIBLE);

		preferences = new CameraConfig(this);
		windowFlagsController = new WindowFlagsController(getWindow());
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// The claim must exist before createPresenter, because a failure there calls
		// finishCapture, which reads the claim type.
		claim = new Claim(getIntent());

		if (!config.isShowTimer())
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE
			);
		
		claim.setServerUrl(config.getServerUrl());
		
		String value = getIntent().getStringExtra("push_token");
		if (value != null && !value.isEmpty()) {
			Logger.debug(TAG, "found push token during create: " + value);
			preferences.put("device_token", value);
		}
		
		// locale
		if (config.getLocale() != null && config.getLocale().length() > 0) {
			// This local shadows the config field, which is why the lines below use this.config.
			Configuration config = getBaseContext().getResources().getConfiguration();
			locale = new Locale(this.config.getLocale());
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		// The presenter is built before startVerification and before the colors and fonts are
		// applied. Any later CaptureView callback relies on views already found above.
		createPresenter();
		startVerification();

		uploadLogoView.setBackgroundColor(this.config.getBackgroundColor());
		streamStatusView.setTextColor(this.config.getMaxRetries());
		spinnerProgressBar.getIndeterminateDrawable().setColorFilter(this.config.getTimeoutSeconds(),
				PorterDuff.Mode.SRC_IN);
		progressBar.getProgressDrawable().setColorFilter(this.config.getTimeoutSeconds(),
				PorterDuff.Mode.SRC_IN);

		setThemeColor(this.config.getNeutralColor());

		Typeface regularTypeface = Fonts.load(this, this.config.getRegularFont());
		Fonts.apply(debugTextView, regularTypeface);
		Fonts.apply(optionsTextView, regularTypeface);
		Fonts.apply(lightingMessageView, regularTypeface);
		Fonts.apply(networkMessageView, regularTypeface);
		Fonts.apply(faceMessageView, regularTypeface);
		Fonts.apply(debugMessageView, regularTypeface);
		Typeface boldTypeface = Fonts.load(this, this.config.getBoldFont());
		Fonts.apply(countdownView, boldTypeface);
		Fonts.apply(messageView, boldTypeface);
		Fonts.apply(streamStatusView, boldTypeface);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(tokenReceiver);
	}

	/**
	 * Builds a rectangle from the view's on-screen position and size, then tests the event's
	 * integer-truncated x and y against it.
	 */
	private static boolean isTouchInside(MotionEvent event, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect touchZone = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
		return touchZone.contains((int)event.getX(), (int)event.getY());
	}

	// Re-applies the configured locale after a configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	private MotionEvent lastTouchEvent;

	/**
	 * Every touch outside the params button is kept in lastTouchEvent and asks the presenter to
	 * enter the FLASHING state. The event is always passed on to the normal dispatch, so views
	 * still handle it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean touchInsideControlPanel = (isTouchInside(event, paramsButton));
		if (!touchInsideControlPanel) {
			lastTouchEvent = event;
			presenter.changeState(CapturePresenter.CaptureState.FLASHING);
		}
		return super.dispatchTouchEvent(event);
	}

	private void logDiagnostics(String message) {
		// Runs only when isShowProgress is set. It connects the remote logger with a key read from
		// preferences, then logs a banner with the package, app version and device model.
		if (!config.isShowProgress()) return;
		String remoteLoggerKey = preferences.getDump();
		Logger.getRemoteLogger().connect("logs2.papertrailapp.com", 36060, remoteLoggerKey);
		Logger.info(TAG, "******************************");
		Logger.info(TAG, message.toUpperCase());
		Logger.info(TAG, "------------------------------");
		Logger.info(TAG, "App package name:\t" + getPackageName());
		Logger.info(TAG, "App version:\t" + AppInfo.getVersionName(this));
		Logger.info(TAG, "SDK version:\t4.4.1");
		Logger.info(TAG, "Device model:\t" + Build.MANUFACTURER + " " + Build.MODEL);
		Logger.info(TAG, "******************************");
	}

	/**
	 * Keeps the screen on and marks the window secure for the duration of the capture, then logs
	 * diagnostics naming the claim type.
	 */
	private void startVerification() {
		windowFlagsController.setKeepScreenOn(true);
		windowFlagsController.setFlagSecure(true);
		logDiagnostics("Verify via " + claim.getType().toString());
	}

	private void createPresenter() {
		// Releases the shared camera provider first, so the controller created below does not
		// contend with an earlier holder.
		CameraProvider.getInstance().release();
		H264Encoder videoEncoder = new H264Encoder();
		FrameStream frameStream = new FrameStream(getBaseContext(), preferences, config);
		LuxMonitor luxMonitor = new LuxMonitor(this);
		try {
			Streamer streamer = new Streamer(this, config);
			HttpApiClient apiClient = new HttpApiClient(this, streamer, preferences);
			cameraRenderer.setStartingColors(config);
			FacePresenter facePresenter = FacePresenter.create(getApplicationContext(), config);
			// Picks the first front-facing camera. For example, with cameras 0 (back) and 1
			// (front), cameraIndex becomes 1. It stays -1 when no front camera exists.
			int cameraIndex = -1;
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraIndex = i;
					break;
				}
			}
			CameraController cameraController = CameraController.create(getApplicationContext(), cameraIndex, preferences);
			ImageProcessor imageProcessor = new ImageProcessor(new InfoMessage(preferences), cameraController.getLux(), cameraController.getLockedSubject());
			presenter = new CapturePresenter(this, this.config, getMainLooper(), this, preferences, claim, cameraRenderer, luxMonitor, videoEncoder, frameStream, apiClient, cameraController, imageProcessor, facePresenter);
			// The countdown is enabled only when the intro is configured to be skipped.
			presenter.setCountdownEnabled(this.config.isSkipIntro());

		} catch (CaptureException e) {
			// Any CaptureException during construction ends the capture at once through the normal
			// exit path, so the error is reported according to the claim type.
			finishCapture(false, null, null, e);
		}
	}

	@Override
	public void onCannotStart() {
		presenter.changeState(CapturePresenter.CaptureState.CANNOT_START_CAPTURE);
	}

	@Override
	public void finishCapture(boolean success, String reason, String feedback, CaptureException e) {
		Logger.verbose(TAG, "Exiting... (Verified: " + success +
				", Reason: " + reason +
				", Error: " + e + ")");
		// Reached before the claim exists only if onCreate fails early. The method then just logs
		// and finishes.
		if (claim == null)
			Logger.warn(TAG, "Exiting before claim had a chance to load!");
		else if (claim.getType() == Claim.Type.URL) {
			// In URL mode, back and home presses exit silently through finishAffinity. Any other
			// error shows a modal dialog whose message is chosen by the error reason. A streaming
			// error carrying a "result_timeout" extra maps to the lost-link text, and unmatched
			// reasons keep the unknown-error text.
			if (e != null && (e.getReason() != CaptureException.ErrorReason.USER_PRESSED_BACK && e.getReason() != CaptureException.ErrorReason.USER_PRESSED_HOME)) {
				int messageId = StringRes.jallelor__unknown_error;
				if (e.getReason() == CaptureException.ErrorReason.NETWORK_ERROR)
					messageId = StringRes.jallelor__network_problem_cant_connect;
				else if (e.getReason() == CaptureException.ErrorReason.STREAMING_ERROR) {
					if (e.getExtra("result_timeout") != null) {
						messageId = StringRes.jallelor__lost_internet_link;
					} else
						messageId = StringRes.jallelor__cannot_stream_video;
				}
				else if (e.getReason() == CaptureException.ErrorReason.UNSUPPORTED_DEVICE)
					messageId = StringRes.jallelor__device_not_supported;
				else if (e.getReason() == CaptureException.ErrorReason.ALREADY_ENROLLED)
					messageId = StringRes.jallelor__username_already_enrolled;
				else if (e.getReason() == CaptureException.ErrorReason.UNKNOWN_IDENTITY)
					messageId = StringRes.jallelor__unknown_identity;
				else if (e.getReason() == CaptureException.ErrorReason.CAMERA_PERMISSION_DENIED)
					messageId = StringRes.jallelor__camera_permission_denied;
				else if (e.getReason() == CaptureException.ErrorReason.SSL_EXCEPTION)
					messageId = StringRes.jallelor__ssl_exception;
				final String message = getString(messageId);
				// The dialog is built on the UI thread because finishCapture can be called from
				// presenter callbacks. Closing it with OK finishes the whole task, not just this
				// activity.
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(CaptureActivity.this)
								.setTitle(getString(StringRes.jallelor__error))
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(getString(StringRes.jallelor__ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finishAffinity();
									}
								}).show();
					}
				});
			} else
				finishAffinity();
			// Returning here skips the finish() at the end, because finishAffinity has already run
			// or will run from the dialog.
			return;
		} else if (claim.getType() == Claim.Type.Intent) {
			Intent data = new Intent();
			data.putExtra("mode", claim.getMode());
			data.putExtra("username", claim.getUsername());
			// Result codes: 9000 for an error, 9001 when the error is a back or home press, 1000
			// on success with the encrypted token, and 1001 for a non-error failure carrying
			// reason and feedback. For example, onBackPressed yields 9001.
			int result;
			if (e != null) {
				data.putExtra("exception", e);
				result = 9000;
				if (e.getReason() == CaptureException.ErrorReason.USER_PRESSED_BACK || e.getReason() == CaptureException.ErrorReason.USER_PRESSED_HOME)
					result = 9001;
			} else if (success) {
				data.putExtra("encrypted_token", claim.getEncryptedToken());
				result = 1000;
			} else {
				data.putExtra("reason", reason);
				data.putExtra("feedback", feedback);
				result = 1001;
			}
			setResult(result, data);
		} else if (claim.getType() == Claim.Type.GCM) {
			// The message starts as the success text. A non-null reason replaces it, and an
			// exception's localized message overrides both.
			String readableReason = getString(StringRes.jallelor__jallelor_success);
			if (reason != null)
				readableReason = reason;
			if (e != null)
				readableReason = e.getLocalizedMessage();
			final String readableReasonFinal = readableReason;
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(CaptureActivity.this)
					.setMessage(readableReasonFinal)
					.setCancelable(false)
					.setPositiveButton(getString(StringRes.jallelor__ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finishAffinity();
						}
					}).show();
				}
			});
			return;
		} else {
			// Any other claim type only logs an error here; the activity still finishes below with
			// no result set.
			Logger.error(TAG, "-- Unhandled exit case! --");
		}
		finish();
	}
	
	public void requestCameraPermission() {
		// Request code 2001 must match the check in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2001);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, as happens when the request is interrupted, is ignored. A
		// refusal ends the capture with CAMERA_PERMISSION_DENIED, which shows the permission
		// dialog in URL mode and returns 9000 in Intent mode.
		if (requestCode == 2001 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				Logger.info(TAG, "Camera permission granted");
			else {
				Logger.info(TAG, "Camera permission refused");
				finishCapture(false, null, null, new CaptureException(CaptureException.ErrorReason.CAMERA_PERMISSION_DENIED, null));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cameraRenderer.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraRenderer.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(TAG, "*** onStop() ***");
		// Leaving the foreground undoes the window flags set in startVerification and closes open
		// dialogs. The presenter then treats it as a home press, so the capture is ended rather
		// than paused.
		windowFlagsController.setFlagSecure(false);
		windowFlagsController.setKeepScreenOn(false);
		if (progressDialog != null)
			progressDialog.dismiss();
		if (dialog != null)
			dialog.dismiss();
		CaptureException cf = new CaptureException(CaptureException.ErrorReason.USER_PRESSED_HOME, "App sent to background");
		if (presenter != null)
			presenter.finish(false, null, null, cf);
	}

	@Override
	public void onBackPressed() {
		CaptureException cf = new CaptureException(CaptureException.ErrorReason.USER_PRESSED_BACK, "User pressed the back button");
		// The claim is invalidated before finishCapture runs. With USER_PRESSED_BACK, URL mode
		// exits without an error dialog and Intent mode returns 9001.
		presenter.invalidateClaim(cf);
		finishCapture(false, cf.getLocalizedMessage(), null, cf);
	}

	@Override
	public void vibrateAlert() {
		vibrateBriefly();
	}

	private void vibrateBriefly() {
		vibrator.vibrate(75L);
	}

	@Override
	public void setProgressVisible(boolean hidden) {
		streamStatusView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		if (config.isDebugMode())
			spinnerProgressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		else
			progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void setDebugText(String s) {
		debugTextView.setText(s);
	}

	@Override
	public void showInfoDialog(InfoMessage infoMessage) {
		new InfoDialog(this, infoMessage).show();
	}

	@Override
	public void setThemeColor(int color) {
		ovalView.setStrokeColor(color);
		countdownView.setTextColor(color);
	}

	@Override
	public void hideCamera() {
		vibrateBriefly();
		// The view changes are posted to the UI thread, while the vibration happens right away on
		// the calling thread. The secure flag is cleared as the camera preview is replaced by the
		// upload logo.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				windowFlagsController.setFlagSecure(false);
				imageView.setVisibility(View.INVISIBLE);
				cameraRenderer.setVisibility(View.INVISIBLE);
				uploadLogoView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void setSurroundHidden(boolean hidden) {
		ovalView.setHideSurround(hidden);
	}

	@Override
	public void setFaceMessage(String message) {
		// Face messages are dropped entirely when the close button is configured. An announcement
		// is made only when the text changes, so repeated identical updates are not spoken again.
		if (!config.isShowCloseButton()) {
			if (!message.equals(faceMessageView.getText())) {
				faceMessageView.announceForAccessibility(message);
			}
			faceMessageView.setText(message);
		}
	}

	@Override
	public void setFaceMessageVisible(boolean hidden) {
		faceMessageView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		// Hiding the face message also makes the other message view's background transparent
		// (color 0). Showing it restores a translucent black backdrop.
		messageView.setBackgroundColor(hidden ? 0 : getResources().getColor(ColorRes.jallelor__translucent_black));
	}

	@Override
	public void setLightingMessage(int id) {
		lightingMessageView.setText(id);
	}

	@Override
	public void setNetworkMessage(int id) {
		networkMessageView.setText(id);
	}

	@Override
	public void hideSunIcon() {
		sunImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showStreamStatus(int id, double progress) {
		// The string resource is resolved and compared with the current text so an announcement
		// happens only on change. Progress is a fraction scaled to percent; for example, 0.42 sets
		// the bar to 42.
		if (!getString(id).equals(streamStatusView.getText())) {
			streamStatusView.announceForAccessibility(getText(id));
		}
		streamStatusView.setText(id);
		progressBar.setProgress((int)(100*progress));
	}

	@Override
	public void setMessage(int id) {
		if (!getString(id).equals(messageView.getText())) {
			messageView.announceForAccessibility(getString(id));
		}
		messageView.setText(id);
	}

	@Override
	public void setOvalHidden(boolean hidden) {
		ovalView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void setDebugMessage(String s) {
		debugMessageView.setText(s);
	}

	@Override
	public void showInstructions() {
		// The intro dialog is skipped when the "skip_instructions" flag is stored or the face
		// guide is configured, and the presenter moves to CANNOT_START_CAPTURE instead. Otherwise
		// the dialog is kept in the dialog field for onStop.
		if (preferences.getFlag("skip_instructions") || config.isShowFaceGuide())
			presenter.changeState(CapturePresenter.CaptureState.CANNOT_START_CAPTURE);
		else {
			dialog = new IntroDialog(this, preferences, this);
			dialog.show();
		}
	}

	@Override
	public void showPrivacyPolicy(String url, String target) {
		// When the logo option is set, the policy screen is bypassed and the flow moves straight
		// to SHOWING_INSTRUCTIONS, the same state dismissPrivacyPolicy leads to.
		if (config.isShowLogo()) {
			presenter.changeState(CapturePresenter.CaptureState.SHOWING_INSTRUCTIONS);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
				privacyPolicyFragment.setListener(CaptureActivity.this);
				Bundle args = new Bundle();
				args.putString("url", url);
				args.putString("version", target);
				privacyPolicyFragment.setArguments(args);
				privacyPolicyFragment.setPreferences(preferences);
				// The fragment is laid over the whole content area under the tag "privacy_policy".
				// It reports back through the Listener, which leads to dismissPrivacyPolicy.
				getFragmentManager().beginTransaction()
						.add(android.R.id.content, privacyPolicyFragment, "privacy_policy")
						.commit();
			}
		});
	}

	@Override
	public void hideCountdown() {
		countdownView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setStreamStatusMessage(String message, double progress) {
		if (!message.equals(streamStatusView.getText()))
			streamStatusView.announceForAccessibility(message);
		streamStatusView.setText(message);
		progressBar.setProgress((int)(100*progress));
	}

	@Override
	public void showUploadLogo(Bitmap bitmap) {
		uploadLogoView.setImageBitmap(bitmap);
	}

	@Override
	public void dismissPrivacyPolicy(PrivacyPolicyFragment ppf) {
		// Removes the fragment and clears its listener before advancing, so the fragment holds no
		// link back to this activity.
		getFragmentManager().beginTransaction().remove(ppf).commit();
		ppf.setListener(null);
		presenter.changeState(CapturePresenter.CaptureState.SHOWING_INSTRUCTIONS);
	}

	@Override
	public void setSunIcon(int id) {
		sunImageView.setImageDrawable(getResources().getDrawable(id));
	}

	@Override
	public void showCountdownText(String text) {
		countdownView.setText(text);
		countdownView.announceForAccessibility(text);
	}

	@Override
	public void showCountdown() {
		countdownView.setVisibility(View.VISIBLE);
	}

	public void positionCountdown(float offset) {
		ovalView.setVerticalOffset(offset);
		ovalView.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) countdownView.getLayoutParams();
				// Posted so the oval has been laid out with the new offset before its rectangle is
				// read. The countdown's top margin equals the oval's top, and its bottom margin
				// equals the space below the oval. For example, an oval spanning 200 to 900 in a
				// 1200-pixel view gives margins of 200 and 300.
				lp.setMargins(0, (int) ovalView.getRectForOval().top, 0, (int) (ovalView.getHeight() - ovalView.getRectForOval().bottom));
				countdownView.setLayoutParams(lp);
			}
		});
	}
}
