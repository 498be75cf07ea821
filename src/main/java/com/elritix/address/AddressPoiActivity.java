/*
 * Lets the user pick a delivery location and returns the chosen PoiItem as the "entity" extra with
 * RESULT_OK. The user can pick it from the points of interest around the map centre, or from a
 * keyword search in the located city. The activity is the map's location source: activate starts a
 * high-accuracy location client, and the first good fix sets the city label, places a marker,
 * moves the camera and stops location. Each finished camera move clears the nearby list and starts
 * an asynchronous nearby search whose reply is dropped unless it belongs to the latest camera
 * target. Typing runs a city-limited keyword search that likewise ignores replies for outdated
 * text.
 */
package com.elritix.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import app.log.DebugLog;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.ToastUtil;
import com.elritix.widget.ClearEditText;

import java.util.ArrayList;

public class AddressPoiActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener {
    private static final String TAG = AddressPoiActivity.class.getSimpleName();
    private View backButton;
    private TextView titleView;
    private ClearEditText searchEditText;
    private TextView cancelView;
    private RecyclerView searchRecyclerView;
    private RecyclerView mapRecyclerView;
    private TextView cityView;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Marker locationMarker;
    /**
     * Backing list handed to searchAdapter by reference, so clearing or filling it and then
     * calling notifyDataSetChanged is how the search list is redrawn.
     */
    private ArrayList<PoiItem> searchItems = new ArrayList<>();
    private BaseRecyclerAdapter<PoiItem> searchAdapter;
    /**
     * Backing list handed to mapAdapter by reference; emptied on every finished camera move and
     * refilled by the nearby search reply.
     */
    private ArrayList<PoiItem> mapItems = new ArrayList<>();
    private BaseRecyclerAdapter<PoiItem> mapAdapter;
    /**
     * False until the first successful fix; selects the first-fix branch or the follow-up branch
     * in onLocationChanged.
     */
    private boolean located;
    /**
     * Camera target of the latest finished move; nearby search callbacks compare their own point
     * against this exact object.
     */
    private LatLng currentLatLng;
    private View loadingView;
    private String city;


