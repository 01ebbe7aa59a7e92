/*
 * Holds one video's remote file URL and its thumbnail image URL, both fixed at construction.
 */
package com.lorrelio.malyalamvideostatus;

public class VideosModel {
	private String path, thumb;
	public VideosModel(String path, String thumb) {
		this.path = path;
		this.thumb = thumb;
	}
	public String getPath() {
		return path;
	}
	public String getThumb() {
		return thumb;
	}
}
