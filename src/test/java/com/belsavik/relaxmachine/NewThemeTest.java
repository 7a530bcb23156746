/*
 * Drives the new-theme screen from start to finish. It opens the screen from the main screen and
 * checks that saving without a title is refused. It then picks a picture and a sound through the
 * registered media provider, saves, and checks both the stored row and that the main screen plays
 * the new theme. The pick helper inserts a file path into the provider, taps the screen's row,
 * checks the started picker intent, and hands the item's URI back as an OK result.
 */
package com.belsavik.relaxmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import mediastore.MediaStoreProvider;

public class NewThemeTest extends AppTest {

	/** Gives the media store a real file and picks it as the user would in the picker. */
	static void pick(NewTheme screen, int row, Uri store, File file) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, file.getPath());
		// The provider answers a URI ending in the item's 1-based position, and the screen later
		// queries that URI for the path and title.
		Uri item = resolver().insert(store, cv);
		screen.findViewById(row).performClick();
		// Robolectric only records the started activity, so the test checks that it asks to pick
		// from the given store.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(store, picker.getData());
		// Delivers the chosen item to the screen's result handler, as the picker would after a
		// tap.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(item));
	}

	@Test
	public void savedThemeIsStoredAndPlaysFromTheMainScreen() throws Exception {
		// Registers MediaStoreProvider under the media authority so that the item URIs inserted by
		// pick resolve in this test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File dir = Files.createTempDirectory("media").toFile();
		File picture = new File(dir, "sea.png");
		FileOutputStream out = new FileOutputStream(picture);
		// The picture is a real 8x8 PNG, so it decodes as a bitmap.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File sound = new File(dir, "waves.wav");
		// The sound only needs to exist on disk, since AppTest's media info provider accepts every
		// source.
		Files.write(sound.toPath(), new byte[] { 1 });

		RelaxMachine main = start();
		main.findViewById(R.id.btnNewTheme).performClick();
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// The screen is built from the intent the main screen started, so its result can later be
		// handed back to main.
		NewTheme screen = Robolectric.buildActivity(NewTheme.class, opened).setup().get();
		screen.findViewById(R.id.btnsave).performClick();
		assertEquals("Theme title can't be empty", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		pick(screen, R.id.selIconlayout, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		// The picture row shows the provider's title, which drops the extension: "sea.png" gives
		// "sea". The sound row below shows the full file name instead.
		assertEquals("sea", ((TextView) screen.findViewById(R.id.txtSelPicture)).getText().toString());
		pick(screen, R.id.selSoundLayout, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound);
		assertEquals("waves.wav", ((TextView) screen.findViewById(R.id.txtSelSound)).getText().toString());
		((EditText) screen.findViewById(R.id.editThemeTitle)).setText("Sea");
		// Saved at about 15:00 local time, which the stored time tells from 03:00.
		TimeZone zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Sets an offset that brings local time to 15:xx, and the +24 keeps the offset
		// non-negative. For example, GMT hour 20 gives (15-20+24)%24 = 19, so GMT+19, and 20+19 =
		// 39 wraps to 15.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (15 - hour + 24) % 24));
		screen.findViewById(R.id.btnsave).performClick();
		// Restores the host's zone right after the save so that later code is unaffected.
		TimeZone.setDefault(zone);
		assertTrue(screen.isFinishing());

		Cursor row = resolver().query(RelaxMachine.MY_relax_URI, null,
				"select ZSOURCE, ZPICTURE, ZSOUND, ZDATETIME from ZTHEMELIST where ZNAME = 'Sea'", null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// Source 2 marks a user theme, whose picture and sound columns hold the paths the provider
		// gave.
		assertEquals(2, row.getInt(0));
		assertEquals(picture.getPath(), row.getString(1));
		assertEquals(sound.getPath(), row.getString(2));
		// Characters 11 to 13 are read as the hour field, so a stored time like "... 15:02" gives
		// 15. Using >= also allows a minute roll into the next hour.
		assertTrue(Integer.parseInt(row.getString(3).substring(11, 13)) >= 15);
		row.close();

		// Returning to main and pressing left wraps from the first theme to the last row, which is
		// the theme just saved.
		shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.btnleft).performClick();
		assertEquals("Sea", main.textTitle.getText().toString());
		assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(main.mplayer).getDataSource());
		assertTrue(main.mplayer.isPlaying());
	}
}
