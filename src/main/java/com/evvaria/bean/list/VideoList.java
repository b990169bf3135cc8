/*
 * Gson target for the video reply: a list of Video entries, each with an id, a keyID, a server
 * path and a UI selection flag. The list starts empty. An explicit null in the reply can still
 * replace it, which VideoPage checks.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;

import java.util.ArrayList;

public class VideoList extends BaseBean {
	public ArrayList<Video> videoList = new ArrayList<Video>();

	/**
	 * Static nested, so Gson can build it without an enclosing VideoList instance.
	 */
	public static class Video {
		public int id;
		public int keyID;
		public String videoPath;
		public boolean selected;

		public int getId() {
			return id;
		}

		public int getKeyID() {
			return keyID;
		}

		public String getVideoPath() {
			return videoPath;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
