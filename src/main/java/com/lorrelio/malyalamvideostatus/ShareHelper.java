/*
 * Builds ACTION_SEND intents that hand the local video file at a given path to other apps, either
 * to one named package or through the system chooser.
 */
package com.lorrelio.malyalamvideostatus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class ShareHelper {
	public static final String FACEBOOK = "com.facebook.katana";
	public static final String INSTAGRAM = "com.instagram.android";
	public static final String WHATSAPP = "com.whatsapp";

	/**
	 * Targets one package; when that app is not installed, startActivity throws
	 * ActivityNotFoundException and a short toast is shown instead.
	 */
	public static void shareVideo(Context context, String path, String app) {
		try {
			context.startActivity(sendIntent(path).setPackage(app));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "App not installed", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * No package and no catch here: the chooser offers whichever apps accept the intent.
	 */
	public static void shareVideo(Context context, String path) {
		context.startActivity(Intent.createChooser(sendIntent(path), "Share video"));
	}
	static Intent sendIntent(String path) {
		return new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
	}
}
