/*
 * Checks the main screen against the real provider database. It covers first-launch seeding and
 * playback, arrow navigation that wraps at both ends, the three actions run when the countdown
 * ends, and the provider's raw-SQL query and URI-named writes. Each screen is started through
 * AppTest.start so that its timer is cancelled after the test.
 */
package com.belsavik.relaxmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class RelaxMachineTest extends AppTest {

	@Test
	public void firstLaunchSeedsOnceAndPlaysFirstTheme() throws Exception {
		RelaxMachine main = start();
		// First launch seeds 30 built-in themes.
		assertEquals(30, queryInt("select count(*) from ZTHEMELIST"));
		assertEquals("Airplane", main.textTitle.getText().toString());
		assertTrue(main.mplayer.isPlaying());
		assertTrue(main.mplayer.isLooping());
		assertEquals(R.raw.airplane, shadowOf(main.mplayer).getSourceResId());
		waitFor(() -> main.textLastTime.length() > 0);
		// The timer row defaults to 1800 s, so after one tick 1799 s remain, which shows as 29:59.
		assertEquals("29:59", main.textLastTime.getText().toString());

		start();
		// A second start finds the database already seeded and adds no themes.
		assertEquals(30, queryInt("select count(*) from ZTHEMELIST"));
	}

	@Test
	public void arrowsWrapAround() {
		RelaxMachine main = start();
		MediaPlayer first = main.mplayer;
		// Left from the first theme wraps to the last one, Windbell.
		main.findViewById(R.id.btnleft).performClick();
		assertEquals("Windbell", main.textTitle.getText().toString());
		// The previous player is released (State.END) when the theme changes.
		assertEquals(State.END, shadowOf(first).getState());
		main.findViewById(R.id.imgbuttright).performClick();
		assertEquals("Airplane", main.textTitle.getText().toString());
		main.findViewById(R.id.imgbuttright).performClick();
		assertEquals("Baby laughing", main.textTitle.getText().toString());
	}

	@Test
	public void countdownEndRunsTheStoredAction() throws Exception {
		// A 1 s countdown with action 1 is stored before the start, so the new screen reads it.
		setTimer(1, 1);
		RelaxMachine next = start();
		waitFor(() -> next.textTitle.getText().toString().equals("Baby laughing"));
		assertEquals("Baby laughing", next.textTitle.getText().toString());
		// After moving to the next theme, the count restarts from the stored 1 second.
		assertEquals(Integer.valueOf(1), next.textcount);

		setTimer(1, 2);
		RelaxMachine alarm = start();
		MediaPlayer theme = alarm.mplayer;
		waitFor(() -> shadowOf(alarm.mplayer).getSourceResId() == R.raw.alarm);
		assertEquals(R.raw.alarm, shadowOf(alarm.mplayer).getSourceResId());
		// Action 2 swaps in a looping alarm player and releases the theme's player.
		assertEquals(State.END, shadowOf(theme).getState());
		// Later ticks leave the one looping alarm alone.
		MediaPlayer ringing = alarm.mplayer;
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ringing, alarm.mplayer);
		assertTrue(alarm.mplayer.isPlaying() && alarm.mplayer.isLooping());

		setTimer(1, 3);
		RelaxMachine exit = start();
		// Action 3 finishes the screen.
		waitFor(exit::isFinishing);
		assertTrue(exit.isFinishing());
	}

	@Test
	public void providerRunsRawSqlAndWritesTheUrisTable() {
		ContentValues cv = new ContentValues();
		cv.put("log2", "a");
		Uri row = resolver().insert(RelaxMachine.MY_LOG2_URI, cv);
		// The returned URI ends in the new row's id, which is 1 in the empty log2 table.
		assertEquals("1", row.getLastPathSegment());
		assertEquals(1, queryInt("select count(*) from log2"));

		ContentValues timer = new ContentValues();
		timer.put("timer", "600");
		// TimeSetting's URI names the timer table, so the write lands there. The action column
		// keeps its seeded 1 because only timer was given.
		assertEquals(1, resolver().update(TimeSetting.MY_timer_URI, timer, "pk = 1", null));
		assertEquals(600, queryInt("select timer from timer"));
		assertEquals(1, queryInt("select action from timer"));

		assertEquals(1, resolver().delete(RelaxMachine.MY_LOG2_URI, "log2 = ?", new String[] { "a" }));
		assertEquals(0, queryInt("select count(*) from log2"));
	}
}
