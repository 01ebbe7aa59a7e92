/*
 * Shows the server's videos in a grid and, on a tap, downloads the chosen video into one fixed
 * local file before opening the player on it. The grid's adapter shares VideoLoader's static list,
 * which the loader task refills once the server answers. The local file's path is published in a
 * static field that other classes read.
 */
package com.lorrelio.malyalamvideostatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoList extends Activity {

	public static String VEED_PATH;
	GridView grid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// Every download overwrites this same video.mp4 in the app's external files folder;
		// VEED_PATH stays null until onCreate has run.
		VEED_PATH = new File(getExternalFilesDir(null), "video.mp4").getPath();
		grid = findViewById(R.id.grid);
		VideoAdapter vAdapter = new VideoAdapter(this, VideoLoader.videos);
		grid.setAdapter(vAdapter);
		new VideoLoader(vAdapter).execute();
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The chosen remote URL is kept in Utl.CurrentPath and is also what the download
				// task receives.
				Utl.CurrentPath = VideoLoader.videos.get(position).getPath();
				new AsyncTask<String, String, String>() {
					// Created on the UI thread together with the task object, so the dialog
					// appears before the download starts and is dismissed in onPostExecute.
					ProgressDialog pDialog = ProgressDialog.show(VideoList.this, null, "Downloading file. Please wait...");
					@Override
					protected String doInBackground(String... f_url) {
						try {
							// REPLACE_EXISTING lets a later tap overwrite the previous download; a
							// failed copy is only logged.
							Files.copy(new URL(f_url[0]).openStream(), new File(VEED_PATH).toPath(), StandardCopyOption.REPLACE_EXISTING);
						} catch (Exception e) {
							Log.e("Error: ", e.toString());
						}
						return null;
					}
					@Override
					protected void onPostExecute(String file_url) {
						pDialog.dismiss();
						// The player is opened even when the copy failed, and this list activity
						// then finishes.
						startActivity(new Intent(VideoList.this, VideoPlayerActivity.class));
						finish();
					}
				}.execute(Utl.CurrentPath);
			}
		});
	}
}
