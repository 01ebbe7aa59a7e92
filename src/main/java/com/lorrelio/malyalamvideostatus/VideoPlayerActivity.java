/*
 * Full-screen player for the file at VideoList.VEED_PATH, restarted on every onResume along with
 * its controls: play/pause, a seek bar and elapsed/total labels refreshed once a second by a
 * Handler loop. A grid shows a copy of VideoLoader.videos. Tapping an item downloads its URL into
 * VEED_PATH on a background AsyncTask, and onPostExecute then calls onResume so the new file
 * plays. The share buttons hand the same path to ShareHelper. Playback errors get one retry,
 * tracked by retried.
 */
package com.lorrelio.malyalamvideostatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends Activity{

	VideoView videoView;
	GridView grid;
	MediaPlayer mediaPlayer;
	ImageView ivPlay,backy, face, insta, whts,share;
	SeekBar seekBar;
	FontTextView starts,ends;
	/**
	 * Copied when the activity is constructed, so later changes to VideoLoader.videos are not seen
	 * here.
	 */
	ArrayList<VideosModel> myResponse = new ArrayList<VideosModel>(VideoLoader.videos);
	int index=0;
	Handler handler = new Handler();
	/**
	 * Milliseconds recorded on pause and reset to 0 on completion; resuming relies on VideoView
	 * keeping its own position.
	 */
	private int stopPosition; 	
	/**
	 * Set by the first error and cleared in onPrepared, so each successful prepare allows one more
	 * retry.
	 */
	boolean retried;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 		
		backy = findViewById(R.id.backy);
		videoView	= findViewById(R.id.videoView);		
		face = findViewById(R.id.faapp);
		insta = findViewById(R.id.inapp);
		whts = findViewById(R.id.whapp);
		share = findViewById(R.id.share);
		grid = findViewById(R.id.grid);		
		ivPlay = findViewById(R.id.iv_play);
		starts=findViewById(R.id.starts);
		ends=findViewById(R.id.ends);
		seekBar = findViewById(R.id.seekBar1);
		// Scales a 90x90 size from a 1080x1920 reference; on a 720x1280 screen that is 90*720/1080
		// = 60 by 90*1280/1920 = 60. Multiplying before dividing avoids truncating to zero.
		android.widget.LinearLayout.LayoutParams ivplayLp = new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080,getResources().getDisplayMetrics().heightPixels*90/1920);
		ivplayLp.gravity = Gravity.CENTER;
		ivPlay.setLayoutParams(ivplayLp);

		// Same scaling for the app buttons: 120 on 1080x1920 becomes 80x80 on 720x1280.
		android.widget.LinearLayout.LayoutParams appLp = new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*120/1080,getResources().getDisplayMetrics().heightPixels*120/1920);
		appLp.gravity = Gravity.CENTER;
		face.setLayoutParams(appLp);
		insta.setLayoutParams(appLp);
		whts.setLayoutParams(appLp);		
		share.setLayoutParams(appLp);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the manual call after a download, so the URI, adapter and
		// listeners are rebuilt every time.
		playVideo(VideoList.VEED_PATH);		
		Log.e("Path",VideoList.VEED_PATH);
		ivPlay.setImageResource(R.drawable.pause);
		grid.setAdapter(new VideoAdapter(this,myResponse));
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The download always writes to VEED_PATH, replacing the file currently shown,
				// whatever item is chosen.
				Utl.CurrentPath = myResponse.get(position).getPath();
				new DownloadFileFromURL().execute(Utl.CurrentPath);
			}
		});
		ivPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					ivPlay.setImageResource(R.drawable.play);
					videoView.pause();
					stopPosition = videoView.getCurrentPosition(); 
					Log.e("stop->", "" + stopPosition);
				} else {
					ivPlay.setImageResource(R.drawable.pause);					
					Log.e("start->", "" + stopPosition);					
					videoView.start();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Touching the bar only pauses, and releasing restarts. onProgressChanged is empty, so
			// the bar's value is never applied to the video.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(videoView !=null)
					videoView.start();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {				
				if(videoView !=null)
					videoView.pause();               
			}			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {               
			}
		});

		face.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				ShareHelper.shareVideo(VideoPlayerActivity.this,VideoList.VEED_PATH,ShareHelper.FACEBOOK);
			}
		});

		insta.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				ShareHelper.shareVideo(VideoPlayerActivity.this,VideoList.VEED_PATH,ShareHelper.INSTAGRAM);
			}
		});

		whts.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				ShareHelper.shareVideo(VideoPlayerActivity.this,VideoList.VEED_PATH,ShareHelper.WHATSAPP);
			}
		});

		share.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				ShareHelper.shareVideo(VideoPlayerActivity.this,VideoList.VEED_PATH);
			}
		});

		backy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {		
				onBackPressed();
			}
		});
	}

	/**
	 * Each run calls SeekUpdation, which posts this runnable again after 1000 ms, forming the
	 * refresh loop.
	 */
	Runnable seekRunnable = new Runnable() {		
		@Override
		public void run() {
			SeekUpdation();			
		}
	};

	public void SeekUpdation() {
		if(videoView !=null){
			// Whole seconds, matching the max set in onPrepared. For example, 75500 ms gives 75.
			seekBar.setProgress(videoView.getCurrentPosition()/1000);
			// Minutes plus the leftover seconds: 75500 ms gives 1 minute and 75 - 60 = 15 seconds,
			// shown as "01:15".
			String currenttime = String.format("%02d:%02d", 
					TimeUnit.MILLISECONDS.toMinutes(videoView.getCurrentPosition()),
					TimeUnit.MILLISECONDS.toSeconds(videoView.getCurrentPosition()) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoView.getCurrentPosition()))
					);
			starts.setText(currenttime);	
			// Removing before posting keeps at most one pending tick, even when onPrepared calls
			// this while the loop is already running.
			handler.removeCallbacks(seekRunnable);
			handler.postDelayed(seekRunnable, 1000);
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop while hidden. It restarts only when the next prepare calls SeekUpdation.
		handler.removeCallbacks(seekRunnable);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this activity. The list is then started explicitly.
		startActivity(new Intent(this,VideoList.class));
		finish();
	}
	private void playVideo(final String path) {		
		videoView.setVideoURI(Uri.parse(path));
		videoView.setOnPreparedListener(new OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					String endtimes = String.format("%02d:%02d", 
							TimeUnit.MILLISECONDS.toMinutes(videoView.getDuration()),TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoView.getDuration())));	
					// For example, a duration of 125000 ms gives a max of 125.
					seekBar.setMax(videoView.getDuration()/1000);
					ends.setText(endtimes);
				} catch (Exception e) {
					Log.e("JJ",e.toString());
				}
				retried = false;
				SeekUpdation();
				// Volume 100 gives a numerator of 0 in setVolume, so the full 1.0 gain.
				setVolume(mp, 100);

			}
		});		
		videoView.setOnCompletionListener(new OnCompletionListener() {		
			@Override
			public void onCompletion(MediaPlayer mp) {
				setVolume(mp, 100);
				ivPlay.setImageResource(R.drawable.play);
				stopPosition =0;
				// Rewinds and shows the play icon, leaving the video stopped at the start.
				videoView.seekTo(stopPosition);

			}
		});		
		videoView.setOnErrorListener(new OnErrorListener() {		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Retries once; a second error before prepare returns false so VideoView reports it.
				if (retried) return false;
				retried = true;
				// Re-sets the same URI and re-registers these listeners, then starts again.
				playVideo(path);
				return true;
			}
		});

		// Called before preparation finishes; VideoView begins playback once it is prepared.
		videoView.start(); 
	}
	// Maps a 0-100 volume to a logarithmic 0.0-1.0 player volume
	private void setVolume(MediaPlayer mediaPlayer, int volume) {
		final int max = 100;
		// Example: volume 90 gives log(10)/log(100) = 0.5, so 0.5. Volume 0 gives 1 - 1 = 0.
		// Volume 100 takes the 0 branch, avoiding log(0), and gives 1.0.
		final double numerator = max - volume > 0 ? Math.log(max - volume) : 0;
		final float log1=(float) (1 - (numerator / Math.log(max)));
		mediaPlayer.setVolume(log1, log1);
	}
	/**
	 * Downloads one URL into VEED_PATH while a modal horizontal progress dialog is shown, then
	 * replays.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VideoPlayerActivity.this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				// This connection is used only for the content length; the bytes come from a
				// second stream opened by url.openStream().
				URLConnection conection = url.openConnection();
				conection.connect();  
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),  
						8192);
				OutputStream output = new FileOutputStream(VideoList.VEED_PATH);  
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;       
					// A percentage is sent only when the length is known, using long maths so
					// total*100 cannot overflow int. For example, 512000 of 2048000 bytes gives
					// 25.
					if (lenghtOfFile > 0) publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} 
			catch (Exception e) {
				// A failure is only logged. onPostExecute still runs and replays whatever
				// VEED_PATH holds.
				Log.e("Error: ", e.toString());
			}
			return null;
		} 
		@Override
		protected void onProgressUpdate(String... progress) {  
			// Progress travels as a String, per the AsyncTask type parameters, and is parsed back
			// here.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Called directly rather than through the lifecycle, which reloads VEED_PATH with the
			// downloaded file.
			onResume();
		}
	}
}
