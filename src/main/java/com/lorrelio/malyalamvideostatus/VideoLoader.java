/*
 * Fetches the list of video file names from the server in the background, then replaces the shared
 * static video list with it and tells the adapter to redraw. Each line of the response becomes one
 * model holding the video's URL and a matching .jpg thumbnail URL.
 */
package com.lorrelio.malyalamvideostatus;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class VideoLoader extends AsyncTask<String, String, ArrayList<VideosModel>> {
	public static ArrayList<VideosModel> videos = new ArrayList<VideosModel>();
	BaseAdapter adapter;
	public VideoLoader(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	protected ArrayList<VideosModel> doInBackground(String... args) {
		ArrayList<VideosModel> list = new ArrayList<VideosModel>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Utl.server+Utl.id+"/?pass="+Utl.pass).openStream()));
			String name;
			while ((name = in.readLine()) != null)
				list.add(new VideosModel(Utl.server+Utl.id+"/"+name, Utl.server+Utl.thumb_id+"/"+name.replaceAll("\\.[^.]*$", "")+".jpg"));
			in.close();
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
		// On any error the partial or empty list is returned, so onPostExecute may empty the
		// shared list.
		return list;
	}
	@Override
	protected void onPostExecute(ArrayList<VideosModel> list) {
		videos.clear();
		videos.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
