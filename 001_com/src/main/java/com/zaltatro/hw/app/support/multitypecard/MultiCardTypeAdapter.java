/*
 * Lets one RecyclerView show cards of several data classes by delegating to a CardType chosen from
 * each card's runtime class. getItemViewType finds the CardType, asks it for a view type and
 * records that view type against the CardType. onCreateViewHolder later uses this record to find
 * the creator for a view type, so holders are created through the right type only for view types
 * already reported this way. Binding looks the CardType up again by class. Classes with no mapping
 * fall back to DefaultCardType.
 */
package com.zaltatro.hw.app.support.multitypecard;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCardTypeAdapter extends RecyclerView.Adapter {
    private final List<CardData> cards = new ArrayList<>();
    /**
     * If two CardTypes return the same view type, the later lookup overwrites the earlier entry
     * here.
     */
    private final Map<Integer, CardType> viewTypeToCardType = new HashMap<>();
    private final Map<Class<? extends CardData>, CardType> classToCardType = new HashMap<>();
    private final CardType defaultCardType = new DefaultCardType();

    public MultiCardTypeAdapter(Map<Class<? extends CardData>, CardType> map) {
        this.classToCardType.putAll(map);
    }

    public CardType getCardType(Class<? extends CardData> clazz) {
        // Exact class match only: a subclass of a mapped class gets the default type.
        CardType cardType = classToCardType.get(clazz);
        if (cardType == null) {
            cardType = defaultCardType;
        }
        return cardType;
    }

    public void setCards(List<CardData> data) {
        cards.clear();
        // A null list just empties the adapter; the elements are copied into this adapter's own
        // list, so later changes to the caller's list are not seen.
        if (data != null) {
            cards.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void insertCards(int position, List<CardData> data) {
        // Valid positions run from 0 to size inclusive, so inserting at size appends; out-of-range
        // positions and null or empty lists are ignored without any notification.
        if (position > cards.size() || position < 0) {
            return;
        }

        if (data == null || data.isEmpty()) {
            return;
        }

        cards.addAll(position, data);
        notifyItemRangeInserted(position, data.size());
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // View types never reported by getItemViewType fall back to DefaultCardType.
        CardType cardType = viewTypeToCardType.get(viewType);
        if (cardType == null) {
            cardType = defaultCardType;
        }
        return cardType.createViewHolder(parent, viewType);
    }

    public void bindCard(CardViewHolder holder, int position) {
        CardData data = cards.get(position);
        CardType cardType = getCardType(data.getClass());
        cardType.bindViewHolder(holder, position, data);
    }

    @Override
    public int getItemViewType(int position) {

        CardData data = cards.get(position);
        CardType cardType = getCardType(data.getClass());
        int viewType = cardType.getViewType(position, data);
        viewTypeToCardType.put(viewType, cardType);
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void recycleCard(@NonNull CardViewHolder holder) {
        // Runs the base recycle step before the holder's own recycle hook.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleCard((CardViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
