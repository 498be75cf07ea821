/*
 * Shows the user's point balance and a paged history of point income and spending for one chosen
 * month, filterable by all, spending or income. onCreate builds the views, wires the listeners and
 * fills the year and month picker, and onResume then runs the first summary request, which also
 * fills page one of the list. Later pages, type switches and month picks go through loadPointPage.
 * There the load-more listener computes the next page from currentPage, and pointRequestId
 * discards replies from a list that has since been restarted. The month picker is a ViewPager of
 * year pages, each a three-column grid of months. The picked month is written into dateText, which
 * every request reads back as its date argument.
 */
package com.elritix.mine;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.DensityUtils;
import com.elritix.util.ToastUtil;
import com.elritix.jifen.JifenListActivity;
import com.elritix.mine.entity.MyPointData;
import com.elritix.mine.entity.PointBean;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Calendar;

// 我的-->积分收支
public class MyPointActivity extends BaseActivity {

    private View backButton;
    /**
     * Shows the chosen month as year-MM; both requests send its trimmed text as the date, so it
     * must be updated before any reload.
     */
    private TextView dateText;
    private TextView usefulRuleText;
    private TextView integralNumText;
    private TextView exchangeText;
    private View allTab;
    private View allStateIcon;
    private View pointInTab;
    private View pointInStateIcon;
    private View pointOutTab;
    private View pointOutStateIcon;
    private RecyclerView pointList;
    private LoadMoreAdapter<PointBean> pointAdapter;
    /**
     * Panel holding the year pager, shown and hidden from tv_switch; dateText's selected state
     * mirrors whether it is open.
     */
    private View yearLayout;
    private View yearBottomLayout;
    private ImageView prevYearButton;
    private TextView currentYearText;
    private ImageView nextYearButton;
    private ViewPager monthPager;
    private MonthPagerAdapter monthAdapter;

    /**
     * The selected year and month (1 to 12); a month grid highlights only the cell matching both.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Grid spacing in pixels, taken from 10 dp in onCreate and used by the month grid decoration.
     */
    private int itemSpacing;
    /**
     * List filter sent to the detail request: 0 all, 1 spending, 2 income, matching the tab cases
     * in the click listener.
     */
    private int pointType;

    /**
     * Backing list shared with pointAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private ArrayList<PointBean> pointItems = new ArrayList<>();
    /**
     * Selectable years, one pager page each, from 2019 up to the current year in ascending order.
     */
    private ArrayList<Integer> years = new ArrayList<>();
    /**
     * Month numbers 1 to 12 shared by every year page's grid, so a grid index plus one is the
     * month.
     */
    private ArrayList<Integer> months = new ArrayList<>();
    /**
     * Last page merged into pointItems; the load-more listener asks for currentPage + 1.
     */
    private int currentPage;
    private LoadingView pageLoader;
    /**
     * Set in onCreate so the first summary request runs from onResume; cleared before loading so
     * later resumes do not reload.
     */
    private boolean pendingLoad;
    /**
     * Bumped each time the list is restarted for a new type or month. Detail responses from an
     * earlier generation are ignored.
     */
    private int pointRequestId;

