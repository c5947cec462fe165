/*
 * Shows a province list and a city list side by side, with the first province's cities shown at
 * the start. Tapping a province replaces the city list with that province's comma-separated entry
 * from R.array.location_cities. A province without such an entry gets a single city equal to its
 * own name. Tapping a city dismisses the dialog and passes the last shown province and the city to
 * the listener.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

/**
 * Picks a province, then one of its cities; the pair goes to the LocationSelectListener.
 * The cities of the n-th province of R.array.location_provinces are the n-th entry of
 * R.array.location_cities, separated by commas.
 */
public class LocationPickerDialog extends Dialog {

    public interface LocationSelectListener {
        void onLocationSelected(String province, String city);
    }

    private final LocationSelectListener mListener;
    private final String[] mProvinces;
    private final String[] mCities;
    /**
     * The province whose cities are shown now; it is the one reported with a picked city.
     */
    private String mProvince;
    private ListView mCityList;

    public LocationPickerDialog(Context context, LocationSelectListener listener) {
        super(context);
        mListener = listener;
        mProvinces = context.getResources().getStringArray(R.array.location_provinces);
        mCities = context.getResources().getStringArray(R.array.location_cities);
        // Must come before setContentView, since window features can't be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_picker);
        ((TextView) findViewById(R.id.location_picker_title)).setText(R.string.location_picker_title);
        ListView provinceList = (ListView) findViewById(R.id.location_province_list);
        mCityList = (ListView) findViewById(R.id.location_city_list);
        provinceList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mProvinces));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }
        });
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter that showCities set last, so it belongs to mProvince.
                String city = (String) parent.getItemAtPosition(position);
                // The dialog is closed before the listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onLocationSelected(mProvince, city);
                }
            }
        });
        // Preselects the first province, so mProvince is set before any city can be tapped.
        showCities(0);
    }

    private void showCities(int provinceIndex) {
        mProvince = mProvinces[provinceIndex];
        // An entry like "x,y" gives two cities; spaces around commas are kept. When the cities
        // array is shorter than the provinces array, the province itself is the only choice.
        String[] cities = provinceIndex < mCities.length ? mCities[provinceIndex].split(",") : new String[] {mProvince};
        mCityList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, cities));
    }
}
