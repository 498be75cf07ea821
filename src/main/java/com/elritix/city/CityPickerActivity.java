/*
 * Lets the user set a home city in three ways: from a pinyin-sorted list loaded by CityDbHelper,
 * from a keyword search over the same helper, or from the city found by a one-shot AMap location
 * fix. Every path ends in showConfirmDialog. Confirming submits the name and code through
 * SubmitCallback, which closes this screen on success. Location results drive the adapter's locate
 * row through setLocateState, and a tap on a failed row restarts the fix.
 */
package com.elritix.city;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.city.entity.CityDb;
import com.elritix.widget.SideLetterBar;

import app.dialog.DialogUtils;

import java.util.List;

public class CityPickerActivity extends BaseActivity implements View.OnClickListener {

    private List<CityDb> cityDbList;
    private CityListAdapter cityAdapter;
    private ListView allCityList;
    private EditText searchEdit;
    private ImageView clearButton;
    private ImageView backButton;
    private ListView searchResultList;
    /**
     * Shown over the search results when a keyword matches nothing.
     */
    private ViewGroup emptyView;
    private CityAdapter searchAdapter;
    private SideLetterBar sideLetterBar;
    private AMapLocationClient locationClient;
    private double latitude;
    private double longitude;
    private CityDbHelper cityDbHelper;
    /**
     * City-level code derived from the location fix; it keeps its previous value, initially null,
     * if the fix had no usable area code.
     */
    private String adCode;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_city_list);
        // initData must run first because initViews hands cityAdapter and searchAdapter to the
        // list views. The location client is created last; the adapter's listener only uses it
        // after a user tap.
        initData();
        initViews();
        initLocation();
    }

    private void initData() {
        cityDbHelper = new CityDbHelper(this);
        cityDbHelper.initDatabase();
        cityDbList = cityDbHelper.getAllCities();
        cityAdapter = new CityListAdapter(this, cityDbList);
        cityAdapter.setListener(new CityListAdapter.CityListListener() {
            @Override
            public void onCitySelected(CityDb city) {
                showConfirmDialog(city.getName(), city.getCityCode());
            }

            @Override
            public void onLocateRequested() {
                // 111: locating
                cityAdapter.setLocateState(111, null);
                // The client is set to a single fix, so a retry needs another startLocation call;
                // the result arrives in the listener set in initLocation.
                locationClient.startLocation();
            }

            @Override
            public void onLocatedCitySelected(String city) {
                showConfirmDialog(city, adCode);
            }
        });

        searchAdapter = new CityAdapter(this, null);
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per startLocation, so the listener runs once per request rather than
        // continuously.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null location leaves the row in the locating state; error code 0 marks
                // success.
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        String adCode = location.getAdCode();
                        // Keeps the first four digits and appends 00 to get a city-level code: an
                        // area code of 110105 becomes 110100. Codes shorter than four characters
                        // are ignored.
                        if (!TextUtils.isEmpty(adCode) && adCode.length() >= 4) {
                            CityPickerActivity.this.adCode = adCode.substring(0, 4) + "00";
                        }
                        city = location.getCity();
                        // 888: located
                        cityAdapter.setLocateState(888, city);
                    } else {
                        // 666: location failed
                        cityAdapter.setLocateState(666, null);
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    private void initViews() {
        allCityList = findViewById(R.id.listview_all_city);
        allCityList.setAdapter(cityAdapter);
        TextView letterOverlay = findViewById(R.id.tv_letter_overlay);
        sideLetterBar = findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(letterOverlay);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Jumps the list to the first row of the touched letter's run, as recorded by the
                // adapter.
                int position = cityAdapter.getLetterPosition(letter);
                allCityList.setSelection(position);
            }
        });
        searchEdit = findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    List<CityDb> result = cityDbHelper.searchCity(keyword);
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchAdapter.setData(result);
                    }
                }
            }
        });
        emptyView = findViewById(R.id.empty_view);
        searchResultList = findViewById(R.id.listview_search_result);
        searchResultList.setAdapter(searchAdapter);
        // Positions map straight into searchAdapter's data, which holds the last non-empty result
        // set.
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityDb city = searchAdapter.getItem(position);
                showConfirmDialog(city.getName(), city.getCityCode());
            }
        });
        clearButton = findViewById(R.id.iv_search_clear);
        backButton = findViewById(R.id.iv_back);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("设置常驻城市");
    }

    /**
     * The message comes from a string resource with the city name filled in. The SubmitCallback
     * carries the name and code, so the submit can use them when it is invoked.
     */
    private void showConfirmDialog(final String city, final String cityCode) {
        DialogUtils.showResTitleStringMessageDialog(this, R.string.dialog_hint_wxts, getString(R.string.dialog_msg_area_setting3, city),
                R.string.dialog_second_confirm, R.string.dialog_btn_to_submit, null,
                new SubmitCallback(this, city, cityCode));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search_clear) {
            // Setting empty text also triggers afterTextChanged with an empty keyword, which hides
            // the same three views.
            searchEdit.setText("");
            clearButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchResultList.setVisibility(View.GONE);
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending fix and releases the client; onCreate always sets locationClient, so
        // it is not null here.
        locationClient.stopLocation();
        locationClient.onDestroy();
    }
}
