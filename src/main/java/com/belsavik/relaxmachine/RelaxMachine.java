/*
 * Main screen of a relaxation player: it shows one theme's background image and title, loops its
 * sound, and runs a countdown whose end action is read from a timer table behind a content
 * provider. onCreate fills the provider's theme table with 30 built-in themes on the launch where
 * the log table holds exactly one row. It then loads every theme into themelist and calls
 * changeTheme() and startCountdown(). The shared state is mainindex (which theme in themelist),
 * mplayer (the one player), textcount (seconds left) and timer (the running countdown). Every
 * navigation path sets mainindex, calls changeTheme(), reloads textcount through gettime(),
 * cancels timer and calls startCountdown(), while onActivityResult reloads timer settings or the
 * theme list after the other screens return.
 */
package com.belsavik.relaxmachine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RelaxMachine extends Activity {

	/**
	 * These URIs address tables of the app's content provider: the theme list, two log tables and
	 * the timer settings.
	 */
	public static final Uri MY_relax_URI = Uri
			.parse("content://com.belsavik.relaxmachine.contentprovider/ZTHEMELIST");
	public static final Uri MY_LOG_URI = Uri
			.parse("content://com.belsavik.relaxmachine.contentprovider/log");
	public static final Uri MY_LOG2_URI = Uri
			.parse("content://com.belsavik.relaxmachine.contentprovider/log2");
	public static final Uri MY_TIMER_URI = Uri
			.parse("content://com.belsavik.relaxmachine.contentprovider/timer");
	ImageButton btnNewTheme;
	ImageButton btnThemeList;
	ImageButton btnSetTimer;
	ImageView imgbground;
	TextView textTitle;
	Themepojo themepojo;
	List<Themepojo> themelist;
	MediaPlayer mplayer;
	Bitmap themeImage;
	int index;

	/**
	 * The one active countdown; each restart replaces it with a new Timer, so the old one must be
	 * cancelled first.
	 */
	Timer timer;
	/**
	 * Seconds left, shown as mm:ss; loaded from the timer column of the timer table.
	 */
	Integer textcount;

	/**
	 * End-of-countdown action read from the timer table; it stays 1 (advance theme) until onCreate
	 * reads the table.
	 */
	private int action = 1;
	private ImageButton btnright = null;
	private ImageButton btnleft = null;
	/**
	 * Row count of the log table read in onCreate; the built-in themes are inserted only when it
	 * is exactly 1.
	 */
	int count = 1;

	// Counts down once per second and runs the configured action when the
	// countdown reaches zero.
	public void startCountdown() {
		timer = new Timer();

		// The no-argument Handler binds to the looper of the calling thread, and every caller of
		// startCountdown() runs on the main thread, so handleMessage may touch views and mplayer;
		// the TimerTask runs on the Timer's background thread and only posts a message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer m = 0;
				Integer s = 0;
				switch (msg.what) {
				case 1: {

					// When the countdown hits zero the action chosen in the timer table decides
					// what happens: 1 advances to the next theme and restarts the countdown, 2
					// loops the alarm sound, 3 closes the activity. For 2, 3 and unknown values it
					// returns before decrementing, so the display stays at 00:00; 2 also cancels the
					// timer so the alarm starts once, while for the others ticks keep arriving.
					if (textcount == 0) {
						switch (action) {
						case 1:
							// Wraps past the end using the row count: with 30 themes, index 29
							// becomes 30, which is greater than 29, so it resets to 0.
							mainindex++;
							if (mainindex < 0) {
								mainindex = getcount() - 1;
							}
							if (mainindex > getcount() - 1) {
								mainindex = 0;
							}
							changeTheme();
							textcount = gettime();
							// The running Timer is cancelled before startCountdown() creates a new
							// one; skipping the cancel would leave two timers each posting a tick
							// per second, doubling the countdown speed.
							timer.cancel();
							startCountdown();
							super.handleMessage(msg);
							return;
						case 2:
							if (mplayer != null) {
								// The previous theme player is released before the alarm player
								// replaces it, so only the alarm plays.
								mplayer.release();
							}
							mplayer = MediaPlayer.create(RelaxMachine.this,
									R.raw.alarm);
							mplayer.setLooping(true);
							mplayer.start();
							timer.cancel();
							super.handleMessage(msg);
							return;

						case 3:
							// 结束
							finish();
							super.handleMessage(msg);
							return;
						default:
							super.handleMessage(msg);
							return;
						}
					}
					// The decrement comes before the display, so the first tick shows one second
					// less than the loaded value: textcount 125 becomes 124, giving m = 2 and s =
					// 4, shown as "02:04".
					textcount--;
					m = textcount / 60;
					s = textcount % 60;
					textLastTime.setText(pad(m) + ":" + pad(s));
				}
				}
				super.handleMessage(msg);
			}
		};

		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		// Fixed-delay schedule: the first tick comes one second after the start, then one per
		// second.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Left-pads to two digits for the mm:ss display: pad(5) gives "05" and pad(12) gives "12"; 10
	 * or more is returned whole, so 125 minutes shows as "125".
	 */
	public static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	TextView textLastTime;

	/**
	 * System.exit(0) ends the whole process once the activity is destroyed, which also stops the
	 * countdown's Timer thread and any sound still playing.
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Position of the current theme in themelist; the arrows and the theme list screen change it,
	 * and changeTheme() falls back to 0 when it is past the end.
	 */
	int mainindex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framlayout);
		textLastTime = findViewById(R.id.txtLastTime);
		themepojo = new Themepojo();
		themelist = new ArrayList<Themepojo>();
		ContentValues cv2 = new ContentValues();
		cv2.put("log2", "test");
		// One row is written to the log2 table on every creation of this activity.
		getContentResolver().insert(RelaxMachine.MY_LOG2_URI, cv2);
		btnNewTheme = findViewById(R.id.btnNewTheme);
		btnThemeList = findViewById(R.id.btnThemeList);
		btnSetTimer = findViewById(R.id.btnTimer);
		imgbground = findViewById(R.id.imgbground);
		textTitle = findViewById(R.id.txtThemeName);
		btnright = this.findViewById(R.id.imgbuttright);
		btnleft = this.findViewById(R.id.btnleft);
		Typeface type = Typeface.createFromAsset(getAssets(), "FELTMARK.TTF");
		textTitle.setTypeface(type);

		// The next button wraps from the last theme to the first and starts a full countdown again
		// for the new theme.
		btnright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainindex++;
				if (mainindex > getcount() - 1) {
					mainindex = 0;
				}
				changeTheme();
				textcount = gettime();
				timer.cancel();
				startCountdown();
			}
		});

		btnNewTheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Playback is stopped before leaving for another screen; onActivityResult restarts
				// it through playerplay().
				playstop();

				Intent newthemeIntent = new Intent();
				newthemeIntent.setClass(RelaxMachine.this, NewTheme.class);
				// The request codes are 3 for a new theme, 2 for the theme list and 1 for the
				// timer settings, matched by the cases in onActivityResult.
				startActivityForResult(newthemeIntent, 3);

			}
		});

		btnThemeList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playstop();
				Intent themeList = new Intent();
				themeList.setClass(RelaxMachine.this, ThemeList.class);
				startActivityForResult(themeList, 2);
			}
		});

		// Unlike the other two buttons, the timer button leaves the sound playing while the
		// settings screen is open.
		btnSetTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent timesetIntent = new Intent();
				timesetIntent.setClass(RelaxMachine.this, TimeSetting.class);
				startActivityForResult(timesetIntent, 1);
			}
		});

		// The previous button wraps from the first theme to the last: 0 becomes -1, which resets
		// to getcount() - 1, e.g. 29 with 30 themes.
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainindex--;
				if (mainindex < 0) {
					mainindex = getcount() - 1;
				}
				changeTheme();
				textcount = gettime();
				timer.cancel();
				startCountdown();
			}
		});

		// The SQL text is handed to the provider as the selection argument; the first column of
		// the first row is read as the log row count.
		String sql = "select count(*) from log";
		Cursor cursor = getContentResolver().query(RelaxMachine.MY_LOG_URI,
				null, sql, null, null);
		cursor.moveToFirst();
		if (cursor != null) {
			count = cursor.getInt(0);
		}
		cursor.close();
		// The log row is added only after this check, so each creation of the activity raises the
		// count by one and seeding happens on the creation that finds exactly one row.
		if (count == 1) {

			// The four arrays are parallel: entry i of each describes one built-in theme, and the
			// loop below runs over sysimage.length using the same i in all four, so they must keep
			// the same length and order.
			int[] sysimage = new int[30];
			sysimage[0] = R.drawable.airplane;
			sysimage[1] = R.drawable.baby_laughing;
			sysimage[2] = R.drawable.beach;
			sysimage[3] = R.drawable.bird;
			sysimage[4] = R.drawable.cars_driving;
			sysimage[5] = R.drawable.chewing;
			sysimage[6] = R.drawable.cicada;
			sysimage[7] = R.drawable.clock;
			sysimage[8] = R.drawable.crickets;
			sysimage[9] = R.drawable.dish_washer;
			sysimage[10] = R.drawable.dog;
			sysimage[11] = R.drawable.door;
			sysimage[12] = R.drawable.drink;
			sysimage[13] = R.drawable.fan;
			sysimage[14] = R.drawable.frog;
			sysimage[15] = R.drawable.glass;
			sysimage[16] = R.drawable.horse;
			sysimage[17] = R.drawable.rain;
			sysimage[18] = R.drawable.ship;
			sysimage[19] = R.drawable.swimming;
			sysimage[20] = R.drawable.thunder;
			sysimage[21] = R.drawable.tiger;
			sysimage[22] = R.drawable.train;
			sysimage[23] = R.drawable.type_writing;
			sysimage[24] = R.drawable.watch;
			sysimage[25] = R.drawable.water_dripping;
			sysimage[26] = R.drawable.waterfall;
			sysimage[27] = R.drawable.white_noise;
			sysimage[28] = R.drawable.wind;
			sysimage[29] = R.drawable.windbell;
			int[] syssound = new int[30];
			syssound[0] = R.raw.airplane;
			syssound[1] = R.raw.baby_laughing;
			syssound[2] = R.raw.beach;
			syssound[3] = R.raw.bird;
			syssound[4] = R.raw.cars_driving;
			syssound[5] = R.raw.chewing;
			syssound[6] = R.raw.cicada;
			syssound[7] = R.raw.clock;
			syssound[8] = R.raw.crickets;
			syssound[9] = R.raw.dish_washer;
			syssound[10] = R.raw.dog;
			syssound[11] = R.raw.door;
			syssound[12] = R.raw.drinking;
			syssound[13] = R.raw.fan;
			syssound[14] = R.raw.frog;
			syssound[15] = R.raw.glass;
			syssound[16] = R.raw.horse;
			syssound[17] = R.raw.rain;
			syssound[18] = R.raw.ship;
			syssound[19] = R.raw.swimming;
			syssound[20] = R.raw.thunder;
			syssound[21] = R.raw.tiger;
			syssound[22] = R.raw.train;
			syssound[23] = R.raw.type_writing;
			syssound[24] = R.raw.watch;
			syssound[25] = R.raw.water_dripping;
			syssound[26] = R.raw.waterfall;
			syssound[27] = R.raw.white_noise;
			syssound[28] = R.raw.wind;
			syssound[29] = R.raw.windbell;
			String[] systitle = new String[30];
			systitle[0] = "Airplane";
			systitle[1] = "Baby laughing";
			systitle[2] = "Beach";
			systitle[3] = "Bird";
			systitle[4] = "Cars driving";
			systitle[5] = "Chewing";
			systitle[6] = "Cicada";
			systitle[7] = "Clock";
			systitle[8] = "Crickets";
			systitle[9] = "Dish washer";
			systitle[10] = "Dog";
			systitle[11] = "Door";
			systitle[12] = "Drinking";
			systitle[13] = "Fan";
			systitle[14] = "Frog";
			systitle[15] = "Glass";
			systitle[16] = "Horse";
			systitle[17] = "Rain";
			systitle[18] = "Ship";
			systitle[19] = "Swimming";
			systitle[20] = "Thunder";
			systitle[21] = "Tiger";
			systitle[22] = "Train";
			systitle[23] = "Type writing";
			systitle[24] = "Watch";
			systitle[25] = "Water dripping";
			systitle[26] = "Waterfall";
			systitle[27] = "White noise";
			systitle[28] = "Wind";
			systitle[29] = "Windbell";
			int[] systhumimg = new int[30];
			systhumimg[0] = R.drawable.th_airplane;
			systhumimg[1] = R.drawable.th_baby_laughing;
			systhumimg[2] = R.drawable.th_beach;
			systhumimg[3] = R.drawable.th_bird;
			systhumimg[4] = R.drawable.th_cars_driving;
			systhumimg[5] = R.drawable.th_chewing;
			systhumimg[6] = R.drawable.th_cicada;
			systhumimg[7] = R.drawable.th_clock;
			systhumimg[8] = R.drawable.th_crickets;
			systhumimg[9] = R.drawable.th_dish_washer;
			systhumimg[10] = R.drawable.th_dog;
			systhumimg[11] = R.drawable.th_door;
			systhumimg[12] = R.drawable.th_drink;
			systhumimg[13] = R.drawable.th_fan;
			systhumimg[14] = R.drawable.th_frog;
			systhumimg[15] = R.drawable.th_glass;
			systhumimg[16] = R.drawable.th_horse;
			systhumimg[17] = R.drawable.th_rain;
			systhumimg[18] = R.drawable.th_ship;
			systhumimg[19] = R.drawable.th_swimming;
			systhumimg[20] = R.drawable.th_thunder;
			systhumimg[21] = R.drawable.th_tiger;
			systhumimg[22] = R.drawable.th_train;
			systhumimg[23] = R.drawable.th_type_writing;
			systhumimg[24] = R.drawable.th_watch;
			systhumimg[25] = R.drawable.th_water_dripping;
			systhumimg[26] = R.drawable.th_waterfall;
			systhumimg[27] = R.drawable.th_white_noise;
			systhumimg[28] = R.drawable.th_wind;
			systhumimg[29] = R.drawable.th_windbell;

			for (int i = 0; i < sysimage.length; i++) {
				ContentValues cvalue = new ContentValues();
				cvalue.put("ZNAME", systitle[i]);
				cvalue.put("ZPICTURE", sysimage[i]);
				cvalue.put("ZSOUND", syssound[i]);
				// ZSOURCE 1 marks a built-in theme whose picture, sound and thumbnail are resource
				// ids; changeTheme() parses them back to ints for that source.
				cvalue.put("ZSOURCE", 1);
				cvalue.put("ZTHUMIMG", systhumimg[i]);
				getContentResolver().insert(RelaxMachine.MY_relax_URI, cvalue);
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("log", "log");
		getContentResolver().insert(RelaxMachine.MY_LOG_URI, cv);

		// Only the first row of the timer table is used: column 0 is the countdown in seconds and
		// column 1 the end action.
		String sqltimer = "select timer,action from timer";
		Cursor cursor2 = getContentResolver().query(RelaxMachine.MY_TIMER_URI,
				null, sqltimer, null, null);
		cursor2.moveToFirst();
		textcount = cursor2.getInt(0);
		action = cursor2.getInt(1);
		cursor2.close();
		String sqlFirst = "select zname,zpicture,zsound,zsource from zthemelist";
		Cursor cursor3 = getContentResolver().query(MY_relax_URI, null,
				sqlFirst, null, null);
		// Themes are added in cursor order, and mainindex indexes this list in the same order.
		if (cursor3.moveToFirst()) {
			while (!cursor3.isAfterLast()) {
				Themepojo themepojo = new Themepojo();
				themepojo.setTitle(cursor3.getString(0));
				themepojo.setImage(cursor3.getString(1));
				themepojo.setSound(cursor3.getString(2));
				themepojo.setSource(cursor3.getInt(3));
				themelist.add(themepojo);
				cursor3.moveToNext();
			}
		}
		cursor3.close();
		// changeTheme() must run before startCountdown() so mplayer exists when the countdown's first
		// action or playstop() uses it.
		changeTheme();
		startCountdown();
	}

	/**
	 * Counts theme rows in the provider on each call rather than using themelist.size(); the wrap
	 * logic of both arrows and of action 1 relies on it.
	 */
	public int getcount() {
		String sqlCount = "select count(*) from ZTHEMELIST";
		Cursor cursor = getContentResolver().query(RelaxMachine.MY_relax_URI,
				null, sqlCount, null, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Assumes mplayer has been created, which changeTheme() does whenever themelist is non-empty.
	 */
	public void playstop() {
		if (mplayer.isPlaying()) {
			mplayer.stop();
		}
	}

	/**
	 * Restarts playback after returning from another screen, only if nothing is playing and a theme
	 * exists, by rebuilding the player for the current theme.
	 */
	public void playerplay() {
		if (!mplayer.isPlaying() && themelist.size() > 0) {
			mplayer.release();
			// An index past the end of the list falls back to the first theme, as in changeTheme().
			final Themepojo themepojo = themelist.get(mainindex < themelist.size() ? mainindex : 0);
			if (themepojo.getSource() == 1) {
				mplayer = MediaPlayer.create(RelaxMachine.this,
						Integer.parseInt(themepojo.getSound()));
			} else {
				mplayer = new MediaPlayer();
				try {
					mplayer.setDataSource(themepojo.getSound());
					mplayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			mplayer.setLooping(true);
			mplayer.start();
		}
	}

	/**
	 * Re-reads only the countdown length; the action is reloaded separately in onActivityResult.
	 */
	public int gettime() {
		String sqlCount = "select timer from timer";
		Cursor cursor = getContentResolver().query(RelaxMachine.MY_TIMER_URI,
				null, sqlCount, null, null);
		cursor.moveToFirst();
		int time = cursor.getInt(0);
		cursor.close();
		return time;
	}

	public void changeTheme() {
		// The old player is stopped, and released before being replaced, so two sounds never overlap.
		if (mplayer != null && mplayer.isPlaying()) {
			mplayer.stop();
		}
		if (themelist.size() > 0) {
			if (mplayer != null) {
				mplayer.release();
			}
			final Themepojo themepojo;
			if (mainindex < themelist.size()) {
				themepojo = themelist.get(mainindex);
			} else {
				themepojo = themelist.get(0);
			}
			final int source = themepojo.getSource();
			textTitle.setText(themepojo.getTitle());
			// Source 1 stores resource ids as text, parsed to ints; any other source stores file
			// paths, given to setDataSource and decodeFile.
			if (source == 1) {
				Resources res = getResources();

				final int sound = Integer.parseInt(themepojo.getSound());
				mplayer = MediaPlayer.create(RelaxMachine.this, sound);

				final int image = Integer.parseInt(themepojo.getImage());
				themeImage = BitmapFactory.decodeResource(res, image);
			} else {
				final String sound = themepojo.getSound();

				mplayer = new MediaPlayer();
				try {
					mplayer.setDataSource(sound);
					mplayer.prepare();
				} catch (IOException e) {
					// A failed prepare is only logged, and start() is still called on the
					// unprepared player below.
					e.printStackTrace();
				}

				final String image = themepojo.getImage();
				themeImage = BitmapFactory.decodeFile(image);
			}
			// The decoded bitmap becomes the full background; the title was set above from the
			// same theme.
			BitmapDrawable d = new BitmapDrawable(themeImage);
			imgbground.setImageDrawable(d);

			mplayer.setLooping(true);
			mplayer.start();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Playback resumes before the request is handled; for the theme list result, changeTheme()
		// then stops and replaces this player with one for the chosen theme.
		playerplay();
		switch (requestCode) {
		case 1: {
			String result = data == null ? null : data.getStringExtra("resu");
			// The settings screen returns "resu": "2" reloads both length and action and restarts
			// the countdown from the new length.
			if ("2".equals(result)) {
				String sqltimer = "select timer,action from timer";
				Cursor cursor2 = getContentResolver().query(
						RelaxMachine.MY_TIMER_URI, null, sqltimer, null, null);
				cursor2.moveToFirst();
				textcount = cursor2.getInt(0);
				action = cursor2.getInt(1);
				cursor2.close();
				timer.cancel();
				startCountdown();
			}
			// "3" reloads only the action, so the countdown keeps its remaining seconds.
			if ("3".equals(result)) {
				String sqltimer = "select action from timer";
				Cursor cursor2 = getContentResolver().query(
						RelaxMachine.MY_TIMER_URI, null, sqltimer, null, null);
				cursor2.moveToFirst();
				action = cursor2.getInt(0);
				cursor2.close();
			}
			break;
		}

		case 2: {
			// The list is rebuilt from the provider so that edits made on the theme list screen
			// are shown.
			themelist.clear();
			String sqlFirst = "select zname,zpicture,zsound,zsource from zthemelist";
			Cursor cursor3 = getContentResolver().query(MY_relax_URI, null,
					sqlFirst, null, null);
			if (cursor3.moveToFirst()) {
				while (!cursor3.isAfterLast()) {
					Themepojo themepojo = new Themepojo();
					themepojo.setTitle(cursor3.getString(0));
					themepojo.setImage(cursor3.getString(1));
					themepojo.setSound(cursor3.getString(2));
					themepojo.setSource(cursor3.getInt(3));
					themelist.add(themepojo);
					cursor3.moveToNext();
				}
			}
			cursor3.close();
			// With no returned data the refreshed list is kept, but the current theme, index and
			// countdown stay as they are.
			if (null == data) {
				return;
			}
			textcount = gettime();
			// The chosen position arrives as a string extra and is parsed into mainindex before
			// the theme is switched.
			mainindex = Integer.parseInt(data.getStringExtra("index"));
			changeTheme();
			timer.cancel();
			startCountdown();
			break;
		}
		case 3: {
			// After a new theme is added the list is reloaded so the arrows can reach it, while
			// the current theme and countdown continue unchanged.
			themelist.clear();
			String sqlFirst = "select zname,zpicture,zsound,zsource from zthemelist";
			Cursor cursor3 = getContentResolver().query(MY_relax_URI, null,
					sqlFirst, null, null);
			if (cursor3.moveToFirst()) {
				while (!cursor3.isAfterLast()) {
					Themepojo themepojo = new Themepojo();
					themepojo.setTitle(cursor3.getString(0));
					themepojo.setImage(cursor3.getString(1));
					themepojo.setSound(cursor3.getString(2));
					themepojo.setSource(cursor3.getInt(3));
					themelist.add(themepojo);
					cursor3.moveToNext();
				}
			}
			cursor3.close();
			break;
		}
		default:
		}
	}
}
