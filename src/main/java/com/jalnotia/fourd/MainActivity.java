/*
 * Runs one results screen for seven draw slots, keeping its data in DrawState's shared static
 * per-slot arrays. At startup it asks for phone-state permission, records an ID and version info
 * in DrawState, sends a first FetchTask, and then re-fetches on a timer while the activity is
 * resumed. refreshView copies the DrawState arrays into either the list of all seven slots
 * (currentView 0) or the detail panel for selectedSlot (1 while that slot is live, 2 when it has
 * finished). Each slot has its own Handler and tick Runnable. The Runnable takes the next index
 * off DrawState.resultQueue and rolls four digits onto it. A menu, rebuilt each time it opens,
 * lists draw dates, and tapping one fetches history for that date.
 */
package com.jalnotia.fourd;

import tracking.ActivityTracker;

import net.IconRes;
import net.ViewIds;
import net.LayoutRes;
import net.StringRes;
import net.StyleRes;
import net.FetchTask;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;

/**
 * Lifecycle order matters here. onCreate resets DrawState and binds every view before
 * checkPhonePermission can reach startDataLoad. onResume and onPause start and stop the periodic
 * re-fetch, and onStart and onStop report to ActivityTracker.
 */
public class MainActivity extends Activity {
	/**
	 * Static, so one live request is shared by every instance; each new live request cancels the
	 * one held here before replacing it.
	 */
	public static FetchTask fetchTask;

	Resources resources;

	/**
	 * Created and attached only in loadAd; stays null until that runs.
	 */
	public BannerView adView;
	
	/**
	 * Slot requested through the launching intent's getComp extra, or "" when the extra is absent.
	 * restoreSelectedSlot maps "1" to "7" onto slots 0 to 6.
	 */
	public String pendingComp;

	RelativeLayout rootLayout;
	LinearLayout mainPanel, menuContainer, adAnchorLayout;
	ScrollView mainScroll;
	ScrollView settingsScroll;
	ImageButton settingsButton, backButton, refreshButton;
	/**
	 * Each per-slot array has seven entries, indexed 0 to 6 in the same order as the DrawState
	 * per-slot arrays.
	 */
	ImageButton[] slotButtons = new ImageButton[7];
	ImageButton[] slotHideButtons = new ImageButton[7];
	ImageButton[] slotBadgeButtons = new ImageButton[7];
	LinearLayout[] slotRows = new LinearLayout[7];

	TextView titleText, headline, subHeadline;
	/**
	 * Three numbers shown per slot on the list view, with column 0 as the newest. refreshView
	 * fills them from pickedIndices and the tick animation rewrites them.
	 */
	TextView[][] numberViews = new TextView[7][3];
	TextView[][] numberDescViews = new TextView[7][3];
	/**
	 * headerNumbers, middleNumbers and tailNumbers cover numberSlots indices 0–2, 3–15 and 16–25,
	 * which is 3 + 13 + 10 = 26 entries. listNumbers instead holds up to ten non-empty middle
	 * entries packed together.
	 */
	TextView[] headerNumbers = new TextView[3];
	TextView[] middleNumbers = new TextView[13];
	TextView[] listNumbers = new TextView[10];
	TextView[] tailNumbers = new TextView[10];

	TableLayout ballGroupTable, ballTable, cardTable, detailTable;

	TextView resultsHeader;
	TextView dateInfoLabel, ticketLabel, ticketValue, ticketCountLabel, ticketCountValue;
	TableLayout dateTable;
	TextView addressInfoLabel, ticketSideLabel, ticketSeriesLabel, ticketSeriesValue, drawDateLabel, drawDateValue;
	TableLayout addressTable;
	TextView signLabel;
	TableLayout signTable;
	TextView signSummaryLabel;
	LinearLayout bannerLayout;
	TableLayout signBoxTable;
	TextView weekLabel;
	TableLayout weekTable;
	TextView modeLabel, modeValue, modeDetailLabel;
	TableLayout modeTable;
	TextView pairLabel;
	TableLayout pairTable;
	TextView pairSummaryLabel;
	TableLayout pairSummaryTable;
	TextView hotCellA, hotCellB, hotCellC, hotCellD, hotCellE, hotCellF, hotCellG, hotCellH, hotCellI;
	TextView trendCell1, trendCell2, trendCell3, trendCell4, trendCell5, trendCell6, trendCell7, trendCell8, trendCell9;
	TextView trendCell10, trendCell11, trendCell12, trendCell13;
	TextView memoLabel, hintText, sidebarLabel, statusLabel, footerLabel, detailText;
	TextView bonusHint, rangeHint;
	TextView sumRowA, sumRowB, sumRowC, sumRowD, sumRowE, sumRowF;

	/**
	 * 0 is the seven-slot list, 1 is detail with ballTable for a live slot, and 2 is detail with
	 * detailTable for a finished slot. Callers test currentView > 0 to mean "in detail".
	 */
	int currentView = 0;
	int selectedSlot = 0;
	/**
	 * Up to three numberSlots indices per slot, with -1 meaning empty. The tick animation pushes
	 * new indices in at [0] and shifts older ones toward [2].
	 */
	int[][] pickedIndices = new int[7][3];

	/**
	 * Per-slot animation state. A value of 0 or less means idle, 100 means "load the next queued
	 * result", and 99 down to 0 are the rolling and settling frames. It ends at -1.
	 */
	public int[] ticks = new int[7];
	/**
	 * Holds the numberSlots index of the result being animated, taken from the head of
	 * resultQueue.
	 */
	public int[] currentDigits = new int[7];
	public int[] rangeCategory = new int[7];
	/**
	 * The four digits currently shown by each slot's rolling animation, each kept in 0–9.
	 */
	public int[][] countdownDigits = new int[7][4];
	public String[] displayValues = new String[7];
	public Handler[] handlers = new Handler[7];
	/**
	 * Milliseconds between animation frames. One result takes 101 frames (one load frame plus
	 * ticks 99 down to 0), so about 101 × 150 = 15150 ms.
	 */
	public long tickDelay = 150L;
	Runnable[] tickRunnables = new Runnable[7];

