/*
 * Lazily fills a list through the subclass's loadItems. getItems retries loading until it returns
 * true, while getCachedItems returns the list as it stands.
 */
package com.zaltatro.android.app.personalfm.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public abstract class CachedListModel<T> {
	private Gson gson = new GsonBuilder().setLenient().create();
	private ArrayList<T> items = new ArrayList<>();
	private boolean loaded = false;

	protected abstract boolean loadItems();

	public ArrayList<T> getItems() {
		if (!this.loaded) {
			this.loaded = loadItems();
		}
		return this.items;
	}

	public ArrayList<T> getCachedItems() {
		return this.items;
	}
}
