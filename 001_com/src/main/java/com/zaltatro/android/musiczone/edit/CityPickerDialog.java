/*
 * Shows a bottom dialog with two linked wheels: provinces, and the cities of the chosen province.
 * The constructor keeps the province list and city map passed in and builds both pickers from
 * getBodyContent(). Picking a province refills the city wheel and resets the chosen city to that
 * province's first city. Picking a city only records it. releaseBlur reports the current pair.
 */
package com.zaltatro.android.musiczone.edit;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.PickerView;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CityPickerDialog extends BottomDialog {
    protected TextView headerText = null;
    View titleView;
    TextView titleText;

    private PickerView provincePicker;
    private PickerView cityPicker;

    /**
     * Starting selection. initPickers fills the city wheel from the map entry under this province
     * name, so the data must contain this key for the city wheel to start with items.
     */
    private String selectedProvince = "广东省";
    private String selectedCity = "广州市";

    private ArrayList<String> provinces;
    private HashMap<String, ArrayList<String>> cityMap;

    public CityPickerDialog(Context context, ArrayList<String> provinces,
                            HashMap<String, ArrayList<String>> cityMap) {
        super(context);
        // Both collections are kept by reference. A later loadCityData on the builder that created
        // them changes what this dialog reads.
        this.provinces = provinces;
        this.cityMap = cityMap;
        View pickerView = getBodyContent();
        initPickers(pickerView);
    }

    @Override
    protected View[] applyBlur() {
        return new View[]{
                getLayoutInflater().inflate(R.layout.music_zone_cities_modify,
                        null)};
    }

    @Override
    protected View initLayout() {
        titleView = getLayoutInflater().inflate(
                R.layout.comm_bottom_dialog_title_layout, null);
        titleText = (TextView) titleView.findViewById(
                R.id.common_botton_dialog_titleview);
        titleText.setText("地区");
        return titleView;
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    private void initPickers(View pickerView) {
        provincePicker = (PickerView) pickerView.findViewById(
                R.id.province_list);
        cityPicker = (PickerView) pickerView.findViewById(R.id.city_list);

        provincePicker.setData(provinces);
        cityPicker.setData(cityMap.get(selectedProvince));

        // The city wheel is filled with the starting province's cities before either wheel is
        // given its initial selection.
        cityPicker.setSelected(selectedCity);
        provincePicker.setSelected(selectedProvince);

        provincePicker.setOnSelectListener(
                new PickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String province) {
                        // Looks up the new province's cities by name. An empty city list would
                        // make get(0) below throw IndexOutOfBoundsException.
                        ArrayList<String> cities = cityMap.get(province);
                        cityPicker.setData(cities);
                        selectedCity = cities.get(0);
                        cityPicker.setSelected(selectedCity);
                        // The province is recorded after the city wheel has been refilled and
                        // reset to the first city.
                        selectedProvince = province;
                    }
                });
        cityPicker.setOnSelectListener(
                new PickerView.OnSelectListener() {
                    @Override
                    public void onSelect(String city) {
                        selectedCity = city;
                    }
                });
    }

    /**
     * Returns {province, city}. If the user never touches the wheels, this is {"广东省", "广州市"}.
     */
    public String[] releaseBlur() {
        return new String[]{selectedProvince, selectedCity};
    }
}
