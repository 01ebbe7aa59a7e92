/*
 * Feeds a grid one image view per video and fills each with its thumbnail, downloaded in a
 * background task. The adapter holds the caller's list itself rather than its own, so when other
 * code refills that list and calls notifyDataSetChanged, the count and items here follow it.
 */
package com.lorrelio.malyalamvideostatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	Context context;
	ArrayList<VideosModel> videos;
	public VideoAdapter(Context context, ArrayList<VideosModel> videos) {
		this.context = context;
		this.videos = videos;
	}
	public int getCount() {
		return videos.size();
	}
	public Object getItem(int position) {
		return videos.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view on every call; convertView is not used, so each call also starts its own
		// thumbnail download.
		final ImageView iv = new ImageView(context);
		iv.setAdjustViewBounds(true);
		new AsyncTask<String, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				try {
					// Opens the thumbnail URL and decodes the stream; any failure is logged and
					// gives null.
					InputStream input = new URL(url[0]).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();
					return bitmap;
				} catch (Exception e) {
					Log.e("Error: ", e.toString());
					return null;
				}
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Runs on the UI thread; a null bitmap leaves the view without an image.
				iv.setImageBitmap(bitmap);
			}
		}.execute(videos.get(position).getThumb());
		return iv;
	}
}
