package com.belsavik.relaxmachine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up: the host's media player knows every source; main screens' timers stop after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private final List<RelaxMachine> started = new ArrayList<RelaxMachine>();

	@Before
	public void mediaInfo() {
		// Every source reports a 1000 ms length and no preparing delay; ShadowMediaPlayer
		// otherwise rejects sources it has no info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopTimers() {
		for (RelaxMachine main : started) {
			// The Timer ticks on its own thread; cancelling keeps one test's countdown from
			// running into the next.
			main.timer.cancel();
		}
	}

	/** Starts the main screen as the launcher does. */
	RelaxMachine start() {
		RelaxMachine main = Robolectric.buildActivity(RelaxMachine.class).setup().get();
		started.add(main);
		return main;
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static int queryInt(String sql) {
		Cursor cursor = resolver().query(RelaxMachine.MY_relax_URI, null, sql, null, null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		return value;
	}

	static void setTimer(int seconds, int action) {
		ContentValues cv = new ContentValues();
		cv.put("timer", seconds);
		cv.put("action", action);
		resolver().update(RelaxMachine.MY_TIMER_URI, cv, "pk = ?", new String[] { "1" });
	}

	/** Taps a list row as the user would. */
	static void pick(ListView list, int position) {
		// getView builds the row view, so a row exists without layout; position doubles as the
		// item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Lets the Timer's real-time ticks run on the main looper until done, for 5 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Gives up silently after 5 s, so callers assert the condition afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Runs what the Timer thread posted to the main thread; without it the condition never
			// sees those updates.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
