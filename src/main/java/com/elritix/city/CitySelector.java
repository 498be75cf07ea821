/*
 * Shows a bottom dialog with three linked wheels for province, city and area, filled from the
 * city.json asset, and reports the chosen names and area id through ResultListener. The
 * constructor inflates the layout, parses the asset into arrays and maps keyed by province id and
 * city id, and registers the selector on all three wheels. The wheels are filled only in
 * showDialog, where initProvinces cascades into updateCities and then updateAreas. Each wheel
 * change reruns the cascade from that level down. The current picks live in the province, city,
 * area and areaId fields and in defaultProvinceId and defaultCityId, which the cascade overwrites.
 */
package com.elritix.city;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.jq.wheelview.adapters.ArrayWheelAdapter;
import com.jq.wheelview.wheel.OnWheelChangedListener;
import com.jq.wheelview.wheel.WheelView;
import com.elritix.R;
import com.elritix.city.entity.AreaBean;
import com.elritix.city.entity.City;
import com.elritix.city.entity.CityBean;
import com.elritix.city.entity.Provice;
import com.elritix.city.entity.ProviceBean;
import com.elritix.city.entity.Provices;
import com.elritix.dialog.DialogShow;

import app.log.DebugLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CitySelector implements OnWheelChangedListener {

    /**
     * Cities of each province, keyed by province id and filled once by loadAddressData.
     */
    protected Map<Integer, City[]> cityMap = new HashMap<>();
    /**
     * Areas of each city, keyed by city id; onChanged indexes it with the current defaultCityId.
     */
    protected Map<Integer, AreaBean[]> areaMap = new HashMap<>();
    /**
     * Full province-city-area path for each area id, built while parsing.
     */
    protected Map<Integer, String> areaPathMap = new HashMap<>();
    protected Provice[] provinces;

    /**
     * Only area starts as an empty string; province and city start null until loadAddressData or
     * the wheel cascade sets them.
     */
    protected String province, city, area = "";
    protected String areaId = "";
    private int visibleItems = 5;
    private boolean cyclicProvince = true;
    private boolean cyclicCity = true;
    private boolean cyclicArea = true;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    private Context context;
    private TextView tvCancel;
    private TextView tvSure;
    private DialogShow dialog;
    /**
     * These start as the builder's ids. updateCities and updateAreas then overwrite the province
     * and city ids with the current selection, so a reopened dialog returns to the last pick. The
     * area id is only read.
     */
    private int defaultProvinceId, defaultCityId, defaultAreaId;
    private boolean hideArea = false;
    private View view;

    private ResultListener resultListener;

    /**
     * Only reachable through Builder.build. The asset is parsed here, but the wheels stay empty
     * until showDialog calls initProvinces.
     */
    private CitySelector(Builder builder) {

        int textColor = builder.textColor;
        int textSize = builder.textSize;
        visibleItems = builder.visibleItems;
        cyclicProvince = builder.cyclicProvince;
        cyclicArea = builder.cyclicArea;
        cyclicCity = builder.cyclicCity;
        context = builder.context;
        int padding = builder.padding;
        defaultProvinceId = builder.defaultProvinceId;
        defaultCityId = builder.defaultCityId;
        defaultAreaId = builder.defaultAreaId;
        hideArea = builder.hideArea;
        view = LayoutInflater.from(context).inflate(R.layout.pop_address_select_layout, null);
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        areaWheel = (WheelView) view.findViewById(R.id.id_area);
        tvSure = (TextView) view.findViewById(R.id.tv_sure);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        DialogShow.DialogShowBuilder dialogShowBuilder = new DialogShow.DialogShowBuilder();

        dialogShowBuilder.setContentView(view);
        dialogShowBuilder.setGravity(Gravity.BOTTOM);
        dialog = dialogShowBuilder.build();
        // GONE only hides the area wheel; its data is still computed, and confirm then reports an
        // empty area name.
        areaWheel.setVisibility(hideArea ? View.GONE : View.VISIBLE);
        loadAddressData(context);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        areaWheel.addChangingListener(this);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug("CitySelector", "=======TvOk==" + province + city + area);
                // Values are passed on only while the dialog is showing, and setResultListener
                // must have been called before this button is pressed. The dialog is dismissed in
                // every case.
                if (isDialogShowing()) {
                    if (hideArea) {
                        resultListener.onResult(province, city, "", areaId);
                    } else {
                        resultListener.onResult(province, city, area, areaId);
                    }

                }
                dismissDialog();
            }
        });
    }

    private void initProvinces() {
        // One loop both copies province names and finds the index whose id equals
        // defaultProvinceId, and it runs only when that id is nonzero and provinces exist. For
        // example, if provinces[3] carries the id, the wheel starts at item 3; otherwise it keeps
        // its current item. Null entries leave a null name. After setting row counts and cycling
        // on all wheels, the city and area wheels are filled from that pick.
        int defaultPos = -1;
        String[] proviceDatas = new String[provinces.length];
        if (0 != defaultProvinceId && provinces.length > 0) {

            for (int i = 0; i < provinces.length; i++) {
                Provice cityBean = provinces[i];
                if (cityBean != null) {
                    proviceDatas[i] = cityBean.getProvince();
                    if (cityBean.getProvinceid() == defaultProvinceId) {
                        defaultPos = i;
                    }
                }
            }
        }
        ArrayWheelAdapter proviceAdapter = new ArrayWheelAdapter<String>(context, proviceDatas);

        provinceWheel.setViewAdapter(proviceAdapter);
        if (-1 != defaultPos) {
            provinceWheel.setCurrentItem(defaultPos);
        }
        provinceWheel.setVisibleItems(visibleItems);
        cityWheel.setVisibleItems(visibleItems);
        areaWheel.setVisibleItems(visibleItems);
        provinceWheel.setCyclic(cyclicProvince);
        cityWheel.setCyclic(cyclicCity);
        areaWheel.setCyclic(cyclicArea);
        updateCities();
        updateAreas();
    }

    /**
     * Updates the area wheel
     */
    private void updateAreas() {

        // Indexes the cities of defaultProvinceId, which updateCities has just set, with the city
        // wheel position. updateCities must therefore run first after a province change so that
        // the position stays in range.
        int pCurrent = cityWheel.getCurrentItem();
        City[] cities = cityMap.get(defaultProvinceId);
        // A province without cities clears the city and area picks, sets areaId to "0" and empties
        // the area wheel.
        if (cities.length == 0) {
            this.city = "";
            area = "";
            areaId = "0";
            areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[0]));
            return;
        }
        City city = cities[pCurrent];
        this.city = city.getCity();
        // Records the current city id; onChanged later uses it to look up areas.
        defaultCityId = city.getCityid();
        AreaBean[] streets = areaMap.get(defaultCityId);
        // With no area entry for this city, the previous area and areaId stay as they were and the
        // area wheel is not refilled.
        if (streets == null) {
            return;
        }
        int defaultPos = -1;
        String[] areaDatas = new String[streets.length];
        // As with provinces, names and the index of defaultAreaId are gathered in one loop that
        // runs only when that id is nonzero.
        if (0 != defaultAreaId && streets.length > 0) {
            for (int i = 0; i < streets.length; i++) {
                areaDatas[i] = streets[i].getArea();
                if (streets[i].getAreaid() == defaultAreaId) {
                    defaultPos = i;
                }
            }
        }
        ArrayWheelAdapter areaAdapter = new ArrayWheelAdapter<String>(context, areaDatas);
        areaWheel.setViewAdapter(areaAdapter);
        DebugLog.debug("CitySelector", "districtDefault ==" + defaultPos);
        // Falls back to the first area. For example, with four areas and defaultAreaId at index 2,
        // item 2 is selected and its name and id, kept as text, become the pick.
        int defauldpos = defaultPos != -1 ? defaultPos : 0;
        areaWheel.setCurrentItem(defauldpos);
        // An empty area list yields an empty name and id "0".
        if (streets.length > 0) {
            area = streets[defauldpos].getArea();
            areaId = streets[defauldpos].getAreaid() + "";
        } else {
            area = "";
            areaId = "0";
        }

    }

    /**
     * Updates the city wheel
     */
    private void updateCities() {
        // Takes the province under the wheel and records its name and id. If the map has cities
        // for it, the city wheel is filled, defaultCityId's entry or item 0 is selected, and the
        // areas are refreshed. A missing entry returns before the city wheel or the areas change.
        int pCurrent = provinceWheel.getCurrentItem();
        Provice provinces = this.provinces[pCurrent];
        province = provinces.getProvince();
        defaultProvinceId = provinces.getProvinceid();
        City[] cities = cityMap.get(defaultProvinceId);
        if (cities == null) {
            return;
        }
        int defaultPos = -1;
        String[] cityDatas = new String[cities.length];
        if (0 != defaultCityId && cities.length > 0) {
            for (int i = 0; i < cities.length; i++) {
                cityDatas[i] = cities[i].getCity();
                if (cities[i].getCityid() == defaultCityId) {
                    defaultPos = i;
                }
            }
        }

        ArrayWheelAdapter cityAdapter = new ArrayWheelAdapter<String>(context, cityDatas);
        cityWheel.setViewAdapter(cityAdapter);
        // Resetting to item 0 when the id is not found keeps the city index in range for
        // updateAreas.
        if (-1 != defaultPos) {
            cityWheel.setCurrentItem(defaultPos);
        } else {
            cityWheel.setCurrentItem(0);
        }
        updateAreas();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Province and city changes rebuild the levels below them; an area change only rereads the
        // name and id at the new index.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateAreas();
        } else if (wheel == areaWheel) {
            // defaultCityId is the city that updateAreas last recorded, so newValue indexes the
            // same array the area wheel shows.
            area = areaMap.get(defaultCityId)[newValue].getArea();
            areaId = areaMap.get(defaultCityId)[newValue].getAreaid() + "";
        }
    }

    public void dismissDialog() {
        // Does nothing when the dialog is not showing.
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Parses the city.json asset
     *
     * @param context the application context
     */
    protected void loadAddressData(Context context) {
        // Reads the whole asset as UTF-8, joining lines without separators, and lets Gson map the
        // text onto Provices.
        AssetManager assetManager = context.getAssets();
        try {
            InputStreamReader is = new InputStreamReader(assetManager.open("city.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(is);
            StringBuilder stringBuilder = new StringBuilder();
            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                stringBuilder.append(tmp);
            }
            bufferedReader.close();
            is.close();
            Provices provinces = new Gson().fromJson(stringBuilder.toString(), Provices.class);
            ArrayList<ProviceBean> cityZoneList = provinces.getProvinces();
            // Seeds the picks from the first province, its first city and that city's first area,
            // so confirm has values even before any wheel moves.
            if (cityZoneList != null && !cityZoneList.isEmpty()) {
                this.province = cityZoneList.get(0).getProvince();
                ArrayList<CityBean> altBeen = cityZoneList.get(0).getCities();
                if (altBeen != null && !altBeen.isEmpty()) {
                    this.city = altBeen.get(0).getCity();

                    ArrayList<AreaBean> streetList = altBeen.get(0).getAreas();
                    if (!streetList.isEmpty()) {
                        this.area = streetList.get(0).getArea();
                        this.areaId = streetList.get(0).getAreaid() + "";
                    }

                }
            }
            DebugLog.debug("CitySelector", "provinceList.size==" + cityZoneList.size() + "===" + cityZoneList.toString());
            // Flattens the parsed beans. provinces keeps the name and id at each index, while
            // cityMap and areaMap get one array per province id and per city id. A repeated id
            // replaces the earlier entry.
            this.provinces = new Provice[cityZoneList.size()];
            for (int i = 0; i < cityZoneList.size(); i++) {
                Provice provices = new Provice();
                int provinceID = cityZoneList.get(i).getProvinceid();
                provices.setProvince(cityZoneList.get(i).getProvince());
                provices.setProvinceid(provinceID);
                this.provinces[i] = provices;
                ArrayList<CityBean> cityBeanList = cityZoneList.get(i).getCities();
                City[] city = new City[cityBeanList.size()];
                for (int j = 0; j < cityBeanList.size(); j++) {
                    City cities = new City();
                    cities.setCity(cityBeanList.get(j).getCity());
                    cities.setCityid(cityBeanList.get(j).getCityid());
                    city[j] = cities;

                    ArrayList<AreaBean> streetList = cityBeanList.get(j).getAreas();
                    AreaBean[] area = new AreaBean[streetList.size()];
                    for (int k = 0; k < streetList.size(); k++) {
                        AreaBean streets = new AreaBean(streetList.get(k).getAreaid(), streetList.get(k).getArea());
                        area[k] = streets;
                        // For example, province A, city B and area C give the path "A-B-C", stored
                        // under C's area id.
                        String pathArea = provices.getProvince() + "-" + cities.getCity() + "-" + streets.getArea();
                        areaPathMap.put(streets.getAreaid(), pathArea);
                    }
                    areaMap.put(cityBeanList.get(j).getCityid(), area);
                }
                cityMap.put(provinceID, city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void showDialog(FragmentManager fm, String dialogTagName) {
        // Rebuilds all wheels from the current ids before each show, and does nothing while the
        // dialog is already showing.
        if (!isDialogShowing()) {
            initProvinces();
            dialog.show(fm, dialogTagName);
        }

    }


    public static class Builder {

        /**
         * Defaults copied into the selector. textColor, textSize, padding and the three default
         * ids have no setter here.
         */
        private int textColor = 0xFF585858;
        private int textSize = 18;
        private int visibleItems = 5;
        private boolean cyclicProvince = true;
        private boolean cyclicCity = true;
        private boolean cyclicArea = true;
        private Context context;
        private int padding = 5;
        /**
         * These ids choose the starting province, city and area when city.json holds matching
         * entries; otherwise the wheels stay on their current item or fall back to the first one.
         */
        private int defaultProvinceId = 110000;
        private int defaultCityId = 110100;
        private int defaultAreaId = 110101;
        private boolean hideArea = false;


        public Builder(Context context) {
            this.context = context;
        }

        public CitySelector build() {

            return new CitySelector(this);
        }

        public Builder setCyclicCity(boolean c) {
            this.cyclicCity = c;
            return this;
        }

        public Builder setCyclicArea(boolean c) {
            this.cyclicArea = c;
            return this;
        }

        public Builder setHideArea(boolean hideArea) {
            this.hideArea = hideArea;
            return this;
        }

        public Builder setCyclicProvince(boolean c) {
            this.cyclicProvince = c;
            return this;
        }

        /**
         * Sets how many rows each of the three wheels shows.
         */
        public Builder setVisibleCount(int i) {
            this.visibleItems = i;
            return this;
        }
    }


    /**
     * 地址信息回调接口
     */
    public interface ResultListener {

        /**
         * The confirm button passes four strings: province, city, area (empty when the area wheel
         * is hidden) and the area id as text.
         */
        void onResult(String... results);

    }

}