    /**
     * Single handler for every view bound in bindListeners, dispatched by view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_all:  // 全部
                    // A tap on the already selected tab is ignored so it does not restart the
                    // list.
                    if (!allTab.isSelected()) {
                        switchPointType(0);
                    }
                    break;
                case R.id.tv_point_out: // 支出
                    if (!pointOutTab.isSelected()) {
                        switchPointType(1);
                    }
                    break;
                case R.id.tv_point_in:  // 收入
                    if (!pointInTab.isSelected()) {
                        switchPointType(2);
                    }
                    break;
                case R.id.tv_useful_point_title:
                    // The tag is the rules page URL stored by loadMyPoints; it stays null until
                    // the summary arrives, so the tap does nothing before then.
                    String usefulRuleTag = (String) view.getTag();
                    if (usefulRuleTag != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", usefulRuleTag);
                        bundle.putString("name", "积分规则");
                        navigateWithBundle(CommonWebActivity.class, bundle);
                    }

                    break;
                case R.id.tv_exchange:  // 积分兑换
                    navigateTo(JifenListActivity.class);
                    break;
                case R.id.tv_switch:
                    if (yearLayout.getVisibility() == View.VISIBLE) {
                        yearLayout.setVisibility(View.GONE);
                        dateText.setSelected(false);
                    } else {
                        dateText.setSelected(true);
                        yearLayout.setVisibility(View.VISIBLE);
                        // Re-shows the year held in the tag, which initDate and onPageSelected
                        // keep in step with the pager.
                        int year = (int) currentYearText.getTag();
                        currentYearText.setText(year + "年");
                    }
                    break;
                case R.id.layout_year_bottom:
                    dateText.setSelected(false);
                    yearLayout.setVisibility(View.GONE);
                    break;
                case R.id.prevYear:
                    int currentItem = monthPager.getCurrentItem();
                    // At the first page the button is disabled instead of moving; otherwise
                    // onPageSelected sets its enabled state.
                    if (currentItem > 0) {
                        monthPager.setCurrentItem(currentItem - 1, true);
                    } else {
                        prevYearButton.setEnabled(false);
                    }
                    break;
                case R.id.nextYear:
                    currentItem = monthPager.getCurrentItem();
                    // Same bound check at the last page, which is the current year.
                    if (currentItem < years.size() - 1) {
                        monthPager.setCurrentItem(currentItem + 1, true);
                    } else {
                        nextYearButton.setEnabled(false);
                    }
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before bindListeners and initDate, which use them and the month
        // adapter.
        initViews();

        bindListeners();
        initDate();
        itemSpacing = DensityUtils.dpToPx(10.0F);

        // Full-page loader whose retry runs the summary request again.
        pageLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadMyPoints();
            }
        });
        pageLoader.show();

        pendingLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loader so it does not outlive the activity.
        if (pageLoader != null) {
            pageLoader.dismiss();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingLoad) {
            pendingLoad = false;
            loadMyPoints();
        }

    }

    /**
     * Fetches the balance, the rules URL and the first page of records for the month in dateText,
     * replacing the list and setting currentPage to 1. On any failure the full-page loader shows
     * its error state, and its retry calls this again.
     */
    private void loadMyPoints() {
        String dateInfo = dateText.getText().toString().trim();
        MineApi.myIntegralForApp(dateInfo, new ApiCallback() {
            @Override
            public void onNetworkError() {
                pageLoader.showError();
            }

            @Override
            public void onResult(boolean netSuccess, int code, Object object) {
                AppHelper.dismissDialog();
                // The response is dropped once the activity is finishing, since it would touch its
                // views.
                if (isFinishing()) {
                    return;
                }

                if (netSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (code == 0) {
                        MyPointData myPointData = (MyPointData) jsonInfo.getData();

                        if (myPointData != null) {
                            pageLoader.dismiss();

                            // 积分数字
                            integralNumText.setText("" + myPointData.integralNum);
                            // 积分规则
                            usefulRuleText.setTag(myPointData.leaguerExplain);

                            currentPage = 1;
                            pointItems.clear();

                            if (myPointData.integralList != null) {
                                pointItems.addAll(myPointData.integralList);
                            }

                            // A page counts as full at 20 records: a reply of 12 means there is no
                            // further page, while 20 turns load more on.
                            if (pointItems.size() < 20) {
                                pointAdapter.setLoadMoreEnabled(false);
                            } else {
                                pointAdapter.setLoadMoreEnabled(true);
                            }
                            pointAdapter.notifyDataSetChanged();
                            pointAdapter.setLoading(false);

                        } else {
                            pageLoader.showError();
                        }
                    } else {
                        pageLoader.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    pageLoader.showError();
                    // On a transport failure the callback passes the error message as the object.
                    String msg = (String) object;
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    /**
     * Must run after initViews, since every view and the adapter used here are assigned there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);

        dateText.setOnClickListener(clickListener);
        prevYearButton.setOnClickListener(clickListener);
        nextYearButton.setOnClickListener(clickListener);
        yearBottomLayout.setOnClickListener(clickListener);
        usefulRuleText.setOnClickListener(clickListener);
        exchangeText.setOnClickListener(clickListener);
        allTab.setOnClickListener(clickListener);
        pointInTab.setOnClickListener(clickListener);
        pointOutTab.setOnClickListener(clickListener);

        // 加载更多
        pointAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After switchPointType sets currentPage to 0 this asks for page 1; after page 3
                // has loaded it asks for 4.
                loadPointPage(currentPage + 1);
            }
        });


        monthPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the year label, its tag and the arrow states in step with whichever page
                // is showing, whether reached by swipe or by arrow.
                int year = years.get(position);
                // 当前年
                currentYearText.setTag(year);
                currentYearText.setText(year + "年");

                // Arrows turn off at the ends; with a single year both are off.
                prevYearButton.setEnabled(position != 0);
                nextYearButton.setEnabled(position != years.size() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initDate() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1 to get 1 to 12.
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Pads to two digits, so month 3 gives "03" and dateText reads year-03.
        String monthstr = currentMonth < 10 ? "0" + currentMonth : currentMonth + "";
        dateText.setText(currentYear + "-" + monthstr);

        // The tag holds the year as an Integer; readers cast it back with (int).
        currentYearText.setTag(currentYear);

        // Years run from 2019 through the current year inclusive; if the current year were 2019
        // the list would have one entry and the previous arrow would be disabled.
        for (int i = 2019; i < currentYear + 1; i++) {
            years.add(i);
        }

        prevYearButton.setEnabled(years.size() > 1);
        // The pager starts on the newest year, so there is nothing after it.
        nextYearButton.setEnabled(false);

        months.clear();
        for (int i = 0; i < 12; i++) {
            months.add(i + 1);
        }

        // The adapter count comes from years, so it is notified after filling and before selecting
        // the last page.
        monthAdapter.notifyDataSetChanged();
        monthPager.setCurrentItem(years.size() - 1);
    }

    // 切换积分类型
    private void switchPointType(int type) {
        // Also called with the unchanged type after a month pick, to restart the list for the new
        // month.
        pointType = type;
        resetTypeTabs();

        if (pointType == 0) {

            allTab.setSelected(true);
            allStateIcon.setVisibility(View.VISIBLE);

        } else if (pointType == 1) {
            pointOutTab.setSelected(true);
            pointOutStateIcon.setVisibility(View.VISIBLE);

        } else {
            pointInTab.setSelected(true);
            pointInStateIcon.setVisibility(View.VISIBLE);

        }

        // The old records are cleared at once so they are not shown under the new tab or month
        // while the reply is pending.
        pointItems.clear();
        pointAdapter.notifyDataSetChanged();

        currentPage = 0;
        // Bumping the id makes loadPointPage drop any reply still in flight for the previous type
        // or month.
        pointRequestId++;
        pointAdapter.loadMore();
    }

    /**
     * Requests one page of detail records for the current type and month. Page 1 replaces
     * pointItems and turns load more back on, while later pages append. A null reply, or one with
     * fewer than 20 records, turns paging off. The id captured here must still match
     * pointRequestId when the reply arrives, or the reply belongs to an earlier list and is
     * ignored.
     */
    private void loadPointPage(int page) {
        String dateInfo = dateText.getText().toString().trim();
        final int requestId = pointRequestId;
        MineApi.listIntegralDetailForApp(page, pointType, dateInfo, new ApiCallback() {
            @Override
            public void onNetworkError() {
                pointAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean netSuccess, int code, Object object) {
                AppHelper.dismissDialog();
                if (isFinishing() || requestId != pointRequestId) {
                    return;
                }

                if (netSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (code == 0) {
                        ArrayList<PointBean> pointInfo = (ArrayList<PointBean>) jsonInfo.getData();

                        // currentPage only advances on success, so a failed page is asked for
                        // again on the next load more.
                        currentPage = page;
                        if (page == 1) {
                            // 重置
                            pointItems.clear();
                            pointAdapter.setLoadMoreEnabled(true);
                        }

                        if (pointInfo != null) {
                            pointItems.addAll(pointInfo);
                        }
                        pointAdapter.notifyDataSetChanged();
                        if (pointInfo == null || pointInfo.size() < 20) {
                            pointAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    String msg = (String) object;
                    ToastUtil.showToast(msg);
                }
                // Loading state is cleared on every handled outcome, success or error, so load
                // more can fire again.
                pointAdapter.setLoading(false);
            }
        });
    }

    /**
     * Clears the selection and indicator on all three tabs before switchPointType marks one.
     */
    private void resetTypeTabs() {
        allTab.setSelected(false);
        allStateIcon.setVisibility(View.GONE);
        pointInTab.setSelected(false);
        pointInStateIcon.setVisibility(View.GONE);
        pointOutTab.setSelected(false);
        pointOutStateIcon.setVisibility(View.GONE);
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_my_point);

        backButton = findViewById(R.id.iv_back);

        dateText = findViewById(R.id.tv_switch);
        usefulRuleText = findViewById(R.id.tv_useful_point_title);
        integralNumText = findViewById(R.id.tv_useful_point);
        exchangeText = findViewById(R.id.tv_exchange);
        allTab = findViewById(R.id.tv_all);
        // The all tab starts selected, matching pointType's initial 0.
        allTab.setSelected(true);
        allStateIcon = findViewById(R.id.iv_all_state);
        pointInTab = findViewById(R.id.tv_point_in);   // 收入
        pointInStateIcon = findViewById(R.id.iv_point_in_state);
        pointOutTab = findViewById(R.id.tv_point_out);  // 支出
        pointOutStateIcon = findViewById(R.id.iv_point_out_state);
        pointList = findViewById(R.id.rv_point);
        pointAdapter = new LoadMoreAdapter<PointBean>(this, pointList, R.layout.mine_item_my_point, pointItems) {
            @Override
            protected void convert(ViewHolder holder, PointBean model, int position) {
                if (model != null) {

                    View colorView = holder.getView(R.id.out_frame);
                    // Alternates two backgrounds by row parity: even rows get the stroked shape.
                    colorView.setBackgroundResource(position % 2 == 0 ? R.drawable.orange_shape_fff3e5_stroke : R.drawable.orange_shape_fff3e5);

                    holder.setText(R.id.tv_point_name, model.integralDetailTypeStr);
                    holder.setText(R.id.tv_point_time, DateUtils.formatMillis(model.createTime, "yyyy-MM-dd HH:mm"));

                    TextView pointNum = (TextView) holder.getView(R.id.tv_point_num);
                    // Positive amounts show with a plus sign in red; zero and negative amounts
                    // show as they are in blue, a negative keeping its own minus sign.
                    if (model.integralDetailQuantity > 0) {
                        pointNum.setText("+" + model.integralDetailQuantity);
                        pointNum.setTextColor(ContextCompat.getColor(MyPointActivity.this, R.color.red_ff4c4c));
                    } else {
                        pointNum.setText("" + model.integralDetailQuantity);
                        pointNum.setTextColor(ContextCompat.getColor(MyPointActivity.this, R.color.blue_2ea4ff));
                    }
                }
            }
        };
        pointAdapter.setEmptyText("暂无积分收支记录");

        pointList.setAdapter(pointAdapter);

        yearLayout = findViewById(R.id.layout_year);
        yearBottomLayout = findViewById(R.id.layout_year_bottom);
        prevYearButton = findViewById(R.id.prevYear);
        currentYearText = findViewById(R.id.currentYear);
        nextYearButton = findViewById(R.id.nextYear);
        monthPager = findViewById(R.id.vp_month);

        monthAdapter = new MonthPagerAdapter();
        monthPager.setAdapter(monthAdapter);
    }

    /**
     * One page per entry in years, each a three-column grid of the twelve months; a month tap sets
     * the selection and reloads the list.
     */
    public class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return years.size();
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Captured so the grid highlights the selected month only on its own year's page.
            int year = years.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.common_rv_nomal, container, false);
            container.addView(view);
            RecyclerView rvNormal = (RecyclerView) view.findViewById(R.id.rv_nomal_list);
            rvNormal.setLayoutManager(new GridLayoutManager(container.getContext(), 3));
            rvNormal.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Edge columns get the full spacing on the outside and half on the inside, and
                    // the middle column half on both sides. With 30 px spacing the outer margins
                    // are 30 and each gap between cells is 15 + 15 = 30.
                    int index = parent.getChildAdapterPosition(view);
                    outRect.top = itemSpacing;
                    int rowCel = index % 3;
                    if (rowCel == 0) {
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing / 2;
                    } else if (rowCel == 2) {
                        outRect.left = itemSpacing / 2;
                        outRect.right = itemSpacing;
                    } else {
                        outRect.left = itemSpacing / 2;
                        outRect.right = itemSpacing / 2;
                    }
                }
            });
            BaseRecyclerAdapter<Integer> adapter = new BaseRecyclerAdapter<Integer>(container.getContext(), R.layout.yuyue_item_time_layout, months) {
                @Override
                protected void convert(ViewHolder holder, Integer mimte, int position) {
                    if (mimte != 0) {
                        TextView dateText = (TextView) holder.getView(R.id.tv_yuyue_time);
                        ImageView stateImg = (ImageView) holder.getView(R.id.iv_yuyue_state);
                        String month = mimte < 10 ? "0" + mimte : mimte + "";
                        dateText.setText(month + "月");

                        // Marks only the cell whose page year and month both match the selection.
                        if (currentYear == year && currentMonth == mimte) {
                            dateText.setSelected(true);
                            stateImg.setVisibility(View.VISIBLE);
                        } else {
                            dateText.setSelected(false);
                            stateImg.setVisibility(View.GONE);
                        }
                    }
                }

            };
            rvNormal.setAdapter(adapter);
            adapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int index) {
                    // 选中日期
                    currentYear = (int) currentYearText.getTag();
                    // The year comes from the label tag kept by onPageSelected; index 0 to 11 maps
                    // to months 1 to 12 because months holds them in order.
                    currentMonth = index + 1;

                    // Rebinds every retained grid so the highlight moves to the new month.
                    for (int i = 0; i < monthPager.getChildCount(); i++) {
                        RecyclerView grid = (RecyclerView) monthPager.getChildAt(i).findViewById(R.id.rv_nomal_list);
                        if (grid != null && grid.getAdapter() != null) {
                            grid.getAdapter().notifyDataSetChanged();
                        }
                    }

                    String month = currentMonth < 10 ? "0" + currentMonth : currentMonth + "";
                    // dateText is rewritten before the reload because loadPointPage reads its text
                    // as the date.
                    dateText.setText(currentYear + "-" + month);

                    yearLayout.setVisibility(View.GONE);
                    dateText.setSelected(false);
                    // Reuses the current type, so the list restarts for the chosen month under the
                    // same tab.
                    switchPointType(pointType);

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int index) {
                    return false;
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the inflated page view itself, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

    }

}
