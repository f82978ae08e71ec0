/*
 * Groups RoomInfo2, a mutable record of public fields with a one-line text form.
 */
package com.zaltatro.android.mv.request;

public class RoomInfoHolder {
	
	public static class RoomInfo2{
        public long id;
		/**
		 * Defaults to -1 rather than 0.
		 */
		public int status = -1;
		public String roomId;
		public String nickName;
		public String photoPath;
		public String imgPath;
		public int playedTime;
		public int from;
		public boolean showed = false;
		@Override  
		public String toString() {
			// Includes every field except id; null strings print as "null".
			return "status: " + status + "," + "roomId: " + (roomId == null ? "null" : roomId) + "," + 
					"nickName: " + (nickName == null ? "null" : nickName) + "," + "photoPath: " + (photoPath == null ? "null" : photoPath) + "," + 
					"imgPath: " + (imgPath == null ? "null" : imgPath) + "," + "playedTime: " + playedTime + "," + "from: " + from + "showed: " + showed + ".";
		}  
	}	
}
