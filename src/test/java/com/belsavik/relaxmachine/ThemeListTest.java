/*
 * Exercises the theme list opened from the main screen. It checks the rows' titles and thumbnails
 * and the Actions dialog entries: 0 previews a sound, 1 chooses the theme and closes the list, and
 * 2 removes the theme after a confirmation. It also checks what the main screen does with the
 * list's result. open stores the started intent in opened, so each test can later deliver the
 * list's result to main with receiveResult.
 */
package com.belsavik.relaxmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

public class ThemeListTest extends AppTest {
	RelaxMachine main;
	Intent opened;

	ThemeList open() {
		main.findViewById(R.id.btnThemeList).performClick();
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// The list is built from the recorded intent, which ties its result to main's request.
		return Robolectric.buildActivity(ThemeList.class, opened).setup().get();
	}

	/** Taps a theme row, then an entry of the "Actions" dialog. */
	static void act(ThemeList list, int row, int action) {
		pick((ListView) list.findViewById(R.id.lstTheme), row);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Actions", shadowOf(actions).getTitle());
		// The dialog's view is a ListView of actions, tapped by position like the theme rows.
		pick((ListView) shadowOf(actions).getView(), action);
	}

	@Test
	public void listShowsThemesAndChoosingOneSwitchesTheMainScreen() throws Exception {
		main = start();
		ThemeList list = open();
		ListView rows = list.findViewById(R.id.lstTheme);
		assertEquals(30, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Airplane", ((TextView) first.findViewById(R.id.txtListTitle)).getText().toString());
		// The thumbnail arrives as a Bitmap, which IconSimpleAdapter's binder sets on the
		// ImageView.
		assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.imgListItem)).getDrawable()).getBitmap());

		act(list, 2, 0);
		// mplay is private, so reflection reads the preview player.
		Field mplay = ThemeList.class.getDeclaredField("mplay");
		mplay.setAccessible(true);
		MediaPlayer preview = (MediaPlayer) mplay.get(list);
		// Row 2 is Beach, and its preview plays the theme's raw resource.
		assertEquals(R.raw.beach, shadowOf(preview).getSourceResId());
		assertTrue(preview.isPlaying());

		// A sound that fails to load is not started, and the list stays open.
		ShadowMediaPlayer.addException(DataSource.toDataSource(
				"android.resource://" + list.getPackageName() + "/" + R.raw.bird), new IOException());
		// Row 3's sound is set to fail, so no preview player is kept.
		act(list, 3, 0);
		assertNull(mplay.get(list));

		act(list, 2, 1);
		assertTrue(list.isFinishing());
		// Setting the count to 5 shows that choosing a theme resets it to the stored 1800.
		main.textcount = 5;
		// Hands main the list's actual result code and intent.
		shadowOf(main).receiveResult(opened, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Beach", main.textTitle.getText().toString());
		assertEquals(Integer.valueOf(1800), main.textcount);
	}

	@Test
	public void removeAsksFirstAndBackKeepsTheTheme() {
		main = start();
		// Main moves to Windbell, the last of 30 themes, so the later removal shrinks the list
		// below main's index.
		main.findViewById(R.id.btnleft).performClick();
		ThemeList list = open();
		// Row 1 is Baby laughing, and entry 2 asks for confirmation before removing it.
		act(list, 1, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work posted by the button click before counting rows.
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button leaves all 30 themes.
		assertEquals(30, queryInt("select count(*) from ZTHEMELIST"));

		act(list, 1, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, queryInt("select count(*) from ZTHEMELIST where ZNAME = 'Baby laughing'"));
		ListView rows = list.findViewById(R.id.lstTheme);
		assertEquals(29, rows.getAdapter().getCount());

		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a key press followed by a release.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals("Windbell", main.textTitle.getText().toString());
		// Main keeps Windbell and reloads the 29 remaining themes.
		assertEquals(29, main.themelist.size());

		// The kept index now passes the shorter list; a later return still plays.
		open();
		// With 29 entries (indices 0 to 28), this only checks that playback still runs after the
		// return.
		shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertTrue(main.mplayer.isPlaying());
	}
}
