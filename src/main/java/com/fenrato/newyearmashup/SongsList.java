/*
 * Shows the song titles from the song_titles array in a plain list and, on a tap, starts playsong
 * with that row's title, stream URL, duration text and position. The song_files and song_durations
 * arrays are read at the same position as the titles, so all three must keep the same length and
 * order.
 */
package com.fenrato.newyearmashup;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher screen: lists the songs from res/values and opens playsong for the one tapped.
 */
public class SongsList extends ListActivity {
	/**
	 * Kept from onCreate so that onListItemClick can look up the tapped title by position without
	 * reading the array again.
	 */
	String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = getResources().getStringArray(R.array.song_titles);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(this, playsong.class);
		in.putExtra("title", titles[position]);
		in.putExtra("songurl", getString(R.string.song_server) + getResources().getStringArray(R.array.song_files)[position]);
		in.putExtra("duration", getResources().getStringArray(R.array.song_durations)[position]);
		in.putExtra("index", position);
		startActivity(in);
	}
}
