/*
 * Builds song-list row holders. Each call inflates the audio list item layout and keeps its song
 * item, divider and menu grid views in public fields, so callers skip repeated lookups.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DebugLog;

public class SongItemHolderFactory extends ContextHolder {
	private LayoutInflater inflater;

	public SongItemHolderFactory(Context context) {
		super(context);
		// One inflater is created per factory and reused for every holder.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The declared return type is the raw ValueHolder, but the object is a SongContentHolder, so
	 * callers cast to reach its fields.
	 */
	public ValueHolder createHolder() {
		return SongContentHolder.create(this.context, this.inflater);
	}

	public static class SongContentHolder extends ValueHolder<ViewGroup> {
		public SongItem songItem;
		public View divider;
		public MenuGridView menuGridView;

		public SongContentHolder(ViewGroup value) {
			super(value);
		}

		private static SongContentHolder create(Context c, LayoutInflater inflater) {
			long start = System.currentTimeMillis();
			// Inflated with no parent. The cast throws ClassCastException if the layout root is
			// not a ViewGroup.
			SongContentHolder instance = new SongContentHolder((ViewGroup) inflater.inflate(
					ResourceIds.Layout2.kg_audio_list_item, null));
			// An id missing from the layout leaves its field null, and a view of another type
			// makes the cast throw.
			instance.songItem = (SongItem) instance.value.findViewById(ResourceIds.Id.audio_item);
			instance.divider = instance.value.findViewById(ResourceIds.Id.divider);
			instance.menuGridView = (MenuGridView) instance.value.findViewById(ResourceIds.Id.audio_list_menu_gridview);
			// Logs elapsed milliseconds from before inflation, and only when debug logging is on.
			if(DebugLog.isDebug){
				DebugLog.e("SongContentHolder", "create time = " + (System.currentTimeMillis() - start));
			}
			return instance;
		}
	}
}
