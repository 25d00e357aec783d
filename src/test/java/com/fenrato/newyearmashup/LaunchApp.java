/*
 * Drives SongsList and then playsong in one Robolectric run, building the player from the exact
 * intent that the list started. It only prints what it finds and asserts nothing.
 */
package com.fenrato.newyearmashup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, from the launcher intent: prints the songs that
 * SongsList shows, taps the first and prints the title that the player screen shows. Surefire's
 * default patterns skip it; run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the list adapter is filled before the loop
		// reads it.
		SongsList list = Robolectric.buildActivity(SongsList.class, launcher).setup().get();
		ListView songs = list.getListView();
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			System.out.println("Song " + (i + 1) + ": " + songs.getAdapter().getItem(i));
		}
		// The click goes through onListItemClick, which records the playsong intent in the shadow
		// instead of opening a screen.
		shadowOf(songs).performItemClick(0);
		// getNextStartedActivity returns that recorded intent and removes it, so the player gets
		// the same extras a real tap would pass.
		playsong player = Robolectric.buildActivity(playsong.class, shadowOf(list).getNextStartedActivity()).setup().get();
		System.out.println("Playing: " + ((TextView) player.findViewById(R.id.playertitle)).getText());
	}
}
