/*
 * Lets the user pick a region in two linked lists: provinces on the left and the chosen province's
 * cities on the right, loaded once from the bundled city.json asset. The province list starts with
 * a nationwide entry with id 0, and each city list starts with an entry standing for the whole
 * selected province. Tapping a province rebuilds the right list and scrolls the left one so the
 * choice stays in view. Tapping a city returns its id and name to the caller as RESULT_OK and
 * closes the screen.
 */
package com.elritix.city;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.city.entity.City;
import com.elritix.city.entity.CityBean;
import com.elritix.city.entity.Provice;
import com.elritix.city.entity.ProviceBean;
import com.elritix.city.entity.Provices;
import com.elritix.widget.TextViewPlus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CityAreaSelectActivity extends BaseActivity {

    private View backButton;
    private RecyclerView leftList;
    private RecyclerView rightList;
    /**
     * Index into provinces of the highlighted row; the default 0 matches the nationwide entry
     * inserted at index 0 after loading.
     */
    private int selectedProvince;
    private LinearLayoutManager leftLayoutManager;
    /**
     * Height of the left list's visible area, measured on first need in scrollToSelected and then
     * cached; 0 means not yet measured.
     */
    private int rectHeight;
    private ArrayList<ProviceBean> provinces = new ArrayList<>();
    ArrayList<CityBean> cities = new ArrayList<>();
    /**
     * Makes onResume start loading only the first time, so returning to this screen does not
     * reread the asset.
     */
    private boolean needLoad = true;
    BaseRecyclerAdapter<CityBean> cityAdapter;
    private BaseRecyclerAdapter<ProviceBean> provinceAdapter;
    private ViewClickListener backListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadCityData();
        }
    }

    /**
     * Tapping the row that is already selected does nothing. Otherwise only the old and new rows
     * are rebound, so their selected state flips, and the right list is rebuilt. It first gets a
     * row for the whole province, carrying the province id and labelled with the nationwide text
     * at index 0 or else the province name, and then the province's cities if it has any.
     */
    private void selectProvince(int oldSelectedProvince, int position) {
        if (oldSelectedProvince == position) {
            return;
        }
        selectedProvince = position;
        provinceAdapter.notifyItemChanged(oldSelectedProvince);
        provinceAdapter.notifyItemChanged(selectedProvince);
        scrollToSelected();
        ProviceBean province = provinces.get(selectedProvince);
        cities.clear();
        City city = new CityBean();
        city.setCity(selectedProvince == 0 ? "全国" : province.getProvince());
        city.setCityid(province.getProvinceid());
        province.getProvinceid();
        cities.add((CityBean) city);
        if (province.getCities() != null) {
            cities.addAll(province.getCities());
        }
        cityAdapter.notifyDataSetChanged();
    }

    private void loadCityData() {
        // The dialog is dismissed in both the success and the error consumer, so a failure leaves
        // the lists as they were without a stuck dialog.
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        Observable.create(new ObservableOnSubscribe<Provices>() {
            @Override
            public void subscribe(ObservableEmitter<Provices> emitter) throws IOException {
                AssetManager assManager = getAssets();
                InputStreamReader inputReader;
                BufferedReader bufReader;
                inputReader = new InputStreamReader(assManager.open("city.json"), "UTF-8");
                bufReader = new BufferedReader(inputReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }
                bufReader.close();
                inputReader.close();

                Gson gson = new Gson();
                Provices list = gson.fromJson(builder.toString(), Provices.class);
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Provices>() {
                    @Override
                    public void accept(Provices provinces) {
                        AppHelper.dismissDialog();
                        CityAreaSelectActivity.this.provinces.clear();
                        Provice province = new ProviceBean();
                        province.setProvinceid(0);
                        province.setProvince("全国");
                        CityAreaSelectActivity.this.provinces.add((ProviceBean) province);
                        if (provinces.getProvinces() != null) {
                            CityAreaSelectActivity.this.provinces.addAll(provinces.getProvinces());
                        }
                        provinceAdapter.notifyDataSetChanged();
                        // Adds a nationwide city with id 0 to the right list, so it can be picked
                        // before any province is tapped.
                        City cityBean = new CityBean();
                        cityBean.setCity("全国");
                        cityBean.setCityid(0);
                        cities.add((CityBean) cityBean);
                        cityAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppHelper.dismissDialog();
                    }
                });
    }

    private void bindListeners() {
        backButton.setOnClickListener(backListener);
        provinceAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // Passes the current selection as the old index, so selectProvince can skip a
                // repeat tap and refresh the previously highlighted row.
                selectProvince(selectedProvince, position);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        cityAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // The position indexes cities directly, so index 0 returns the whole-province or
                // nationwide entry built in selectProvince or loadCityData.
                City city = cities.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", city.getCityid());
                intent.putExtra("name", city.getCity());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.city_activity_area_select);
        backButton = findViewById(R.id.iv_back);
        TextView titlteView = findViewById(R.id.tv_title);
        titlteView.setText("选择区域");
        leftList = findViewById(R.id.rv_left);
        leftLayoutManager = new LinearLayoutManager(this);
        leftList.setLayoutManager(leftLayoutManager);
        provinceAdapter = new BaseRecyclerAdapter<ProviceBean>(this, R.layout.huanhuo_item_category, provinces) {
            @Override
            protected void convert(ViewHolder viewHolder, ProviceBean item, int position) {
                if (item != null) {
                    ConstraintLayout layoutOutView = (ConstraintLayout) viewHolder.getView(R.id.layout_out);
                    TextView nameView = (TextView) viewHolder.getView(R.id.tv_type_name);
                    nameView.setText(item.getProvince());
                    // Highlighting comes only from selectedProvince, which is why selectProvince
                    // must notify both the old and the new row after changing it.
                    layoutOutView.setSelected(selectedProvince == position);
                }
            }
        };
        leftList.setAdapter(provinceAdapter);

        rightList = findViewById(R.id.rv_right);
        rightList.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new BaseRecyclerAdapter<CityBean>(this, R.layout.huanhuo_item_category_detailed, cities) {
            @Override
            protected void convert(ViewHolder viewHolder, CityBean item, int position) {
                if (item != null) {
                    TextViewPlus nameView = (TextViewPlus) viewHolder.getView(R.id.tv_category_detailed);
                    nameView.setText(item.getCity());
                }
            }
        };
        rightList.setAdapter(cityAdapter);
    }

    /**
     * Handles three cases. If the selection is above the visible window, it scrolls half a window
     * further up, clamped at 0: with rows 3 to 9 visible the offset is (9 - 3) / 2 + 1 = 4, so
     * selecting 1 gives -3 and scrolls to 0. If the selection is below, it adds the same offset
     * and clamps at the last index. If it is already visible, it scrolls by the row's top minus
     * half the list height, which moves the row's top to the middle: a top of 600 in a 1000 pixel
     * list scrolls down by 100.
     */
    private void scrollToSelected() {
        if (provinces.size() == 0) {
            return;
        }
        int firstVisiblePosition = leftLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = leftLayoutManager.findLastVisibleItemPosition();
        if (selectedProvince < firstVisiblePosition) {
            int targetPosition = selectedProvince - ((lastVisiblePosition - firstVisiblePosition) / 2 + 1);
            leftList.scrollToPosition(targetPosition >= 0 ? targetPosition : 0);
        } else if (selectedProvince > lastVisiblePosition) {
            int targetPosition = selectedProvince + ((lastVisiblePosition - firstVisiblePosition) / 2 + 1);
            leftList.scrollToPosition(targetPosition > (provinces.size() - 1) ? provinces.size() - 1 : targetPosition);
        } else if (selectedProvince >= firstVisiblePosition && selectedProvince <= lastVisiblePosition) {
            Rect r = new Rect();
            if (rectHeight == 0) {
                leftList.getGlobalVisibleRect(r);
                rectHeight = r.bottom - r.top;
            }
            // Child views are indexed from the first visible row, hence the subtraction; a missing
            // child counts as top 0.
            View targetView = leftList.getChildAt(selectedProvince - firstVisiblePosition);
            int targetHeight = targetView != null ? targetView.getTop() : 0;
            leftList.scrollBy(0, targetHeight - rectHeight / 2);
        }
    }
}
