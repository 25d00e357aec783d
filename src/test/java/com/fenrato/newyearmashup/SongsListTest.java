/*
 * Checks SongsList against the app's own song arrays: there are two rows, and tapping row 1 starts
 * playsong with that row's extras.
 */
package com.fenrato.newyearmashup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsListTest {

	@Test
	public void listsTheSongsAndOpensThePlayerForTheOneTapped() {
		// Built without an intent; SongsList reads nothing from its intent.
		SongsList list = Robolectric.buildActivity(SongsList.class).setup().get();
		ListView view = list.getListView();
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("Midnight Tone", view.getAdapter().getItem(1));

		shadowOf(view).performItemClick(1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(playsong.class.getName(), started.getComponent().getClassName());
		assertEquals("Midnight Tone", started.getStringExtra("title"));
		// song_server and the song_files entry for row 1 joined together give this URL.
		assertEquals("http://127.0.0.1:8080/midnight.mp3", started.getStringExtra("songurl"));
		assertEquals("0:04", started.getStringExtra("duration"));
		// The default of -1 makes a missing index extra fail instead of reading as row 0.
		assertEquals(1, started.getIntExtra("index", -1));
	}
}
