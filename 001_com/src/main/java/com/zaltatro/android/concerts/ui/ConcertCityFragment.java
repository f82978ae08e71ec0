package com.zaltatro.android.concerts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.event.CityChangeEvent;
import com.zaltatro.android.musiczone.edit.CityPickerBuilder;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 演出城市选择：定位城市、最近访问的城市（最近的在前），然后按省份列出全部城市。选定后发出 CityChangeEvent 并返回
 */
public class ConcertCityFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_concert_city_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        String currentCity = arguments.getString("concert_cur_city");
        getTitleDelegate().setTitle(TextUtils.isEmpty(currentCity) ? "选择城市" : "选择城市 - " + currentCity);

        LinkedHashSet<String> cities = new LinkedHashSet<String>();
        String gpsCity = arguments.getString("concert_gps_city");
        if (!TextUtils.isEmpty(gpsCity)) {
            cities.add(gpsCity);
        }
        ArrayList<String> recentCities = arguments.getStringArrayList("concert_recent_citys");
        if (recentCities != null) {
            for (int i = recentCities.size() - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(recentCities.get(i))) {
                    cities.add(recentCities.get(i));
                }
            }
        }
        CityPickerBuilder cityData = new CityPickerBuilder();
        cityData.loadCityData(getContext());
        for (String province : cityData.getProvinces()) {
            ArrayList<String> provinceCities = cityData.getCityMap().get(province);
            if (provinceCities != null) {
                cities.addAll(provinceCities);
            }
        }

        final ArrayList<String> cityList = new ArrayList<String>(cities);
        ListView listView = (ListView) view.findViewById(R.id.kg_concert_city_list);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, cityList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                EventBus.getDefault().post(new CityChangeEvent(cityList.get(position)));
                finish();
            }
        });
    }
}
