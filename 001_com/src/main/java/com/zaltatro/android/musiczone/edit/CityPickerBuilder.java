/*
 * Builds a province/city picker dialog from the JSON text that DisplayUtils.getCityJson returns.
 * createPicker stores the context, reparses the JSON into the provinces list and the
 * province-to-cities map, and then passes both collections to a new CityPickerDialog. Each load
 * clears and refills the same two objects, so the dialog and the getters see whatever the latest
 * load produced.
 */
package com.zaltatro.android.musiczone.edit;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerBuilder {
    private Context context;
    private ArrayList<String> provinces;
    private HashMap<String, ArrayList<String>> cityMap;

    public CityPickerDialog createPicker(Context context) {
        this.context = context;
        ensureCityData();
        CityPickerDialog dialog = new CityPickerDialog(this.context,
                provinces, cityMap);
        dialog.setTitleText("地区");
        return dialog;
    }

    public ArrayList<String> getProvinces() {
        return provinces;
    }

    public HashMap<String, ArrayList<String>> getCityMap() {
        return cityMap;
    }

    private void ensureCityData() {
        loadCityData(context);
    }

    /**
     * Each array element needs a "province" string and a "city" string array. A JSONException
     * stops parsing at the failing element, keeps the entries already added, and is only printed.
     * A repeated province name is listed twice, but the map keeps the later city list.
     */
    public void loadCityData(Context context) {
        if (provinces == null) {
            provinces = new ArrayList<>();
        }
        if (cityMap == null) {
            cityMap = new HashMap<>();
        }
        // The collections are cleared rather than replaced, so any dialog holding them from an
        // earlier call sees the reload.
        provinces.clear();
        cityMap.clear();
        String json = DisplayUtils.getCityJson(context);
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String province = item.getString("province");
                provinces.add(province);
                JSONArray cityArray = item.getJSONArray("city");
                ArrayList<String> cities = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    cities.add(cityArray.getString(j));
                }
                cityMap.put(province, cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