    /**
     * Replaces the location marker rather than stacking a new one: any earlier marker is removed
     * from the map before the new one is added.
     */
    private void updateMarker(LatLng latLng){
        if (null != locationMarker) {
            locationMarker.remove();
            locationMarker = null;
        }
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_map_gps_locked));
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // A centre anchor puts the middle of the icon on the coordinate, and zIndex -1 places it
        // below markers that keep the default z.
        options.anchor(0.5f, 0.5f);
        options.position(latLng);
        options.zIndex(-1);
        locationMarker = aMap.addMarker(options);
    }

    /**
     * Uses an empty keyword, type and city, so only the circular bound set below limits the
     * results; one page of at most 20 POIs is fetched.
     */
    private void searchNearbyPois(final LatLng latLng){
        if (null == latLng)
            return;

        final PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        query.setPageNum(0);

        final LatLonPoint llpt = new LatLonPoint(latLng.latitude, latLng.longitude);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Reference comparison: a reply whose latLng is not the same object as the latest
                // camera target comes from an earlier move and is discarded, so a slow reply
                // cannot fill the list for the wrong place and the loading view stays up until the
                // current search answers.
                if (latLng != currentLatLng)
                    return;
                loadingView.setVisibility(View.GONE);
                mapRecyclerView.setVisibility(View.VISIBLE);
                String message="";
                // Only rCode 1000 is treated as success; any other code, or success without a POI
                // list, shows a toast and leaves the list empty.
                if (rCode == 1000){
                    if(null != result && null != result.getPois()){
                        ArrayList<PoiItem> poiItems = result.getPois();
                        if (null != poiItems)
                            mapItems.addAll(poiItems);

                        //更新list
                        mapAdapter.notifyDataSetChanged();
                        return;
                    }
                    else{
                        message = "对不起，没有搜索到相关数据！";
                    }
                }
                else{
                    message = "数据异常";
                }
                ToastUtil.showToast(message);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // Restricts the search to a circle of radius 1000 around the camera target.
        poiSearch.setBound(new PoiSearch.SearchBound(llpt, 1000, true));
        poiSearch.searchPOIAsyn();
    }

    /**
     * The query city is taken from the city label, and setCityLimit(true) keeps results inside
     * that city; the label is only filled in after the first location fix.
     */
    private void searchPois(final String key){
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityView.getText().toString());
        query.setPageSize(20);
        query.setPageNum(0);
        query.setCityLimit(true);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // A reply is ignored when the trimmed box text no longer equals its key; e.g.
                // typing "ab" then "abc" drops a late "ab" reply, so only the newest text fills
                // the list.
                if (!key.equals(searchEditText.getText().toString().trim()))
                    return;
                String message="";
                if (rCode == 1000){
                    // Unlike the nearby search this checks getQuery, not getPois; a success with a
                    // null POI list just redraws the emptied list without a toast.
                    if(null != result && null != result.getQuery()){
                        ArrayList<PoiItem> poiItems = result.getPois();
                        if (null != poiItems)
                            searchItems.addAll(poiItems);

                        //更新list
                        searchAdapter.notifyDataSetChanged();
                        return;
                    }
                    else{
                        message = "对不起，没有搜索到相关数据！";
                    }
                }
                else{
                    message = "数据异常";
                }
                ToastUtil.showToast(message);
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.et_search:{
                    // The box starts non-focusable and acts as a button; the first tap switches
                    // into search mode, and taps while already editing do nothing here.
                    if(!searchEditText.isFocusable()){
                        searchEditText.setFocusableInTouchMode(true);
                        searchEditText.requestFocus();
                        cancelView.setVisibility(View.VISIBLE);
                        KeyboardUtil.showKeyboard(searchEditText, AddressPoiActivity.this);
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case R.id.tv_cancel:{
                    // Clearing the text fires afterTextChanged, which empties searchItems; making
                    // the box non-focusable again lets the next tap re-enter search mode through
                    // the branch above.
                    searchEditText.setText("");
                    searchEditText.setFocusable(false);
                    cancelView.setVisibility(View.GONE);
                    KeyboardUtil.hideKeyboard(searchEditText, AddressPoiActivity.this);
                    searchRecyclerView.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after initViews, because it attaches listeners to the views and adapters created
     * there.
     */
    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        searchEditText.setOnClickListener(clickListener);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit drops the previous results first; empty or whitespace-only text
                // leaves the list empty and starts no search.
                searchItems.clear();
                searchAdapter.notifyDataSetChanged();
                String key = s.toString().trim();
                if(!TextUtils.isEmpty(key))
                    searchPois(key);
            }
        });
        searchAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // position indexes the same list that backs searchAdapter, so the tapped row and
                // the returned PoiItem match.
                PoiItem item = searchItems.get(position);
                if(null != item){
                    Intent data = new Intent();
                    data.putExtra("entity", item);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mapAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                PoiItem item = mapItems.get(position);
                if(null != item){
                    Intent data = new Intent();
                    data.putExtra("entity", item);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * The map is obtained once; registering this activity as the location source and enabling
     * my-location lets the map call activate and deactivate.
     */
    private void setupMap(){
        if(null == aMap){
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    private void initViews(){
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("添加收货地址");
        cityView = findViewById(R.id.tv_city);
        searchEditText = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        searchRecyclerView = findViewById(R.id.rv_search);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new BaseRecyclerAdapter<PoiItem>(this, R.layout.address_item_search, searchItems) {
            @Override
            protected void convert(ViewHolder holder, PoiItem item, int position) {
                if(null != item){
                    holder.setText(R.id.tv_building, item.getTitle());
                    // Province, city, district and snippet are joined with no separator between
                    // them.
                    holder.setText(R.id.tv_location, item.getProvinceName()+item.getCityName()+item.getAdName()+item.getSnippet());
                }
            }
        };
        searchRecyclerView.setAdapter(searchAdapter);

        loadingView = findViewById(R.id.layout_loading);
        mapRecyclerView = findViewById(R.id.rv_map);
        mapRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mapAdapter = new BaseRecyclerAdapter<PoiItem>(this, R.layout.address_item_location, mapItems) {
            @Override
            protected void convert(ViewHolder holder, PoiItem item, int position) {
                if(null != item){
                    // Only the first row of the nearby list shows the location icon and uses the
                    // highlight colour; every other row uses the plain colour.
                    holder.setVisible(R.id.iv_location, position == 0);
                    holder.setTextColor(R.id.tv_building, position == 0? R.color.color_txt_price: R.color.black_333333);
                    holder.setText(R.id.tv_building, item.getTitle());
                    holder.setText(R.id.tv_location, item.getProvinceName()+item.getCityName()+item.getAdName()+item.getSnippet());
                }
            }
        };
        mapRecyclerView.setAdapter(mapAdapter);
        setupMap();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity_poi_layout);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        AppHelper.showLoadingDialog(this, R.string.dialog_loading);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView requires the activity's lifecycle calls to be forwarded to it, here and in
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client may never have been created or may already be cleared by deactivate, hence
        // the null check.
        if(null != locationClient)
            locationClient.onDestroy();
    }


    //地图定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built only once; the built-in location dot is hidden because updateMarker
        // draws the activity's own marker.
        locationChangedListener = listener;
        if (null == locationClient) {
            MyLocationStyle locationStyle = new MyLocationStyle();
            locationStyle.showMyLocation(false);
            aMap.setMyLocationStyle(locationStyle);
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();

            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // With the listener cleared, later onLocationChanged calls return early; nulling the
        // client makes the next activate build a new one.
        locationChangedListener = null;
        if(null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Dismissed before any check, so the dialog closes even on a failed fix or after
        // deactivate.
        AppHelper.dismissDialog();
        if (null == locationChangedListener || null == aMapLocation) {
            return;
        }
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationChangedListener.onLocationChanged(aMapLocation);
            LatLng locLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            DebugLog.verbose(TAG, "onLocationChanged lat:" + locLatlng.latitude+" ,lon:"+ locLatlng.longitude);
            // The first good fix names the city, places the marker, zooms to level 15 and stops
            // the client; later fixes only reach the else branch if location is restarted.
            if(!located) {
                located = true;
                city = aMapLocation.getCity();
                cityView.setText(city);
                updateMarker(locLatlng);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locLatlng, 15f));
                locationClient.stopLocation();
            }
            else{
                locationMarker.setPosition(locLatlng);
                CameraUpdateFactory.changeLatLng(locLatlng);
            }
        } else {
            ToastUtil.showToast("定位失败");
            Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
        }
    }

    @Override
    public void onMapLoaded() {
        DebugLog.verbose(TAG, "onMapLoaded...");
    }

    @Override
    public void onBackPressed() {
        // While search mode is open (cancel visible), back leaves search mode the same way the
        // cancel button does instead of closing the screen.
        if(cancelView.getVisibility() == View.VISIBLE){
            searchEditText.setText("");
            searchEditText.setFocusable(false);
            cancelView.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(searchEditText, this);
            searchRecyclerView.setVisibility(View.GONE);
        }
        else
            finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //清空原来的list
        mapItems.clear();
        // The old list is cleared and the loading view shown before the search starts; the reply
        // for this target hides the loading view again.
        mapAdapter.notifyDataSetChanged();
        //显示MapLoading Ui
        loadingView.setVisibility(View.VISIBLE);
        mapRecyclerView.setVisibility(View.GONE);

        // Each call stores the new target object, which searchNearbyPois captures, so earlier
        // searches fail its identity check.
        currentLatLng = cameraPosition.target;
        DebugLog.verbose(TAG, "onCameraChangeFinish lat:" + currentLatLng.latitude+" ,lon:"+ currentLatLng.longitude);
        searchNearbyPois(currentLatLng);
    }
}