	/**
	 * Used only for the first post from startRefresh. Every run of refreshRunnable then recomputes
	 * it from DrawState before re-posting.
	 */
	public long refreshInterval = 30000L;
	public Handler refreshHandler = new Handler();
	/**
	 * Self-rescheduling poll. It picks a short or long interval depending on whether any slot is
	 * live, replaces any running live fetch with a new FetchTask(99), and posts itself again.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Refresh faster while any draw is live
			boolean anyLive = false;
			for (int i = 0; i < 7; i++) {
				if (DrawState.resultLive[i]) { anyLive = true; }
			}
			if (anyLive) {
				// Both DrawState settings are in seconds; for example, refreshLive 10 gives a
				// 10000 ms interval.
				refreshInterval = DrawState.refreshLive * 1000;
			} else {
				refreshInterval = DrawState.refreshOff * 1000;
			}
			String query;
			// Appends the DrawState query with "&" when liveUrl already has a query string, and
			// with "?" otherwise.
			if (DrawState.liveUrl.contains("?")) { query = "&" + DrawState.buildRequestQuery(); } else { query = "?" + DrawState.buildRequestQuery(); }
			// Cancelling first means at most one live fetch started from this field is in flight
			// at a time.
			if (fetchTask != null) { fetchTask.cancel(true); }
			(fetchTask = new FetchTask(99)).execute(new String[] { DrawState.liveUrl + query });
			// Because the Runnable re-posts itself, the loop runs until stopRefresh removes it.
			refreshHandler.postDelayed(this, refreshInterval);
		}
	};

	/**
	 * Rebuilt on every showAlert call; kept as a field only so the builder outlives the method.
	 */
	AlertDialog.Builder dialogBuilder;

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the call in onStop, so the tracker gets matching start and stop events for
		// each visible period.
		ActivityTracker.getInstance(this).onActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.getInstance(this).onActivityStop(this);
	}

	/**
	 * Both calls in this class come after READ_PHONE_STATE is granted. getDeviceId can throw, and
	 * the catch lets the ANDROID_ID fallback take over. A value that is null or shorter than 3
	 * characters is also replaced. A failed version lookup leaves the previous DrawState values in
	 * place. The method ends by starting the data load.
	 */
	private void loadDeviceInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			DrawState.userId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DrawState.userId == null || DrawState.userId.length() < 3) {
			try {
				DrawState.userId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			DrawState.versionCode = String.valueOf(packageInfo.versionCode);
			DrawState.appVersion = packageInfo.versionName;
		} catch (Exception e) {
		}
		startDataLoad();
	}

	/**
	 * The order of the first four calls matters. setupListeners loads soundFlags, which the badge
	 * loop below reads. It also creates the per-slot handlers and tick Runnables that any later
	 * scheduleTickIfNeeded call depends on.
	 */
	public void startDataLoad() {
		loadIcons();
		loadPreferences();
		setupListeners();
		cancelNotifications();
		for (int i = 0; i < 7; i++) {
			slotHideButtons[i].setVisibility(View.INVISIBLE);
			// The badge marks slots whose sound is on, using the flags setupListeners has just
			// read from preferences.
			if (DrawState.soundFlags[i]) { slotBadgeButtons[i].setVisibility(View.VISIBLE); } else { slotBadgeButtons[i].setVisibility(View.INVISIBLE); }
			// Setting -1 marks all three picks empty, so refreshView fills them from the first
			// free index.
			pickedIndices[i][0] = -1; pickedIndices[i][1] = -1; pickedIndices[i][2] = -1;
			DrawState.resultQueue[i] = "";
		}

		String firstHost = "";
		// Picks one of the two host prefixes at random for the first request and stores the other
		// in DrawState.altHostPrefix. Each run therefore starts on one host and has the other on
		// record.
		int hostPick = new Random().nextInt(2);
		if (hostPick == 0) { DrawState.altHostPrefix = "alpha2."; firstHost = "alpha1."; }
		else if (hostPick == 1) { DrawState.altHostPrefix = "alpha1."; firstHost = "alpha2."; }
		String[] firstUrls = { "http://" + firstHost + "results.example/api/all4dOld/first?" + DrawState.buildRequestQuery() + "&typ=jLive" };
		(fetchTask = new FetchTask(99)).execute(firstUrls);

		// Posted so the measurement runs after the panel has a layout. Calling getHeight and
		// getTop too early could return 0.
		mainPanel.post(new Runnable() {
			@Override
			public void run() {
				int panelHeight = mainPanel.getHeight();
				int topOffset = slotRows[6].getTop();
				// Scaling applies when the last row starts in the upper 60% of the panel. For
				// example, a 1000 px panel with row 6 at 550 px gives 600 > 550, so applyTextScale
				// runs.
				if (panelHeight * 0.6 > topOffset) { applyTextScale(); }
			}
		});
	}

	/**
	 * Static. It needs DrawState.prefs, which onCreate assigns before the permission check that
	 * leads here. Every key defaults to "0".
	 */
	public static void loadPreferences() {
		DrawState.resultDate = DrawState.prefs.getString("pref_i_rdt", "0");
		DrawState.cacheDate = DrawState.prefs.getString("pref_i_cdt", "0");
		DrawState.language = DrawState.prefs.getString("pref_i_did", "0");
		DrawState.announceIndex = DrawState.prefs.getString("pref_i_ann", "0");
		DrawState.prefs.getString("pref_i_mob", "0");
	}

	/**
	 * Sends a form-encoded POST. It returns true only after a 200 response, and false on a
	 * malformed URL, any other status, or an I/O exception. Keys and values are joined as
	 * key=value pairs separated by "&" and appended verbatim, with no encoding.
	 */
	public static boolean postForm(String urlString, Map parameters) {
		URL url;
		try { url = new URL(urlString); } catch (MalformedURLException e) { e.printStackTrace(); return false; }
		final StringBuilder postData = new StringBuilder();
		// The loop runs outside the try block. A non-String key or value throws ClassCastException
		// to the caller, and registerDevice's own catch handles it.
		for (Iterator iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			postData.append((String) entry.getKey());
			postData.append('=');
			postData.append((String) entry.getValue());
			if (iterator.hasNext()) {
				postData.append('&');
			}
		}
		// The fixed streaming length must be the byte count, not the character count, or the
		// server's Content-Length would not match the body.
		byte postBytes[] = postData.toString().getBytes();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Fixing the length up front makes the connection stream the body with a
			// Content-Length header instead of buffering it.
			connection.setFixedLengthStreamingMode(postBytes.length);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("User-Agent", "AllInOne Android " + System.getProperty("http.agent"));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(postBytes);
			outputStream.close();
			int responseCode = connection.getResponseCode();
			// Only a 200 response stores the token and clears DrawState.registrationPending. Any other
			// code returns false and leaves both as they were.
			if (responseCode != HttpURLConnection.HTTP_OK) { return false; }
			DrawState.prefs.edit().putString("token", DrawState.registrationId).apply();
			DrawState.registrationPending = false;
		} catch (Exception e) { e.printStackTrace(); return false; }
		finally { if (connection != null) { connection.disconnect(); } }
		return true;
	}

	/**
	 * Static registration call. It sends DrawState.registrationId as form field "tok" to notiUrl,
	 * with the shared query appended after "?" or "&" depending on whether notiUrl already has a
	 * query.
	 */
	public static void registerDevice() {
		// Set before the URL check, so an empty notiUrl leaves the flag true with nothing
		// sent.
		DrawState.registrationPending = true;
		String registerUrl = DrawState.notiUrl;
		if (registerUrl != null && registerUrl.length() > 0) {
			String query = DrawState.notiUrl.contains("?") ? "&" + DrawState.buildRequestQuery() : "?" + DrawState.buildRequestQuery();
			String fullUrl = DrawState.notiUrl + query;
			Map<String, String> parameters = new HashMap<>();
			parameters.put("tok", DrawState.registrationId);
			try {
				// The boolean result is dropped. DrawState.registrationPending is what records
				// whether this succeeded.
				postForm(fullUrl, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears every notification this app has posted, so alerts for results now on screen do not
	 * linger.
	 */
	public void cancelNotifications() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Some themes have no action bar, so getActionBar can return null; the catch covers that
		// case.
		try { getActionBar().hide(); } catch (Exception e) { e.printStackTrace(); }
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Called directly so the launching intent's getComp extra lands in pendingComp the same
		// way a later intent's would.
		onNewIntent(getIntent());
		setContentView(LayoutRes.main);
		setTheme(StyleRes.appTheme);
		resources = getResources();
		DrawState.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Clears every per-slot DrawState field to "", false or 0. refreshView's null-or-empty
		// checks then treat each slot as having no data until a fetch fills it.
		for (int i = 0; i < 7; i++) {
			DrawState.resultLive[i] = false; DrawState.resultQueue[i] = "";
			for (int j = 0; j < 26; j++) { DrawState.numberSlots[i][j] = ""; DrawState.numberHit[i][j] = false; DrawState.numberDrawn[i][j] = false; DrawState.numberCounts[i][j] = 0; }
			for (int j = 0; j < 3; j++) { DrawState.prizeSlots[i][j] = ""; DrawState.formattedRows[i][j] = ""; }
			for (int j = 0; j < 6; j++) { DrawState.countSlots[i][j] = ""; }
			for (int j = 0; j < 9; j++) { DrawState.extraSlots[i][j] = ""; }
			// queueParts gets a one-element array holding "", so the loops in refreshView see a
			// non-null array with no usable index.
			DrawState.dateLabel1 = ""; DrawState.resultLabelA[i] = ""; DrawState.formattedLine[i] = ""; DrawState.queueParts[i] = new String[1]; DrawState.queueParts[i][0] = "";
		}
		DrawState.appContext = this;
		DrawState.mainActivity = this;
		DrawState.liveMode = true;
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen size in pixels is stored once in DrawState for other code to read.
		DrawState.screenHeight = metrics.heightPixels; DrawState.screenWidth = metrics.widthPixels;
		DrawState.historyLabels = new String[] { this.getString(StringRes.optionLabel0), this.getString(StringRes.optionLabel1), this.getString(StringRes.optionLabel2), this.getString(StringRes.optionLabel3), this.getString(StringRes.optionLabel4), this.getString(StringRes.optionLabel5) };
		DrawState.liveLabels = new String[] {"0", "1", "2", "3", "4", "5"};
		// Primary labels put compTitle7 first, then compTitle1 to compTitle6, then the overview
		// title, for eight entries in all.
		DrawState.primaryLabels = new String[] { this.getString(StringRes.compTitle7), this.getString(StringRes.compTitle1), this.getString(StringRes.compTitle2), this.getString(StringRes.compTitle3), this.getString(StringRes.compTitle4), this.getString(StringRes.compTitle5), this.getString(StringRes.compTitle6), this.getString(StringRes.overviewTitle) };
		DrawState.secondaryLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7" };

		rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
		mainPanel = (LinearLayout) findViewById(ViewIds.mainPanel);
		mainScroll = (ScrollView) findViewById(ViewIds.mainScroll);
		adAnchorLayout = (LinearLayout) findViewById(ViewIds.adAnchorLayout);
		settingsScroll = (ScrollView) findViewById(ViewIds.settingsScroll);
		menuContainer = (LinearLayout) findViewById(ViewIds.menuContainer);
		settingsButton = (ImageButton) findViewById(ViewIds.settingsButton);
		backButton = (ImageButton) findViewById(ViewIds.backButton);
		refreshButton = (ImageButton) findViewById(ViewIds.refreshButton);
		slotButtons[0] = (ImageButton) findViewById(ViewIds.slotButton0);
		slotButtons[1] = (ImageButton) findViewById(ViewIds.slotButton1);
		slotButtons[2] = (ImageButton) findViewById(ViewIds.slotButton2);
		slotButtons[3] = (ImageButton) findViewById(ViewIds.slotButton3);
		slotButtons[4] = (ImageButton) findViewById(ViewIds.slotButton4);
		slotButtons[5] = (ImageButton) findViewById(ViewIds.slotButton5);
		slotButtons[6] = (ImageButton) findViewById(ViewIds.slotButton6);
		slotHideButtons[0] = (ImageButton) findViewById(ViewIds.slotHideButton0);
		slotHideButtons[1] = (ImageButton) findViewById(ViewIds.slotHideButton1);
		slotHideButtons[2] = (ImageButton) findViewById(ViewIds.slotHideButton2);
		slotHideButtons[3] = (ImageButton) findViewById(ViewIds.slotHideButton3);
		slotHideButtons[4] = (ImageButton) findViewById(ViewIds.slotHideButton4);
		slotHideButtons[5] = (ImageButton) findViewById(ViewIds.slotHideButton5);
		slotHideButtons[6] = (ImageButton) findViewById(ViewIds.slotHideButton6);
		slotBadgeButtons[0] = (ImageButton) findViewById(ViewIds.slotBadgeButton0);
		slotBadgeButtons[1] = (ImageButton) findViewById(ViewIds.slotBadgeButton1);
		slotBadgeButtons[2] = (ImageButton) findViewById(ViewIds.slotBadgeButton2);
		slotBadgeButtons[3] = (ImageButton) findViewById(ViewIds.slotBadgeButton3);
		slotBadgeButtons[4] = (ImageButton) findViewById(ViewIds.slotBadgeButton4);
		slotBadgeButtons[5] = (ImageButton) findViewById(ViewIds.slotBadgeButton5);
		slotBadgeButtons[6] = (ImageButton) findViewById(ViewIds.slotBadgeButton6);
		slotRows[0] = (LinearLayout) findViewById(ViewIds.slotRow0);
		slotRows[1] = (LinearLayout) findViewById(ViewIds.slotRow1);
		slotRows[2] = (LinearLayout) findViewById(ViewIds.slotRow2);
		slotRows[3] = (LinearLayout) findViewById(ViewIds.slotRow3);
		slotRows[4] = (LinearLayout) findViewById(ViewIds.slotRow4);
		slotRows[5] = (LinearLayout) findViewById(ViewIds.slotRow5);
		slotRows[6] = (LinearLayout) findViewById(ViewIds.slotRow6);
		titleText = (TextView) findViewById(ViewIds.titleText);
		numberViews[0][0] = (TextView) findViewById(ViewIds.slot0Number0);
		numberViews[0][1] = (TextView) findViewById(ViewIds.slot0Number1);
		numberViews[0][2] = (TextView) findViewById(ViewIds.slot0Number2);
		numberViews[1][0] = (TextView) findViewById(ViewIds.slot1Number0);
		numberViews[1][1] = (TextView) findViewById(ViewIds.slot1Number1);
		numberViews[1][2] = (TextView) findViewById(ViewIds.slot1Number2);
		numberViews[2][0] = (TextView) findViewById(ViewIds.slot2Number0);
		numberViews[2][1] = (TextView) findViewById(ViewIds.slot2Number1);
		numberViews[2][2] = (TextView) findViewById(ViewIds.slot2Number2);
		numberViews[3][0] = (TextView) findViewById(ViewIds.slot3Number0);
		numberViews[3][1] = (TextView) findViewById(ViewIds.slot3Number1);
		numberViews[3][2] = (TextView) findViewById(ViewIds.slot3Number2);
		numberViews[4][0] = (TextView) findViewById(ViewIds.slot4Number0);
		numberViews[4][1] = (TextView) findViewById(ViewIds.slot4Number1);
		numberViews[4][2] = (TextView) findViewById(ViewIds.slot4Number2);
		numberViews[5][0] = (TextView) findViewById(ViewIds.slot5Number0);
		numberViews[5][1] = (TextView) findViewById(ViewIds.slot5Number1);
		numberViews[5][2] = (TextView) findViewById(ViewIds.slot5Number2);
		numberViews[6][0] = (TextView) findViewById(ViewIds.slot6Number0);
		numberViews[6][1] = (TextView) findViewById(ViewIds.slot6Number1);
		numberViews[6][2] = (TextView) findViewById(ViewIds.slot6Number2);
		numberDescViews[0][0] = (TextView) findViewById(ViewIds.slot0Desc0);
		numberDescViews[0][1] = (TextView) findViewById(ViewIds.slot0Desc1);
		numberDescViews[0][2] = (TextView) findViewById(ViewIds.slot0Desc2);
		numberDescViews[1][0] = (TextView) findViewById(ViewIds.slot1Desc0);
		numberDescViews[1][1] = (TextView) findViewById(ViewIds.slot1Desc1);
		numberDescViews[1][2] = (TextView) findViewById(ViewIds.slot1Desc2);
		numberDescViews[2][0] = (TextView) findViewById(ViewIds.slot2Desc0);
		numberDescViews[2][1] = (TextView) findViewById(ViewIds.slot2Desc1);
		numberDescViews[2][2] = (TextView) findViewById(ViewIds.slot2Desc2);
		numberDescViews[3][0] = (TextView) findViewById(ViewIds.slot3Desc0);
		numberDescViews[3][1] = (TextView) findViewById(ViewIds.slot3Desc1);
		numberDescViews[3][2] = (TextView) findViewById(ViewIds.slot3Desc2);
		numberDescViews[4][0] = (TextView) findViewById(ViewIds.slot4Desc0);
		numberDescViews[4][1] = (TextView) findViewById(ViewIds.slot4Desc1);
		numberDescViews[4][2] = (TextView) findViewById(ViewIds.slot4Desc2);
		numberDescViews[5][0] = (TextView) findViewById(ViewIds.slot5Desc0);
		numberDescViews[5][1] = (TextView) findViewById(ViewIds.slot5Desc1);
		numberDescViews[5][2] = (TextView) findViewById(ViewIds.slot5Desc2);
		numberDescViews[6][0] = (TextView) findViewById(ViewIds.slot6Desc0);
		numberDescViews[6][1] = (TextView) findViewById(ViewIds.slot6Desc1);
		numberDescViews[6][2] = (TextView) findViewById(ViewIds.slot6Desc2);
		headline = (TextView) findViewById(ViewIds.headline);
		subHeadline = (TextView) findViewById(ViewIds.subHeadline);
		ballGroupTable = (TableLayout) findViewById(ViewIds.ballGroupTable);
		ballTable = (TableLayout) findViewById(ViewIds.ballTable);
		detailTable = (TableLayout) findViewById(ViewIds.detailTable);
		cardTable = (TableLayout) findViewById(ViewIds.cardTable);
		headerNumbers[0] = (TextView) findViewById(ViewIds.headerNumber0);
		headerNumbers[1] = (TextView) findViewById(ViewIds.headerNumber1);
		headerNumbers[2] = (TextView) findViewById(ViewIds.headerNumber2);
		middleNumbers[0] = (TextView) findViewById(ViewIds.middleNumber0);
		middleNumbers[1] = (TextView) findViewById(ViewIds.middleNumber1);
		middleNumbers[2] = (TextView) findViewById(ViewIds.middleNumber2);
		middleNumbers[3] = (TextView) findViewById(ViewIds.middleNumber3);
		middleNumbers[4] = (TextView) findViewById(ViewIds.middleNumber4);
		middleNumbers[5] = (TextView) findViewById(ViewIds.middleNumber5);
		middleNumbers[6] = (TextView) findViewById(ViewIds.middleNumber6);
		middleNumbers[7] = (TextView) findViewById(ViewIds.middleNumber7);
		middleNumbers[8] = (TextView) findViewById(ViewIds.middleNumber8);
		middleNumbers[9] = (TextView) findViewById(ViewIds.middleNumber9);
		middleNumbers[10] = (TextView) findViewById(ViewIds.middleNumber10);
		middleNumbers[11] = (TextView) findViewById(ViewIds.middleNumber11);
		middleNumbers[12] = (TextView) findViewById(ViewIds.middleNumber12);
		listNumbers[0] = (TextView) findViewById(ViewIds.listNumber0);
		listNumbers[1] = (TextView) findViewById(ViewIds.listNumber1);
		listNumbers[2] = (TextView) findViewById(ViewIds.listNumber2);
		listNumbers[3] = (TextView) findViewById(ViewIds.listNumber3);
		listNumbers[4] = (TextView) findViewById(ViewIds.listNumber4);
		listNumbers[5] = (TextView) findViewById(ViewIds.listNumber5);
		listNumbers[6] = (TextView) findViewById(ViewIds.listNumber6);
		listNumbers[7] = (TextView) findViewById(ViewIds.listNumber7);
		listNumbers[8] = (TextView) findViewById(ViewIds.listNumber8);
		listNumbers[9] = (TextView) findViewById(ViewIds.listNumber9);
		tailNumbers[0] = (TextView) findViewById(ViewIds.tailNumber0);
		tailNumbers[1] = (TextView) findViewById(ViewIds.tailNumber1);
		tailNumbers[2] = (TextView) findViewById(ViewIds.tailNumber2);
		tailNumbers[3] = (TextView) findViewById(ViewIds.tailNumber3);
		tailNumbers[4] = (TextView) findViewById(ViewIds.tailNumber4);
		tailNumbers[5] = (TextView) findViewById(ViewIds.tailNumber5);
		tailNumbers[6] = (TextView) findViewById(ViewIds.tailNumber6);
		tailNumbers[7] = (TextView) findViewById(ViewIds.tailNumber7);
		tailNumbers[8] = (TextView) findViewById(ViewIds.tailNumber8);
		tailNumbers[9] = (TextView) findViewById(ViewIds.tailNumber9);
		resultsHeader = (TextView) findViewById(ViewIds.resultsHeader);
		dateInfoLabel = (TextView) findViewById(ViewIds.dateInfoLabel);
		dateTable = (TableLayout) findViewById(ViewIds.dateTable);
		addressInfoLabel = (TextView) findViewById(ViewIds.addressInfoLabel);
		addressTable = (TableLayout) findViewById(ViewIds.addressTable);
		signLabel = (TextView) findViewById(ViewIds.signLabel);
		signTable = (TableLayout) findViewById(ViewIds.signTable);
		signSummaryLabel = (TextView) findViewById(ViewIds.signSummaryLabel);
		bannerLayout = (LinearLayout) findViewById(ViewIds.bannerLayout);
		signBoxTable = (TableLayout) findViewById(ViewIds.signBoxTable);
		weekLabel = (TextView) findViewById(ViewIds.weekLabel);
		weekTable = (TableLayout) findViewById(ViewIds.weekTable);
		modeLabel = (TextView) findViewById(ViewIds.modeLabel);
		modeTable = (TableLayout) findViewById(ViewIds.modeTable);
		modeValue = (TextView) findViewById(ViewIds.modeValue);
		pairLabel = (TextView) findViewById(ViewIds.pairLabel);
		pairTable = (TableLayout) findViewById(ViewIds.pairTable);
		pairSummaryLabel = (TextView) findViewById(ViewIds.pairSummaryLabel);
		pairSummaryTable = (TableLayout) findViewById(ViewIds.pairSummaryTable);
		ticketLabel = (TextView) findViewById(ViewIds.ticketLabel);
		ticketValue = (TextView) findViewById(ViewIds.ticketValue);
		ticketCountLabel = (TextView) findViewById(ViewIds.ticketCountLabel);
		ticketCountValue = (TextView) findViewById(ViewIds.ticketCountValue);
		ticketSideLabel = (TextView) findViewById(ViewIds.ticketSideLabel);
		ticketSeriesLabel = (TextView) findViewById(ViewIds.ticketSeriesLabel);
		ticketSeriesValue = (TextView) findViewById(ViewIds.ticketSeriesValue);
		drawDateLabel = (TextView) findViewById(ViewIds.drawDateLabel);
		drawDateValue = (TextView) findViewById(ViewIds.drawDateValue);
		hotCellA = (TextView) findViewById(ViewIds.hotCellA);
		hotCellB = (TextView) findViewById(ViewIds.hotCellB);
		hotCellC = (TextView) findViewById(ViewIds.hotCellC);
		hotCellD = (TextView) findViewById(ViewIds.hotCellD);
		hotCellE = (TextView) findViewById(ViewIds.hotCellE);
		hotCellF = (TextView) findViewById(ViewIds.hotCellF);
		hotCellG = (TextView) findViewById(ViewIds.hotCellG);
		hotCellH = (TextView) findViewById(ViewIds.hotCellH);
		hotCellI = (TextView) findViewById(ViewIds.hotCellI);
		trendCell1 = (TextView) findViewById(ViewIds.trendCell1);
		trendCell2 = (TextView) findViewById(ViewIds.trendCell2);
		trendCell3 = (TextView) findViewById(ViewIds.trendCell3);
		trendCell4 = (TextView) findViewById(ViewIds.trendCell4);
		trendCell5 = (TextView) findViewById(ViewIds.trendCell5);
		trendCell6 = (TextView) findViewById(ViewIds.trendCell6);
		trendCell7 = (TextView) findViewById(ViewIds.trendCell7);
		trendCell8 = (TextView) findViewById(ViewIds.trendCell8);
		trendCell9 = (TextView) findViewById(ViewIds.trendCell9);
		trendCell10 = (TextView) findViewById(ViewIds.trendCell10);
		trendCell11 = (TextView) findViewById(ViewIds.trendCell11);
		trendCell12 = (TextView) findViewById(ViewIds.trendCell12);
		trendCell13 = (TextView) findViewById(ViewIds.trendCell13);
		// The thirteen trend cells get the condensed sans-serif face. applyTextScale may later
		// widen their text horizontally.
		trendCell1.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell2.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell3.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell4.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell5.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell6.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell7.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell8.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell9.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell10.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell11.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell12.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		trendCell13.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		memoLabel = (TextView) findViewById(ViewIds.memoLabel);
		hintText = (TextView) findViewById(ViewIds.hintText);
		bonusHint = (TextView) findViewById(ViewIds.bonusHint);
		rangeHint = (TextView) findViewById(ViewIds.rangeHint);
		sidebarLabel = (TextView) findViewById(ViewIds.sidebarLabel);
		statusLabel = (TextView) findViewById(ViewIds.statusLabel);
		footerLabel = (TextView) findViewById(ViewIds.footerLabel);
		detailText = (TextView) findViewById(ViewIds.detailText);
		sumRowA = (TextView) findViewById(ViewIds.sumRowA);
		sumRowB = (TextView) findViewById(ViewIds.sumRowB);
		sumRowC = (TextView) findViewById(ViewIds.sumRowC);
		sumRowD = (TextView) findViewById(ViewIds.sumRowD);
		sumRowE = (TextView) findViewById(ViewIds.sumRowE);
		sumRowF = (TextView) findViewById(ViewIds.sumRowF);
		modeDetailLabel = (TextView) findViewById(ViewIds.modeDetailLabel);

		// Starts on the seven-slot list. The detail scroll and settings menu are hidden, and every
		// optional section is hidden until refreshView finds data for it.
		settingsScroll.setVisibility(View.GONE);
		mainPanel.setVisibility(View.VISIBLE);
		mainScroll.setVisibility(View.GONE);
		detailTable.setVisibility(View.GONE);
		hideAllTables();

		// Kept as the last step because everything after it, including the first fetch and
		// listener setup, waits on the permission result.
		checkPhonePermission();
	}

	@Override
	public void onNewIntent(Intent intent) {
		this.pendingComp = "";
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("getComp")) {
			this.pendingComp = extras.getString("getComp");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poll while the activity is hidden; onResume restarts it with a fresh delay.
		stopRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		startRefresh();
	}

	/**
	 * Request code 1 must match the case in onRequestPermissionsResult. If the permission is
	 * already granted, the flow goes straight to loadDeviceInfo.
	 */
	public void checkPhonePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(DrawState.mainActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
		} else {
			loadDeviceInfo();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadDeviceInfo();
				} else {
					finish();
				}
				return;
			}
		}
	}

	/**
	 * refreshView calls this before re-showing only the sections whose first entry holds data, so
	 * sections from the previous slot do not linger.
	 */
	public void hideAllTables() {
		dateInfoLabel.setVisibility(View.GONE); dateTable.setVisibility(View.GONE);
		addressInfoLabel.setVisibility(View.GONE); addressTable.setVisibility(View.GONE);
		signLabel.setVisibility(View.GONE); signTable.setVisibility(View.GONE);
		signSummaryLabel.setVisibility(View.GONE); bannerLayout.setVisibility(View.GONE);
		signBoxTable.setVisibility(View.GONE); weekLabel.setVisibility(View.GONE);
		weekTable.setVisibility(View.GONE); modeLabel.setVisibility(View.GONE);
		modeTable.setVisibility(View.GONE); pairLabel.setVisibility(View.GONE);
		pairTable.setVisibility(View.GONE); pairSummaryLabel.setVisibility(View.GONE);
		pairSummaryTable.setVisibility(View.GONE);
	}

	/**
	 * Pads with leading dashes and puts one space between characters. Each of the three checks
	 * adds at most one dash, so the result reaches five characters only for inputs of two or more.
	 * For example, "12" becomes "---12" and then "- - - 1 2", "7" becomes "- - - 7", and null or
	 * "" gives "- - -".
	 */
	public String formatDigitsSpaced(String digits) {
		String result = "";
		if (digits == null) { digits = ""; }
		if (digits.length() < 3) { digits = "-" + digits; }
		if (digits.length() < 4) { digits = "-" + digits; }
		if (digits.length() < 5) { digits = "-" + digits; }
		for (int i = 0; i < digits.length(); i++) {
			result = result + digits.charAt(i);
			if (i < digits.length() - 1) { result = result + " "; }
		}
		return result;
	}

	/**
	 * Pads toward six characters and puts two spaces between characters. When zeroPadded is 1 the
	 * dashes go in front; any other value puts them after. For example, "123" with 0 becomes
	 * "123---" and then "1  2  3  -  -  -". Each of the four checks adds at most one dash.
	 */
	public String formatDigitsPadded(String digits, int zeroPadded) {
		String result = "";
		if (digits == null) { digits = ""; }
		if (zeroPadded == 1) {
			if (digits.length() < 3) { digits = "-" + digits; }
			if (digits.length() < 4) { digits = "-" + digits; }
			if (digits.length() < 5) { digits = "-" + digits; }
			if (digits.length() < 6) { digits = "-" + digits; }
		} else {
			if (digits.length() < 3) { digits = digits + "-"; }
			if (digits.length() < 4) { digits = digits + "-"; }
			if (digits.length() < 5) { digits = digits + "-"; }
			if (digits.length() < 6) { digits = digits + "-"; }
		}
		for (int i = 0; i < digits.length(); i++) {
			result = result + digits.charAt(i);
			if (i < digits.length() - 1) { result = result + "  "; }
		}
		return result;
	}

	/**
	 * Maps a numberSlots index to its label. Indices 0, 1 and 2 each have their own string.
	 * Indices 3–15 share one string, with a separate variant while the slot is live. Indices 16
	 * and above share the tail string. Negative indices return "".
	 */
	public String describeRange(int category, int slot) {
		if (category == 0) { return getString(StringRes.rangeFirst); }
		else if (category == 1) { return getString(StringRes.rangeSecond); }
		else if (category == 2) { return getString(StringRes.rangeThird); }
		else if (category >= 3 && category < 16) {
			if (DrawState.resultLive[slot]) { return getString(StringRes.rangeMiddleLive); }
			return getString(StringRes.rangeMiddle);
		} else if (category >= 16) { return getString(StringRes.rangeTail); }
		return "";
	}

	/**
	 * targetView 0 shows the list and targetView 1 shows the detail for selectedSlot. Any other
	 * value only applies the shared visibility lines and redraws with the current currentView.
	 */
	public void showPanel(int targetView) {
		rootLayout.setVisibility(View.VISIBLE);
		settingsScroll.setVisibility(View.GONE);
		resultsHeader.setVisibility(View.VISIBLE);
		ballGroupTable.setVisibility(View.VISIBLE);
		cardTable.setVisibility(View.VISIBLE);
		if (targetView == 0) {
			backButton.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.VISIBLE);
			mainScroll.setVisibility(View.GONE);
			for (int i = 0; i < 7; i++) { slotHideButtons[i].setVisibility(View.INVISIBLE); }
			currentView = 0;
		} else if (targetView == 1) {
			backButton.setVisibility(View.GONE);
			mainPanel.setVisibility(View.GONE);
			mainScroll.setVisibility(View.VISIBLE);
			ballTable.setVisibility(View.GONE);
			detailTable.setVisibility(View.GONE);
			for (int i = 0; i < 7; i++) { slotHideButtons[i].setVisibility(View.INVISIBLE); }
			// Only the selected slot's hide button is visible in detail; the loop above resets the
			// other six.
			slotHideButtons[selectedSlot].setVisibility(View.VISIBLE);
			// A live slot gets currentView 1 and the number grid in ballTable. A finished slot
			// gets 2 and detailTable, which refreshView fills as a packed list.
			if (DrawState.resultLive[selectedSlot]) { currentView = 1; ballTable.setVisibility(View.VISIBLE); } else { currentView = 2; detailTable.setVisibility(View.VISIBLE); }
		}
		refreshView(currentView, selectedSlot);
	}

	/**
	 * Caches two images in DrawState: a 1×1 ARGB_4444 bitmap of the small icon, and the app icon
	 * scaled to 256×256 for the alert dialog's icon.
	 */
	public void loadIcons() {
		DrawState.cachedBitmap = DrawState.drawableToBitmap(1, 1, getResources().getDrawable(IconRes.smallIcon), Bitmap.Config.ARGB_4444);
		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), IconRes.appIcon);
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		int newWidth = 256; int newHeight = 256;
		Matrix matrix = new Matrix();
		// The scale factors stretch the source to exactly 256 px on each side; for example, a
		// 192×192 icon gets 256/192 ≈ 1.333 on both axes.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
		DrawState.cachedDrawable = new BitmapDrawable(resizedBitmap);
	}

	/**
	 * Copies DrawState into the visible views. Mode 0 fills the three columns of every slot row.
	 * Other modes fill the detail panel for selectedSlot from the activeSlot arrays, then show
	 * each optional section whose first entry has data. The final step dims slot buttons when the
	 * draw is live.
	 */
	public void refreshView(int viewMode, int activeSlot) {
		DrawState.latestDateLabel = "";
		if (viewMode == 0) {
			// The first non-empty dateLabels entry in slot order becomes the title, with
			// dateLabel1 as the fallback.
			if (DrawState.latestDateLabel.length() <= 0) { for (int i = 0; i < 7; i++) { if (DrawState.dateLabels[i] != null && DrawState.dateLabels[i].length() > 0) { DrawState.latestDateLabel = DrawState.dateLabels[i]; break; } } }
			if (DrawState.latestDateLabel == null || DrawState.latestDateLabel.length() <= 0) { DrawState.latestDateLabel = DrawState.dateLabel1; }
			titleText.setText(DrawState.latestDateLabel);
			for (int i = 0; i < 7; i++) {
				if (DrawState.resultLive[i]) {
					// For a live slot, fills empty picks in index order, skipping empty numbers
					// and indices still in queueParts that have not been revealed. For example,
					// with queueParts {"5","2"}, all picks -1 and slots 0–5 filled, the picks
					// become 0, 1 and 3. Picks already set are kept.
					for (int j = 0; j < 26; j++) {
						if (DrawState.numberSlots[i][j] == null || DrawState.numberSlots[i][j].length() <= 0) { continue; }
						boolean usePick = true;
						if (DrawState.queueParts[i] != null && DrawState.queueParts[i].length > 0) {
							for (int k = 0; k < DrawState.queueParts[i].length; k++) {
								if (DrawState.queueParts[i][k] != null && DrawState.queueParts[i][k].length() > 0) {
									// Integer.valueOf throws on a non-numeric queue entry, and
									// nothing here catches it.
									if (j == Integer.valueOf(DrawState.queueParts[i][k]).intValue()) { usePick = false; }
								}
							}
						}
						if (!usePick) { continue; }
						if (pickedIndices[i][0] < 0) { pickedIndices[i][0] = j; } else if (pickedIndices[i][1] < 0) { pickedIndices[i][1] = j; } else if (pickedIndices[i][2] < 0) { pickedIndices[i][2] = j; }
					}
				} else { pickedIndices[i][0] = 0; pickedIndices[i][1] = 1; pickedIndices[i][2] = 2; }
				for (int j = 0; j < 3; j++) {
					if (pickedIndices[i][j] < 0) {
						numberViews[i][j].setText(StringRes.placeholder);
						numberDescViews[i][j].setText(StringRes.placeholder);
					} else {
						numberViews[i][j].setText(DrawState.numberSlots[i][pickedIndices[i][j]]);
						numberDescViews[i][j].setText(describeRange(pickedIndices[i][j], i));
					}
				}
			}
		} else {
			// Slot 0 maps to compTitle1, and so on up to slot 6 and compTitle7. Any other
			// selectedSlot leaves the title unchanged.
			if (selectedSlot == 0) { titleText.setText(StringRes.compTitle1); } else if (selectedSlot == 1) { titleText.setText(StringRes.compTitle2); } else if (selectedSlot == 2) { titleText.setText(StringRes.compTitle3); } else if (selectedSlot == 3) { titleText.setText(StringRes.compTitle4); } else if (selectedSlot == 4) { titleText.setText(StringRes.compTitle5); } else if (selectedSlot == 5) { titleText.setText(StringRes.compTitle6); } else if (selectedSlot == 6) { titleText.setText(StringRes.compTitle7); }
			if (DrawState.resultLive[selectedSlot]) {
				headline.setText(DrawState.weekdays[activeSlot]); subHeadline.setText(DrawState.dateLongLabels[activeSlot]);
				// In the live detail, indices still waiting in queueParts show the placeholder, so
				// numbers appear only as the animation reveals them.
				for (int i = 0; i < 26; i++) {
					boolean hitDrawn = false;
					for (int k = 0; k < DrawState.queueParts[selectedSlot].length; k++) {
						if (DrawState.queueParts[selectedSlot][k] != null && DrawState.queueParts[selectedSlot][k].length() > 0) { if (i == Integer.valueOf(DrawState.queueParts[selectedSlot][k]).intValue()) { hitDrawn = true; } }
					}
					if (!hitDrawn) {
						if (i < 3) { headerNumbers[i].setText(DrawState.numberSlots[activeSlot][i]); } else if (i >= 3 && i < 16) { middleNumbers[i - 3].setText(DrawState.numberSlots[activeSlot][i]); } else if (i >= 16) { tailNumbers[i - 16].setText(DrawState.numberSlots[activeSlot][i]); }
					} else {
						if (i < 3) { headerNumbers[i].setText(StringRes.placeholder); } else if (i >= 3 && i < 16) { middleNumbers[i - 3].setText(StringRes.placeholder); } else if (i >= 16) { tailNumbers[i - 16].setText(StringRes.placeholder); }
					}
				}
			} else {
				headline.setText(DrawState.weekdays[activeSlot]); subHeadline.setText(DrawState.dateLongLabels[activeSlot]);
				for (int i = 0; i < 3; i++) { headerNumbers[i].setText(DrawState.numberSlots[activeSlot][i]); }
				// The tail always fills all ten cells from indices 16–25; only the middle block
				// differs by mode.
				for (int i = 0; i < 10; i++) { tailNumbers[i].setText(DrawState.numberSlots[activeSlot][i + 16]); }
				if (viewMode == 1) {
					for (int i = 0; i < 13; i++) { middleNumbers[i].setText(DrawState.numberSlots[activeSlot][i + 3]); }
				} else if (viewMode == 2) {
					// Mode 2 packs the non-empty middle entries (indices 3–15) into the ten list
					// cells and blanks the rest. For example, if only indices 3, 5 and 9 have
					// values, list cells 0–2 get them and cells 3–9 get "". Once ten are placed,
					// any further entries are skipped.
					int count = 0;
					for (int i = 0; i < 13; i++) {
						if (DrawState.numberSlots[activeSlot][i + 3] == null || DrawState.numberSlots[activeSlot][i + 3].length() <= 0 || count >= 10) { continue; }
						listNumbers[count].setText(DrawState.numberSlots[activeSlot][i + 3]);
						count++;
					}
					if (count < 10) { for (; count < 10; count++) { listNumbers[count].setText(""); } }
				}
			}
			hideAllTables();
			// Only for slot 1 when it is not live, each row joins two of the three header numbers
			// as text with "+", covering all six ordered pairs. For example, "1234" and "5678"
			// give "1234+5678".
			if (selectedSlot == 1 && !DrawState.resultLive[selectedSlot]) {
				pairLabel.setVisibility(View.VISIBLE); pairTable.setVisibility(View.VISIBLE);
				sumRowA.setText(DrawState.numberSlots[activeSlot][0] + "+" + DrawState.numberSlots[activeSlot][1]);
				sumRowB.setText(DrawState.numberSlots[activeSlot][1] + "+" + DrawState.numberSlots[activeSlot][2]);
				sumRowC.setText(DrawState.numberSlots[activeSlot][2] + "+" + DrawState.numberSlots[activeSlot][0]);
				sumRowD.setText(DrawState.numberSlots[activeSlot][0] + "+" + DrawState.numberSlots[activeSlot][2]);
				sumRowE.setText(DrawState.numberSlots[activeSlot][1] + "+" + DrawState.numberSlots[activeSlot][0]);
				sumRowF.setText(DrawState.numberSlots[activeSlot][2] + "+" + DrawState.numberSlots[activeSlot][1]);
			}
			// Each optional section is shown only when its first entry is non-empty, after
			// hideAllTables has hidden all of them.
			if (DrawState.prizeSlots[selectedSlot][0] != null && DrawState.prizeSlots[selectedSlot][0].length() > 0) {
				dateInfoLabel.setVisibility(View.VISIBLE); dateTable.setVisibility(View.VISIBLE);
				ticketLabel.setText(DrawState.prizeSlots[selectedSlot][0]);
				ticketValue.setText(DrawState.prizeSlots[selectedSlot][1]);
				ticketCountLabel.setText(DrawState.prizeSlots[selectedSlot][2]);
			}
			if (DrawState.countSlots[selectedSlot][0] != null && DrawState.countSlots[selectedSlot][0].length() > 0) {
				addressInfoLabel.setVisibility(View.VISIBLE); addressTable.setVisibility(View.VISIBLE);
				// Every count entry goes through formatDigitsSpaced, so short or missing values
				// show as dashes.
				ticketCountValue.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][0]));
				ticketSideLabel.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][1]));
				ticketSeriesLabel.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][2]));
				ticketSeriesValue.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][3]));
				drawDateLabel.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][4]));
				drawDateValue.setText(formatDigitsSpaced(DrawState.countSlots[selectedSlot][5]));
			}
			if (DrawState.extraSlots[selectedSlot][0] != null && DrawState.extraSlots[selectedSlot][0].length() > 0) {
				signLabel.setVisibility(View.VISIBLE); signTable.setVisibility(View.VISIBLE);
				hotCellA.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][0], 0));
				hotCellB.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][1], 0));
				hotCellC.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][2], 1));
				hotCellD.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][3], 0));
				hotCellE.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][4], 1));
				hotCellF.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][5], 0));
				hotCellG.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][6], 1));
				hotCellH.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][7], 0));
				hotCellI.setText(formatDigitsPadded(DrawState.extraSlots[selectedSlot][8], 1));
			}
			if (DrawState.formattedLine[selectedSlot] != null && DrawState.formattedLine[selectedSlot].length() > 0) {
				modeLabel.setVisibility(View.VISIBLE);
				// Slot 6 shows its own label with dateLabel1. The other slots show fixed default
				// strings.
				if (selectedSlot == 6) {
					modeLabel.setText(StringRes.modeLabelLastSlot);
					modeValue.setText(DrawState.dateLabel1);
					if (DrawState.liveOn == 1) {
						// While live, an empty first number for slot 6 hides every results block,
						// and dateLabel2 and dateLabel1 take the headline and subheadline instead.
						if (DrawState.numberSlots[6][0] == null || DrawState.numberSlots[6][0].length() <= 0) {
							resultsHeader.setVisibility(View.GONE); ballGroupTable.setVisibility(View.GONE);
							ballTable.setVisibility(View.GONE); detailTable.setVisibility(View.GONE);
							cardTable.setVisibility(View.GONE);
							headline.setText(DrawState.dateLabel2); subHeadline.setText(DrawState.dateLabel1);
						}
					}
				} else {
					modeLabel.setText(StringRes.modeLabelDefault);
					modeValue.setText(StringRes.modeValueDefault);
				}
				modeTable.setVisibility(View.VISIBLE);
				detailText.setText(DrawState.formattedLine[selectedSlot]);
			}
			if (DrawState.formattedRows[selectedSlot][0] != null && DrawState.formattedRows[selectedSlot][0].length() > 0) {
				weekLabel.setVisibility(View.VISIBLE); weekTable.setVisibility(View.VISIBLE);
				sidebarLabel.setText(DrawState.formattedRows[selectedSlot][0]);
				statusLabel.setText(DrawState.formattedRows[selectedSlot][1]);
				footerLabel.setText(DrawState.formattedRows[selectedSlot][2]);
			}
			if (DrawState.displayRows[selectedSlot][0] != null && DrawState.displayRows[selectedSlot][0].length() > 0) {
				pairSummaryLabel.setVisibility(View.VISIBLE); pairSummaryTable.setVisibility(View.VISIBLE);
				trendCell1.setText(DrawState.displayRows[selectedSlot][0]);
				trendCell2.setText(DrawState.displayRows[selectedSlot][1]);
				trendCell3.setText(DrawState.displayRows[selectedSlot][2]);
				trendCell4.setText(DrawState.displayRows[selectedSlot][3]);
				trendCell5.setText(DrawState.displayRows[selectedSlot][4]);
				trendCell6.setText(DrawState.displayRows[selectedSlot][5]);
				trendCell7.setText(DrawState.displayRows[selectedSlot][6]);
				trendCell8.setText(DrawState.displayRows[selectedSlot][7]);
				trendCell9.setText(DrawState.displayRows[selectedSlot][8]);
				trendCell10.setText(DrawState.displayRows[selectedSlot][9]);
				trendCell11.setText(DrawState.displayRows[selectedSlot][10]);
				trendCell12.setText(DrawState.displayRows[selectedSlot][11]);
				trendCell13.setText(DrawState.displayRows[selectedSlot][12]);
			}
		}
		// While live, slot buttons without a response fade to 20% opacity. Slot 6 also stays
		// bright when formattedLine[6] has text, which matches the condition its click listeners
		// use.
		if (DrawState.liveOn == 1) {
			for (int i = 0; i < 6; i++) {
				if (!DrawState.respondedFlags[i]) { slotButtons[i].setAlpha(0.2f); } else { slotButtons[i].setAlpha(1.0f); }
			}
			if (!DrawState.respondedFlags[6] && (DrawState.formattedLine[6] == null || DrawState.formattedLine[6].length() <= 0)) {
				slotButtons[6].setAlpha(0.2f);
			} else { slotButtons[6].setAlpha(1.0f); }
		} else {
			for (int i = 0; i < 7; i++) { slotButtons[i].setAlpha(1.0f); }
		}
	}

	/**
	 * Starts a slot's animation. An idle slot (ticks ≤ 0) starts only if its queue has text, and
	 * ticks is set to 100 so the first frame loads the queue head. A slot already running (ticks >
	 * 0) is restarted. Exceptions are swallowed.
	 */
	public void scheduleTickIfNeeded(int slotIndex) {
		try {
			if (ticks[slotIndex] <= 0) {
				if (DrawState.resultQueue[slotIndex] != null && DrawState.resultQueue[slotIndex].length() > 0) {
					ticks[slotIndex] = 100;
					startTick(slotIndex);
				}
			} else if (ticks[slotIndex] > 0) { startTick(slotIndex); }
		} catch (Exception e) { }
	}

	/**
	 * Replaces the results view with the menu and rebuilds it from scratch each time. The first
	 * row is a "latest" entry showing all seven slot icons. Then comes one row per
	 * DrawState.drawDates entry, labelled from formattedDates and iconed from compValues at the
	 * same index, so all three arrays must be at least as long as drawDates.
	 */
	public void showMenuPanel() {
		backButton.setVisibility(View.GONE);
		rootLayout.setVisibility(View.GONE);
		settingsScroll.setVisibility(View.VISIBLE);
		// Clearing first keeps rows from piling up when the menu is opened more than once.
		if (menuContainer.getChildCount() > 0) { menuContainer.removeAllViews(); }

		LinearLayout headerRow = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawState.dpToPx(80));
		headerRow.setLayoutParams(layoutParams); headerRow.setGravity(Gravity.CENTER_VERTICAL); headerRow.setOrientation(LinearLayout.HORIZONTAL); headerRow.setBackgroundResource(IconRes.rowBackground);
		menuContainer.addView(headerRow);

		LinearLayout textContainer = new LinearLayout(this);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		textParams.weight = 1.0f; textParams.setMargins(DrawState.dpToPx(10), DrawState.dpToPx(10), 0, DrawState.dpToPx(10));
		textContainer.setLayoutParams(textParams); textContainer.setOrientation(LinearLayout.VERTICAL); headerRow.addView(textContainer);

		ImageView accentView = new ImageView(this);
		LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(DrawState.dpToPx(10), LinearLayout.LayoutParams.MATCH_PARENT);
		accentParams.setMargins(0, DrawState.dpToPx(15), DrawState.dpToPx(10), DrawState.dpToPx(15));
		accentParams.gravity = Gravity.CENTER; accentView.setLayoutParams(accentParams); accentView.setImageResource(IconRes.rowArrow); headerRow.addView(accentView);

		TextView versionLabel = new TextView(this); versionLabel.setText(StringRes.latestLabel); versionLabel.setTextColor(-11181976); versionLabel.setTextSize(20.0f); textContainer.addView(versionLabel);

		LinearLayout iconRow = new LinearLayout(this);
		LinearLayout.LayoutParams iconRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconRow.setLayoutParams(iconRowParams); iconRow.setOrientation(LinearLayout.HORIZONTAL); textContainer.addView(iconRow);

		ImageView iconOne = new ImageView(this); LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT); iconOne.setLayoutParams(iconParams); iconOne.setImageResource(IconRes.compIcon1); iconRow.addView(iconOne);
		ImageView iconTwo = new ImageView(this); iconTwo.setLayoutParams(iconParams); iconTwo.setImageResource(IconRes.compIcon2); iconRow.addView(iconTwo);
		ImageView iconThree = new ImageView(this); iconThree.setLayoutParams(iconParams); iconThree.setImageResource(IconRes.compIcon3); iconRow.addView(iconThree);
		ImageView iconFour = new ImageView(this); iconFour.setLayoutParams(iconParams); iconFour.setImageResource(IconRes.compIcon4); iconRow.addView(iconFour);
		ImageView iconFive = new ImageView(this); iconFive.setLayoutParams(iconParams); iconFive.setImageResource(IconRes.compIcon5); iconRow.addView(iconFive);
		ImageView iconSix = new ImageView(this); iconSix.setLayoutParams(iconParams); iconSix.setImageResource(IconRes.compIcon6); iconRow.addView(iconSix);
		ImageView iconSeven = new ImageView(this); iconSeven.setLayoutParams(iconParams); iconSeven.setImageResource(IconRes.compIcon7); iconRow.addView(iconSeven);

		// The "latest" row passes 0 as its value; CategoryClickListener checks the "latest"
		// category before it ever looks at the value.
		headerRow.setOnClickListener(new CategoryClickListener("latest", 0));

		// One row per draw date; an empty drawDates array leaves only the "latest" row.
		int dateCount = DrawState.drawDates.length;
		int index = 0;
		while (index < dateCount) {
			LinearLayout categoryRow = new LinearLayout(this);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawState.dpToPx(80)); categoryRow.setLayoutParams(rowParams);
			categoryRow.setGravity(Gravity.CENTER_VERTICAL); categoryRow.setOrientation(LinearLayout.HORIZONTAL); categoryRow.setBackgroundResource(IconRes.rowBackground);
			menuContainer.addView(categoryRow);

			LinearLayout innerTextContainer = new LinearLayout(this);
			LinearLayout.LayoutParams innerTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			innerTextParams.weight = 1.0f; innerTextParams.setMargins(DrawState.dpToPx(10), DrawState.dpToPx(10), 0, DrawState.dpToPx(10));
			innerTextContainer.setLayoutParams(innerTextParams); innerTextContainer.setOrientation(LinearLayout.VERTICAL); categoryRow.addView(innerTextContainer);

			ImageView accentView2 = new ImageView(this);
			LinearLayout.LayoutParams accentParams2 = new LinearLayout.LayoutParams(DrawState.dpToPx(10), LinearLayout.LayoutParams.MATCH_PARENT);
			accentParams2.setMargins(0, DrawState.dpToPx(15), DrawState.dpToPx(10), DrawState.dpToPx(15));
			accentParams2.gravity = Gravity.CENTER; accentView2.setLayoutParams(accentParams2); accentView2.setImageResource(IconRes.rowArrow); categoryRow.addView(accentView2);

			TextView dateLabel = new TextView(this); dateLabel.setText(DrawState.formattedDates[index]); dateLabel.setTextColor(-11181976); dateLabel.setTextSize(20.0f); innerTextContainer.addView(dateLabel);

			LinearLayout iconHolder = new LinearLayout(this);
			LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iconHolder.setLayoutParams(holderParams); iconHolder.setOrientation(LinearLayout.HORIZONTAL); innerTextContainer.addView(iconHolder);

			// Each competition drawn on that date is encoded as a divisor of the value
			if (DrawState.compValues[index] % 5 == 0) {
				ImageView compIcon = new ImageView(this);
				LinearLayout.LayoutParams compIconParams = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon.setLayoutParams(compIconParams); compIcon.setImageResource(IconRes.compIcon1); iconHolder.addView(compIcon);
			}
			if (DrawState.compValues[index] % 7 == 0) {
				ImageView compIcon2 = new ImageView(this); LinearLayout.LayoutParams compIconParams2 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon2.setLayoutParams(compIconParams2); compIcon2.setImageResource(IconRes.compIcon2); iconHolder.addView(compIcon2);
			}
			if (DrawState.compValues[index] % 11 == 0) {
				ImageView compIcon3 = new ImageView(this); LinearLayout.LayoutParams compIconParams3 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon3.setLayoutParams(compIconParams3); compIcon3.setImageResource(IconRes.compIcon3); iconHolder.addView(compIcon3);
			}
			if (DrawState.compValues[index] % 17 == 0) {
				ImageView compIcon4 = new ImageView(this); LinearLayout.LayoutParams compIconParams4 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon4.setLayoutParams(compIconParams4); compIcon4.setImageResource(IconRes.compIcon4); iconHolder.addView(compIcon4);
			}
			if (DrawState.compValues[index] % 19 == 0) {
				ImageView compIcon5 = new ImageView(this); LinearLayout.LayoutParams compIconParams5 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon5.setLayoutParams(compIconParams5); compIcon5.setImageResource(IconRes.compIcon5); iconHolder.addView(compIcon5);
			}
			if (DrawState.compValues[index] % 13 == 0) {
				ImageView compIcon6 = new ImageView(this); LinearLayout.LayoutParams compIconParams6 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon6.setLayoutParams(compIconParams6); compIcon6.setImageResource(IconRes.compIcon6); iconHolder.addView(compIcon6);
			}
			// The seventh icon needs only a factor of 2 or 3. For example, a value of 70 (2·5·7)
			// shows icons 1, 2 and 7.
			if (DrawState.compValues[index] % 2 == 0 || DrawState.compValues[index] % 3 == 0) {
				ImageView compIcon7 = new ImageView(this); LinearLayout.LayoutParams compIconParams7 = new LinearLayout.LayoutParams(DrawState.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);
				compIcon7.setLayoutParams(compIconParams7); compIcon7.setImageResource(IconRes.compIcon7); iconHolder.addView(compIcon7);
			}
			// Each row carries its date string and comp value, which the listener uses to build
			// the history request and pick a slot.
			categoryRow.setOnClickListener(new CategoryClickListener(DrawState.drawDates[index], DrawState.compValues[index]));
			index++;
		}
	}

	@Override
	public void onBackPressed() {
		if (settingsScroll.getVisibility() == View.VISIBLE) {
			if (currentView > 0) { showPanel(1); } else { showPanel(0); }
			// Set after showPanel, which hides the back button when entering detail, so the button
			// is always visible after leaving the menu.
			backButton.setVisibility(View.VISIBLE);
		} else if (currentView > 0) {
			showPanel(0);
		} else { super.onBackPressed(); }
	}

	/**
	 * Loads each slot's sound and notification flags and the sound and default-screen settings,
	 * then wires every click handler. It also builds one Handler and one tick Runnable per slot.
	 * It must run before any animation starts, because startTick uses handlers and tickRunnables.
	 */
	public void setupListeners() {
		DrawState.soundFlags[0] = DrawState.prefs.getBoolean("pref_sndon1", false);
		DrawState.soundFlags[1] = DrawState.prefs.getBoolean("pref_sndon2", false);
		DrawState.soundFlags[2] = DrawState.prefs.getBoolean("pref_sndon3", false);
		DrawState.soundFlags[3] = DrawState.prefs.getBoolean("pref_sndon4", false);
		DrawState.soundFlags[4] = DrawState.prefs.getBoolean("pref_sndon5", false);
		DrawState.soundFlags[5] = DrawState.prefs.getBoolean("pref_sndon6", false);
		DrawState.soundFlags[6] = DrawState.prefs.getBoolean("pref_sndon7", false);
		DrawState.notifFlags[0] = DrawState.prefs.getBoolean("pref_notif1", false);
		DrawState.notifFlags[1] = DrawState.prefs.getBoolean("pref_notif2", false);
		DrawState.notifFlags[2] = DrawState.prefs.getBoolean("pref_notif3", false);
		DrawState.notifFlags[3] = DrawState.prefs.getBoolean("pref_notif4", false);
		DrawState.notifFlags[4] = DrawState.prefs.getBoolean("pref_notif5", false);
		DrawState.notifFlags[5] = DrawState.prefs.getBoolean("pref_notif6", false);
		DrawState.notifFlags[6] = DrawState.prefs.getBoolean("pref_notif7", false);
		// Integer.parseInt throws on a non-numeric stored value, and nothing here catches it; the
		// same applies to pref_defscreen below.
		DrawState.selectedSoundType = Integer.parseInt(DrawState.prefs.getString("pref_sound", "0"));
		DrawState.soundPlayer = new DrawState.SoundPlayer();
		DrawState.soundPlayer.init(this);
		DrawState.soundPlayer.selectSound(DrawState.selectedSoundType);
		DrawState.defaultScreen = Integer.parseInt(DrawState.prefs.getString("pref_defscreen", "0"));
		DrawState.preferencesLoaded = true;

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View clickedView) {
				Intent launchIntent = new Intent(DrawState.mainActivity, SettingsActivity.class);
				DrawState.mainActivity.startActivity(launchIntent);
			}
		});
		// The title, both headlines, and the back and refresh buttons all open the menu.
		titleText.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { showMenuPanel(); } });
		headline.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { showMenuPanel(); } });
		subHeadline.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { showMenuPanel(); } });
		backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { showMenuPanel(); } });
		refreshButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { showMenuPanel(); } });

		// A slot row opens detail only after that slot has responded. Slot 6 also opens when
		// formattedLine[6] has text.
		slotRows[0].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[0]) { selectedSlot = 0; showPanel(1); } } });
		slotRows[1].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[1]) { selectedSlot = 1; showPanel(1); } } });
		slotRows[2].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[2]) { selectedSlot = 2; showPanel(1); } } });
		slotRows[3].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[3]) { selectedSlot = 3; showPanel(1); } } });
		slotRows[4].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[4]) { selectedSlot = 4; showPanel(1); } } });
		slotRows[5].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[5]) { selectedSlot = 5; showPanel(1); } } });
		slotRows[6].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[6] || (DrawState.formattedLine[6] != null && DrawState.formattedLine[6].length() > 0)) { selectedSlot = 6; showPanel(1); } } });

		// Tapping the button of the slot already shown in detail returns to the list. Tapping any
		// other responded slot opens its detail.
		slotButtons[0].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[0]) { if (selectedSlot == 0 && currentView > 0) { showPanel(0); } else { selectedSlot = 0; showPanel(1); } } } });
		slotButtons[1].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[1]) { if (selectedSlot == 1 && currentView > 0) { showPanel(0); } else { selectedSlot = 1; showPanel(1); } } } });
		slotButtons[2].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[2]) { if (selectedSlot == 2 && currentView > 0) { showPanel(0); } else { selectedSlot = 2; showPanel(1); } } } });
		slotButtons[3].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[3]) { if (selectedSlot == 3 && currentView > 0) { showPanel(0); } else { selectedSlot = 3; showPanel(1); } } } });
		slotButtons[4].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[4]) { if (selectedSlot == 4 && currentView > 0) { showPanel(0); } else { selectedSlot = 4; showPanel(1); } } } });
		slotButtons[5].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[5]) { if (selectedSlot == 5 && currentView > 0) { showPanel(0); } else { selectedSlot = 5; showPanel(1); } } } });
		slotButtons[6].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View clickedView) { if (DrawState.respondedFlags[6] || (DrawState.formattedLine[6] != null && DrawState.formattedLine[6].length() > 0)) { if (selectedSlot == 6 && currentView > 0) { showPanel(0); } else { selectedSlot = 6; showPanel(1); } } } });

		// Each slot gets its own Handler and Runnable, so the seven animations run independently.
		// slotIndex is a final copy because the anonymous Runnable can only capture final locals.
		for (int i = 0; i < 7; i++) {
			handlers[i] = new Handler();
			final int slotIndex = i;
			tickRunnables[i] = new Runnable() {
				@Override
				public void run() {
					// The load frame. The queue is a ";"-separated list of numberSlots indices.
					// The head is parsed as the new pick, older picks shift right, the head is
					// removed, and queueParts is rebuilt from what remains. An empty queue ends
					// with ticks -1. A malformed head, such as one with no ";", throws, and the
					// catch also sets -1.
					if (ticks[slotIndex] >= 100) {
						try {
							if (!DrawState.resultQueue[slotIndex].equals("")) {
								currentDigits[slotIndex] = Integer.valueOf(DrawState.resultQueue[slotIndex].substring(0, DrawState.resultQueue[slotIndex].indexOf(";")));
								if (currentDigits[slotIndex] < 3) { rangeCategory[slotIndex] = 0; }
								else if (currentDigits[slotIndex] < 16) { rangeCategory[slotIndex] = 1; }
								else { rangeCategory[slotIndex] = 2; }
								pickedIndices[slotIndex][2] = pickedIndices[slotIndex][1];
								pickedIndices[slotIndex][1] = pickedIndices[slotIndex][0];
								pickedIndices[slotIndex][0] = currentDigits[slotIndex];
								if (pickedIndices[slotIndex][2] >= 0) { numberViews[slotIndex][2].setText(DrawState.numberSlots[slotIndex][pickedIndices[slotIndex][2]]); numberDescViews[slotIndex][2].setText(describeRange(pickedIndices[slotIndex][2], slotIndex)); }
								else { numberViews[slotIndex][2].setText(StringRes.placeholder); numberDescViews[slotIndex][2].setText(StringRes.placeholder); }
								if (pickedIndices[slotIndex][1] >= 0) { numberViews[slotIndex][1].setText(DrawState.numberSlots[slotIndex][pickedIndices[slotIndex][1]]); numberDescViews[slotIndex][1].setText(describeRange(pickedIndices[slotIndex][1], slotIndex)); }
								else { numberViews[slotIndex][1].setText(StringRes.placeholder); numberDescViews[slotIndex][1].setText(StringRes.placeholder); }
								// Column 0 is blanked here and then rewritten below with the first
								// rolling digits.
								numberViews[slotIndex][0].setText(StringRes.placeholder); numberDescViews[slotIndex][0].setText(StringRes.placeholder);
								DrawState.resultQueue[slotIndex] = DrawState.resultQueue[slotIndex].substring(DrawState.resultQueue[slotIndex].indexOf(";") + 1);
								DrawState.queueParts[slotIndex] = DrawState.resultQueue[slotIndex].split(";");
								// The selected number must have at least four characters, each a
								// digit. Otherwise substring or valueOf throws and the catch stops
								// the animation.
								String firstValue = DrawState.numberSlots[slotIndex][currentDigits[slotIndex]].substring(0, 1);
								String secondValue = DrawState.numberSlots[slotIndex][currentDigits[slotIndex]].substring(1, 2);
								String thirdValue = DrawState.numberSlots[slotIndex][currentDigits[slotIndex]].substring(2, 3);
								String fourthValue = DrawState.numberSlots[slotIndex][currentDigits[slotIndex]].substring(3, 4);
								// Each digit starts as many steps ahead as it rolls, so it stops on the drawn value
								countdownDigits[slotIndex][0] = (Integer.valueOf(firstValue).intValue() + 15) % 10;
								countdownDigits[slotIndex][1] = (Integer.valueOf(secondValue).intValue() + 30) % 10;
								countdownDigits[slotIndex][2] = (Integer.valueOf(thirdValue).intValue() + 45) % 10;
								countdownDigits[slotIndex][3] = (Integer.valueOf(fourthValue).intValue() + 60) % 10;
								// Moves straight to the rolling frames; 100 is reached again only
								// through scheduleTickIfNeeded.
								ticks[slotIndex] = 99;
							} else { ticks[slotIndex] = -1; }
						} catch (Exception e) { e.printStackTrace(); ticks[slotIndex] = -1; }
					} else if (ticks[slotIndex] >= 85) {
						// Ticks 99–85 roll all four digits, 15 steps each. For example, if the
						// drawn number is 4827, digit 0 starts at (4+15)%10 = 9 and after 15
						// decrements lands on 4. Wrapping below 0 to 9 keeps each step equal to
						// minus one modulo 10.
						int val0 = --countdownDigits[slotIndex][0]; int val1 = --countdownDigits[slotIndex][1];
						int val2 = --countdownDigits[slotIndex][2]; int val3 = --countdownDigits[slotIndex][3];
						if (val0 < 0) { countdownDigits[slotIndex][0] = 9; }
						if (val1 < 0) { countdownDigits[slotIndex][1] = 9; }
						if (val2 < 0) { countdownDigits[slotIndex][2] = 9; }
						if (val3 < 0) { countdownDigits[slotIndex][3] = 9; }
						ticks[slotIndex]--;
					} else if (ticks[slotIndex] >= 70) {
						// At tick 84 digit 0 has settled, so its sound plays once if the slot's
						// sound is on. Digits 1–3 keep rolling until they have taken 30 steps in
						// all.
						if (ticks[slotIndex] == 84 && DrawState.soundFlags[slotIndex]) { DrawState.soundPlayer.playSound(countdownDigits[slotIndex][0]); }
						int val1 = --countdownDigits[slotIndex][1]; int val2 = --countdownDigits[slotIndex][2]; int val3 = --countdownDigits[slotIndex][3];
						if (val1 < 0) { countdownDigits[slotIndex][1] = 9; }
						if (val2 < 0) { countdownDigits[slotIndex][2] = 9; }
						if (val3 < 0) { countdownDigits[slotIndex][3] = 9; }
						ticks[slotIndex]--;
					} else if (ticks[slotIndex] >= 55) {
						// Digit 1 settles at tick 69; digits 2 and 3 roll on until digit 2 has
						// taken 45 steps.
						if (ticks[slotIndex] == 69 && DrawState.soundFlags[slotIndex]) { DrawState.soundPlayer.playSound(countdownDigits[slotIndex][1]); }
						int val2 = --countdownDigits[slotIndex][2]; int val3 = --countdownDigits[slotIndex][3];
						if (val2 < 0) { countdownDigits[slotIndex][2] = 9; }
						if (val3 < 0) { countdownDigits[slotIndex][3] = 9; }
						ticks[slotIndex]--;
					} else if (ticks[slotIndex] >= 40) {
						// Digit 2 settles at tick 54; digit 3 rolls until its 60th step.
						if (ticks[slotIndex] == 54 && DrawState.soundFlags[slotIndex]) { DrawState.soundPlayer.playSound(countdownDigits[slotIndex][2]); }
						int val3 = --countdownDigits[slotIndex][3];
						if (val3 < 0) { countdownDigits[slotIndex][3] = 9; }
						ticks[slotIndex]--;
					} else if (ticks[slotIndex] >= 0) {
						// Ticks 39 to 0 only hold the finished number on screen. Digit 3's sound
						// plays at 39, and the pause ends when ticks reaches -1.
						if (ticks[slotIndex] == 39 && DrawState.soundFlags[slotIndex]) { DrawState.soundPlayer.playSound(countdownDigits[slotIndex][3]); }
						ticks[slotIndex]--;
					}
					// The four digits are joined as text, so leading zeros show; for example, 0,
					// 8, 2 and 7 give "0827".
					displayValues[slotIndex] = "" + countdownDigits[slotIndex][0] + countdownDigits[slotIndex][1] + countdownDigits[slotIndex][2] + countdownDigits[slotIndex][3];
					if (pickedIndices[slotIndex][0] >= 0) { numberViews[slotIndex][0].setText(displayValues[slotIndex]); numberDescViews[slotIndex][0].setText(describeRange(pickedIndices[slotIndex][0], slotIndex)); }
					else { numberViews[slotIndex][0].setText(StringRes.placeholder); numberDescViews[slotIndex][0].setText(StringRes.placeholder); }
					// When this slot is shown in detail, its grid cell for the number being drawn
					// is updated too, using the same 3/16 split as refreshView.
					if (selectedSlot == slotIndex) {
						if (currentDigits[slotIndex] < 3) { headerNumbers[currentDigits[slotIndex]].setText(displayValues[slotIndex]); }
						else if (currentDigits[slotIndex] >= 3 && currentDigits[slotIndex] < 16) { middleNumbers[currentDigits[slotIndex] - 3].setText(displayValues[slotIndex]); }
						else if (currentDigits[slotIndex] >= 16) { tailNumbers[currentDigits[slotIndex] - 16].setText(displayValues[slotIndex]); }
					}
					// A finished run stops and then immediately checks the queue again, so queued
					// results animate one after another. Otherwise the next frame is posted after
					// tickDelay.
					if (ticks[slotIndex] < 0) { stopTick(slotIndex); scheduleTickIfNeeded(slotIndex); }
					else { handlers[slotIndex].postDelayed(this, tickDelay); }
				}
			};
		}
	}

	/**
	 * Handles taps on menu rows. The "latest" row re-fetches live results. A date row fetches
	 * history for that date and moves selectedSlot to a slot whose divisor divides the row's
	 * value.
	 */
	public class CategoryClickListener implements View.OnClickListener {
		String category;
		int index;

		public CategoryClickListener(String category, int index) {
			this.category = category;
			this.index = index;
		}

		@Override
		public void onClick(View clickView) {
			// The live re-fetch happens only when DrawState.liveOn is 1. Either way the current
			// view kind is redrawn.
			if (category.equals("latest")) {
				if (DrawState.liveOn == 1) {
					String separator;
					if (DrawState.liveUrl.contains("?")) { separator = "&"; } else { separator = "?"; }
					String requestUrl = separator + DrawState.buildRequestQuery() + "&typ=jLive";
					String fullUrl = DrawState.liveUrl + requestUrl;

					if (fetchTask != null) { fetchTask.cancel(true); }
					fetchTask = new FetchTask(99);
					fetchTask.execute(new String[] { fullUrl });

					DrawState.resetState();
				}
				if (currentView == 0) { showPanel(0); } else { showPanel(1); }
			} else {
				// Maps divisors to slots the same way the menu icons do. For example, 35 matches
				// slots 0 and 1, and 6 matches only slot 6.
				boolean[] matches = new boolean[7];
				if (index % 5 == 0) { matches[0] = true; }
				if (index % 7 == 0) { matches[1] = true; }
				if (index % 11 == 0) { matches[2] = true; }
				if (index % 17 == 0) { matches[3] = true; }
				if (index % 19 == 0) { matches[4] = true; }
				if (index % 13 == 0) { matches[5] = true; }
				if (index % 2 == 0 || index % 3 == 0) { matches[6] = true; }

				// Keeps the current slot if it matches. Otherwise it takes the lowest-numbered
				// matching slot, and with no match at all selectedSlot stays as it was.
				if (!matches[DrawState.mainActivity.selectedSlot]) {
					for (int i = 0; i < 7; i++) {
						if (matches[i]) { DrawState.mainActivity.selectedSlot = i; break; }
					}
				}

				String separator;
				if (DrawState.historyUrl.contains("?")) { separator = "&"; } else { separator = "?"; }
				String requestUrl = separator + DrawState.buildRequestQuery() + "&d=" + category;

				// This task is not stored in fetchTask, so the cancel calls elsewhere in this
				// class do not reach it.
				new FetchTask(97).execute(new String[] { DrawState.historyUrl + requestUrl });

				DrawState.resetState();

				// The detail view is forced to slot 6 only when slot 6 is the sole match. For
				// example, 6 forces slot 6, 35 keeps the current view, and 1 (no matches) also
				// keeps the current view.
				if (matches[0] || matches[1] || matches[2] || matches[3] || matches[4] || matches[5] || !matches[6]) {
					if (currentView == 0) { showPanel(0); } else { showPanel(1); }
				} else { selectedSlot = 6; showPanel(1); }
			}
		}
	}

	/**
	 * Removes only a pending frame; the ticks value is left as it is.
	 */
	public void stopTick(int slotIndex) {
		handlers[slotIndex].removeCallbacks(tickRunnables[slotIndex]);
	}

	public void startTick(int slotIndex) {
		// Removing first keeps at most one pending frame per slot, so a restart never doubles the
		// animation speed. The first frame runs after tickDelay.
		handlers[slotIndex].removeCallbacks(tickRunnables[slotIndex]);
		handlers[slotIndex].postDelayed(tickRunnables[slotIndex], tickDelay);
	}

	/**
	 * Inserts a banner and shifts the layout around it. The container is sized to the banner
	 * height, the content layout is pulled up by that height, and mainScroll gets a bottom margin
	 * of the same height. Any exception is swallowed, so steps finished before it stay applied.
	 */
	public void loadAd(String adUnitId) {
		try {
			LinearLayout mainLayout = (LinearLayout) findViewById(ViewIds.adContentLayout);
			FrameLayout adContainer = (FrameLayout) findViewById(ViewIds.adContainer);
			adContainer.setVisibility(View.VISIBLE);

			BannerSize adSize = BannerSize.defaultSize;
			int adWidth = adSize.widthPx(this);
			int adHeight = adSize.heightPx(this);
			adContainer.getLayoutParams().height = adHeight;

			// A negative top margin equal to the banner height overlaps the content by that
			// height; for example, a 50 px banner gives -50.
			int topMargin = adHeight * -1;

			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(mainLayout.getLayoutParams());
			marginParams.setMargins(0, topMargin, 0, 0);

			LinearLayout.LayoutParams newMainParams = new LinearLayout.LayoutParams(marginParams);
			newMainParams.gravity = Gravity.NO_GRAVITY;
			mainLayout.setLayoutParams(newMainParams);

			ViewGroup.MarginLayoutParams scrollMarginParams = new ViewGroup.MarginLayoutParams(mainScroll.getLayoutParams());
			scrollMarginParams.setMargins(0, 0, 0, adHeight);

			RelativeLayout.LayoutParams finalScrollParams = new RelativeLayout.LayoutParams(scrollMarginParams);
			// Params rebuilt from plain margin params carry no RelativeLayout rules, so the
			// RIGHT_OF rule on adAnchorLayout is added again here.
			finalScrollParams.addRule(RelativeLayout.RIGHT_OF, adAnchorLayout.getId());
			mainScroll.setLayoutParams(finalScrollParams);

			adView = new BannerView(this);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adUnitId);
			adContainer.addView(adView);

			BannerRequest adRequest = new BannerRequest.Builder().build();
			adView.loadRequest(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * A getComp extra of "1" to "7" opens the detail of slot 0 to 6. Any other non-empty value
	 * does nothing. With no extra, defaultScreen 0 opens slot 6 detail, 1–6 open slots 0–5, and 7
	 * selects slot 6 but shows the list; other values change nothing.
	 */
	public void restoreSelectedSlot() {
		if (pendingComp != null && !this.pendingComp.isEmpty()) {
			if (pendingComp.equals("1")) { selectedSlot = 0; showPanel(1); }
			else if (pendingComp.equals("2")) { selectedSlot = 1; showPanel(1); }
			else if (pendingComp.equals("3")) { selectedSlot = 2; showPanel(1); }
			else if (pendingComp.equals("4")) { selectedSlot = 3; showPanel(1); }
			else if (pendingComp.equals("5")) { selectedSlot = 4; showPanel(1); }
			else if (pendingComp.equals("6")) { selectedSlot = 5; showPanel(1); }
			else if (pendingComp.equals("7")) { selectedSlot = 6; showPanel(1); }
		} else {
			int defaultScreen = DrawState.defaultScreen;
			if (defaultScreen == 0) { selectedSlot = 6; showPanel(1); }
			else if (defaultScreen == 1) { selectedSlot = 0; showPanel(1); }
			else if (defaultScreen == 2) { selectedSlot = 1; showPanel(1); }
			else if (defaultScreen == 3) { selectedSlot = 2; showPanel(1); }
			else if (defaultScreen == 4) { selectedSlot = 3; showPanel(1); }
			else if (defaultScreen == 5) { selectedSlot = 4; showPanel(1); }
			else if (defaultScreen == 6) { selectedSlot = 5; showPanel(1); }
			else if (defaultScreen == 7) { selectedSlot = 6; showPanel(0); }
		}
	}

	public void startRefresh() {
		// Removing before posting keeps a single poll loop running even when onResume runs more
		// than once.
		refreshHandler.removeCallbacks(refreshRunnable);
		refreshHandler.postDelayed(refreshRunnable, refreshInterval);
	}

	public void stopRefresh() {
		// Removing the pending post ends the loop, because the Runnable only re-posts from inside
		// its own run.
		refreshHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Builds an alert with the cached icon and an OK button that only dismisses it. A non-empty
	 * url adds a button that opens it in a browser.
	 */
	public void showAlert(String message, final String url, String urlText) {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(StringRes.alertTitle));
		dialogBuilder.setIcon(DrawState.cachedDrawable);
		// Turns the two-character sequence backslash-n in the text into real line breaks.
		String formattedMessage = message.replace("\\n", "\n");
		dialogBuilder.setMessage(formattedMessage);
		dialogBuilder.setPositiveButton(getString(StringRes.alertOk), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int clickId) { }
		});
		if (url != null && !url.equals("")) {
			dialogBuilder.setNegativeButton(getString(StringRes.alertOpenLink), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int clickId) {
					String formattedUrl = url;
					if (!formattedUrl.startsWith("http://") && !formattedUrl.startsWith("https://")) {
						formattedUrl = "http://" + formattedUrl;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl));
					MainActivity.this.startActivity(browserIntent);
				}
			});
		}
		Activity currentActivity = DrawState.mainActivity;
		// The dialog is shown only while DrawState.mainActivity exists and is not finishing,
		// because showing a dialog on a finishing activity fails.
		if (currentActivity != null && !currentActivity.isFinishing()) { dialogBuilder.show(); }
	}

	/**
	 * Applied once the layout check in startDataLoad finds room. It widens the trend cells and
	 * several labels by 1.41, gives the nine hot cells a 25 dp left margin, and sets signTable to
	 * 345 dp tall.
	 */
	public void applyTextScale() {
		float scaleX = 1.41f;
		trendCell1.setTextScaleX(scaleX); trendCell2.setTextScaleX(scaleX); trendCell3.setTextScaleX(scaleX); trendCell4.setTextScaleX(scaleX);
		trendCell5.setTextScaleX(scaleX); trendCell6.setTextScaleX(scaleX); trendCell7.setTextScaleX(scaleX); trendCell8.setTextScaleX(scaleX);
		trendCell9.setTextScaleX(scaleX); trendCell10.setTextScaleX(scaleX); trendCell11.setTextScaleX(scaleX); trendCell12.setTextScaleX(scaleX);
		trendCell13.setTextScaleX(scaleX); memoLabel.setTextScaleX(scaleX); hintText.setTextScaleX(scaleX); bonusHint.setTextScaleX(scaleX);
		rangeHint.setTextScaleX(scaleX); sidebarLabel.setTextScaleX(scaleX); statusLabel.setTextScaleX(scaleX); footerLabel.setTextScaleX(scaleX);

		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with +0.5 rounding. For example, at density 2.0, 25 dp gives 50.5,
		// truncated to 50 px.
		int positiveMargin = (int) ((25.0f * density) + 0.5f);
		TableRow.LayoutParams positiveParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		positiveParams.setMargins(positiveMargin, 0, 0, 0);

		// All nine cells share one params object, so each gets the same width, height and margin.
		hotCellA.setLayoutParams(positiveParams); hotCellB.setLayoutParams(positiveParams); hotCellC.setLayoutParams(positiveParams);
		hotCellD.setLayoutParams(positiveParams); hotCellE.setLayoutParams(positiveParams); hotCellF.setLayoutParams(positiveParams);
		hotCellG.setLayoutParams(positiveParams); hotCellH.setLayoutParams(positiveParams); hotCellI.setLayoutParams(positiveParams);

		// The same rounding applies here; at density 2.0 the table height is 690.5, truncated to
		// 690 px.
		LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((345.0f * density) + 0.5f));
		signTable.setLayoutParams(signParams);
	}
}
