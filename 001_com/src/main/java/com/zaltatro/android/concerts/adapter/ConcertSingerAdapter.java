package com.zaltatro.android.concerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 演出列表头部的表演者横排
 */
public class ConcertSingerAdapter extends RecyclerView.Adapter<ConcertSingerAdapter.SingerHolder> {

    public interface OnSingerClickListener {
        void onSingerClick(int index, ConcertSinger singer);
    }

    private final LayoutInflater inflater;
    private final int itemLayout;
    private ArrayList<ConcertSinger> singers = new ArrayList<ConcertSinger>();
    private OnSingerClickListener singerClickListener;

    public ConcertSingerAdapter(Context context, int itemLayout) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
    }

    public void setOnSingerClickListener(OnSingerClickListener listener) {
        this.singerClickListener = listener;
    }

    public void setSingers(ArrayList<ConcertSinger> singers) {
        this.singers = singers == null ? new ArrayList<ConcertSinger>() : singers;
    }

    /** 页面销毁时放开数据和监听 */
    public void release() {
        singers = new ArrayList<ConcertSinger>();
        singerClickListener = null;
    }

    @Override
    public int getItemCount() {
        return singers.size();
    }

    @Override
    public SingerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingerHolder(inflater.inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final SingerHolder holder, int position) {
        final ConcertSinger singer = singers.get(position);
        holder.name.setText(singer.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (singerClickListener != null && index != RecyclerView.NO_POSITION) {
                    singerClickListener.onSingerClick(index, singers.get(index));
                }
            }
        });
    }

    static class SingerHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SingerHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.kg_concert_singer_name);
        }
    }
}
