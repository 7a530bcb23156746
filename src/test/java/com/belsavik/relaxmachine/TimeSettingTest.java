/*
 * Opens the timer settings from the main screen and checks its default selections. It then picks a
 * time and an action, checks that both reach the timer table, and feeds results back to main to
 * see how the countdown reacts to each.
 */
package com.belsavik.relaxmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Timer;

public class TimeSettingTest extends AppTest {

	@Test
	public void timerButtonOpensSettingsThatDriveTheCountdown() throws Exception {
		RelaxMachine main = start();
		main.findViewById(R.id.btnTimer).performClick();
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		TimeSetting setting = Robolectric.buildActivity(TimeSetting.class, opened).setup().get();
		ListView times = setting.findViewById(R.id.lstTimer);
		ListView actions = setting.findViewById(R.id.lstAction);
		// The seeded 1800 s and action 1 appear as rows 6 and 0.
		assertEquals(6, times.getCheckedItemPosition());
		assertEquals(0, actions.getCheckedItemPosition());

		pick(times, 3);
		assertEquals(600, queryInt("select timer from timer"));
		// Row 3 stores 600 s, shown as (00:10:00).
		assertEquals("(00:10:00)", ((TextView) setting.findViewById(R.id.txtTimerNum))
				.getText().toString());
		pick(actions, 2);
		assertEquals(3, queryInt("select action from timer"));

		Intent result = shadowOf(setting).getResultIntent();
		// The result extra "resu" carries the chosen action as text, so row 2 gives "3".
		assertEquals("3", result.getStringExtra("resu"));
		Integer running = main.textcount;
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
		// Result "3" leaves the running count as it was. Setting it to 0 then lets the next tick
		// run the exit action.
		assertEquals(running, main.textcount);
		main.textcount = 0;
		waitFor(main::isFinishing);
		assertTrue(main.isFinishing());

		Timer old = main.timer;
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("resu", "2"));
		assertEquals(Integer.valueOf(600), main.textcount);
		// Result "2" reloads the count to the stored 600 and starts a new Timer.
		assertNotSame(old, main.timer);
	}
}
