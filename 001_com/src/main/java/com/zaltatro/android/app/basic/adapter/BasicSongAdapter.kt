package com.zaltatro.android.app.basic.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltatro.android.app.basic.BasicPlayerHelper
import com.zaltatro.android.common.entity.KGMusicForUI
import com.zaltatro.common.utils.DisplayUtils

/**
 * The basic mode's song list: one row a song with its name and singer; the current song's name is
 * highlighted. Tapping a row plays it, or pauses and resumes it when it is the current song.
 */
class BasicSongAdapter : RecyclerView.Adapter<BasicSongAdapter.SongHolder>() {

    private val songs = ArrayList<KGMusicForUI>()

    fun setSongs(list: List<KGMusicForUI>?) {
        songs.clear()
        if (list != null) {
            songs.addAll(list)
        }
    }

    override fun getItemCount(): Int = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val padding = DisplayUtils.dip2px(12f)
        row.setPadding(DisplayUtils.dip2px(16f), padding, DisplayUtils.dip2px(16f), padding)
        val name = TextView(parent.context)
        name.textSize = 16f
        name.setSingleLine()
        name.ellipsize = TextUtils.TruncateAt.END
        val singer = TextView(parent.context)
        singer.textSize = 12f
        singer.setTextColor(Color.GRAY)
        singer.setSingleLine()
        singer.ellipsize = TextUtils.TruncateAt.END
        row.addView(name)
        row.addView(singer)
        return SongHolder(row, name, singer)
    }

    override fun onBindViewHolder(holder: SongHolder, position: Int) {
        val song = songs[position]
        val current = BasicPlayerHelper.isCurrentSong(song)
        holder.name.text = song.songName
        holder.name.setTextColor(if (current) CURRENT_COLOR else Color.BLACK)
        holder.singer.text = song.singerName
        holder.itemView.setOnClickListener {
            if (!BasicPlayerHelper.isCurrentSong(song)) {
                BasicPlayerHelper.playSong(song)
            } else if (BasicPlayerHelper.isPlaying) {
                BasicPlayerHelper.pause()
            } else {
                BasicPlayerHelper.togglePlayback()
            }
        }
    }

    class SongHolder(row: LinearLayout, val name: TextView, val singer: TextView) :
        RecyclerView.ViewHolder(row)

    private companion object {
        val CURRENT_COLOR = Color.rgb(0x1E, 0x88, 0xE5)
    }
}
