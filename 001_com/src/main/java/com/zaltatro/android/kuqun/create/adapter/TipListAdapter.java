/*
 * Shows each String item as a single text row. A recycled view is reused only when its tag is this
 * adapter's view holder; otherwise a fresh row is inflated. A null item is shown as an empty title
 * and, in debug builds, logged.
 */
package com.zaltatro.android.kuqun.create.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class TipListAdapter extends AbstractKGAdapter<String> {
  private Context context;
  private LayoutInflater inflater;

  public TipListAdapter(Context pContext) {
    context = pContext;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View resultView = convertView;
    TipViewHolder holder = null;
    if (resultView != null) {
      final Object tag = resultView.getTag();
      // A recycled view that was not built by this adapter has no TipViewHolder tag, so it is
      // dropped and a new row is inflated.
      if (tag instanceof TipViewHolder) {
        holder = (TipViewHolder) tag;
      }
    }
    if (holder == null) {
      resultView = inflater.inflate(ResourceIds.Layout2.kg_kuqun_tip_list_item, null);
      holder = new TipViewHolder(resultView);
    }
    String s = getItem(position);
    if (s == null) {
      s = "";
      if (DebugLog.isDebug) {
        DebugLog.log("BLUE", "SearchRecAdapter got null rec title");
      }
    }
    holder.title.setText(s);

    return resultView;
  }

  private class TipViewHolder {
    public TextView title;

    public TipViewHolder(View pView) {
      title = (TextView) pView.findViewById(ResourceIds.Id.tip_title);
      // Tagging the root lets later getView calls recognise this holder and reuse it.
      pView.setTag(this);
    }
  }

}
