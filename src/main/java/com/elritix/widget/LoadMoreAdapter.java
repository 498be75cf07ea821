/*
 * A RecyclerView adapter base that lays out an optional header at position 0, then the data rows,
 * then a footer row that shows loading, click to load, no more data or an empty placeholder. The
 * constructor registers a scroll listener on the given RecyclerView. When the user scrolls down
 * and the footer becomes the last visible row, loadMore sets the loading flag, redraws the footer
 * through updateFooter and calls the OnLoadMoreListener. Loading stays set until setLoading or
 * setLoadingFlag clears it, which blocks further triggers. Subclasses fill data rows in convert,
 * which gets indexes with the header offset removed.
 */
package com.elritix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import lib.adapter.recycler.base.ViewHolder;

import com.elritix.R;

import java.util.List;

/**
 * 支持加载更多、item事件等通用实现
 * 自定义item布局加载更多
 * 1.添加LoadMoreAdapter.OnLoadMoreListener监听
 * 2.setLoadMoreEnabled(true/false)    是否启用加载更多
 * 3.setEmptyText/setEmptyView    设置内置空数据视图的文字和图片
 * 4.setHeaderView  头试图
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Held by reference, not copied, and its size is read on every getItemCount call.
     */
    List<T> data;
    /**
     * True only when a load-more listener is set; it is recomputed in setLoadMoreEnabled and
     * updateFooter. It adds one row to the count and gates the scroll trigger.
     */
    private boolean hasFooter = false;
    private boolean loadMoreEnabled = true;  //是否启用加载更多列表
    private LinearLayout emptyLayout;  //默认的空数据试图
    private View headerView;
    private String emptyText;
    private int emptyImageRes = R.drawable.icon_empty_default; //默认占位图
    /**
     * Reused buffer for the StaggeredGridLayoutManager last-visible positions, with one slot per
     * span, allocated on first use.
     */
    private int[] lastPositions;
    /**
     * Created once and reused each time the footer view type is created, so updateFooter always
     * edits this one view.
     */
    private ViewHolder footerHolder;
    private RecyclerView recyclerView;
    protected Context context;
    private int layoutId;
    OnLoadMoreListener loadMoreListener;
    protected OnItemClickListener itemClickListener;
    /**
     * Stops the scroll listener and the footer click from calling loadMore again while a page is
     * being fetched.
     */
    private boolean loading;

    public LoadMoreAdapter(Context context, RecyclerView recyclerView, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = datas;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //没有向下滑动时不处理
                if (dy <= 0) {
                    return;
                }
                //到底部开始加载更多
                if (loadMoreEnabled && hasFooter && !loading) {
                    // Example: a header, 10 items and a footer give a count of 12, so loading
                    // starts only once position 11, the footer, is visible.
                    int lastVisiblePosition = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof GridLayoutManager) {
                        lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // The span count is read only at allocation, so the array keeps that first
                        // size.
                        if (lastPositions == null) {
                            lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        }
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastVisiblePosition = findMaxPosition(lastPositions);
                    } else {
                        throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                    }

                    if (lastVisiblePosition + 1 == getItemCount()) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Unlike setLoadingFlag, this also redraws the footer text and progress bar.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateFooter();
    }


    @Override
    public int getItemCount() {
        if (headerView != null) {
            // Header and footer each add one row: 10 items with both give 12, and with neither
            // give 10.
            return hasFooter ? data.size() + 1 + 1 : data.size() + 1;
        } else {
            return hasFooter ? data.size() + 1 : data.size();
        }
    }

    // 101: 头部, 102: 底部, 100: 普通item
    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with no header and no data the footer is position 0.
        if (position == 0 && headerView != null) {
            return 101;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return 102;
        }
        return 100;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Binds one data row; position is already the index into data, shifted past the header.
     */
    protected abstract void convert(ViewHolder viewHolder, T item, int position);

    /**
     * Returns the largest entry; the array must not be empty, because positions[0] is read first.
     */
    public int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int position : positions) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }
        return maxPosition;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Does nothing without a listener. Otherwise it re-enables load more, sets loading so that
     * scrolling and the footer click stop firing, redraws the footer, and then asks the listener
     * for the next page.
     */
    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreEnabled = true;
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Header and footer rows have nothing to bind here; the footer's content is set by
        // updateFooter.
        if (getItemViewType(position) == 102) {
            return;
        } else if (getItemViewType(position) == 101) {
            return;
        } else {
            int pos = position;
            if (headerView != null) {
                // With a header, adapter position 1 maps to data index 0.
                pos = position - 1;
            }
            convert(viewHolder, data.get(pos), pos);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;

        if (viewType == 101) {
            holder = ViewHolder.createViewHolder(context, headerView);
        } else if (viewType == 102) {
            if (footerHolder == null) {
                footerHolder = ViewHolder.createViewHolder(context, parent, R.layout.loadmore_default_footer);
            }
            holder = footerHolder;
            // Brings the new footer up to the current loading and enabled state at once.
            updateFooter();
        } else {
            holder = ViewHolder.createViewHolder(context, parent, layoutId);
        }

        onViewHolderCreated(holder, holder.getConvertView(), viewType);
        bindItemListeners(parent, holder, viewType);
        return holder;
    }

    /**
     * Empty hook that runs for every created holder, header and footer included, before the click
     * listeners are attached.
     */
    public void onViewHolderCreated(ViewHolder holder, View itemView, int viewType) {

    }

    /**
     * 设置空数据时显示的文字和图片
     */
    public void setEmptyView(String emptyText, int emptyImageRes) {
        this.emptyText = emptyText;
        this.emptyImageRes = emptyImageRes;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Attached to every holder, header and footer included. Clicks on those two rows are dropped,
     * and data rows reach the listener with the header offset removed.
     */
    protected void bindItemListeners(final ViewGroup parent, final ViewHolder holder, int viewType) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION is returned while the holder is removed or its position is
                    // pending a layout pass.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (101 == getItemViewType(pos)) {
                        return;
                    }
                    if (102 == getItemViewType(pos)) {
                        return;
                    }
                    if (headerView != null) {
                        pos = pos - 1;
                    }
                    itemClickListener.onItemClick(v, holder, pos);
                }
            }
        });

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    if (101 == getItemViewType(pos)) {
                        return false;
                    }
                    if (102 == getItemViewType(pos)) {
                        return false;
                    }
                    if (headerView != null) {
                        pos = pos - 1;
                    }
                    // The listener's result decides whether the long press is consumed.
                    return itemClickListener.onItemLongClick(v, holder, pos);
                }
                return false;
            }
        });
    }

    /**
     * hasFooter comes from the listener, so a footer row appears only if setOnLoadMoreListener was
     * called first.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.hasFooter = loadMoreListener != null;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Changes the flag without touching the footer view.
     */
    public void setLoadingFlag(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 滑动加载更多
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * 更新底部布局
     */
    public void updateFooter() {
        // Three outcomes: if enabled, it shows loading or click to load; if disabled with no data,
        // it inflates the empty layout from the ViewStub once and shows it; if disabled with data,
        // it shows no more data.
        hasFooter = loadMoreListener != null;
        if (!hasFooter) {
            return;
        }
        // Nothing to draw before the footer exists; onCreateViewHolder calls this again once it
        // does.
        if (footerHolder == null) {
            return;
        }
        if (loadMoreEnabled) {
            footerHolder.setVisible(R.id.layout_empty_default, true);
            TextView loadMoreView = (TextView) footerHolder.getView(R.id.loadmore_default_footer_tv);
            if (loading) {
                loadMoreView.setText("加载中");
                loadMoreView.setOnClickListener(null);
                footerHolder.setVisible(R.id.loadmore_default_footer_progressbar, true);
            } else {
                loadMoreView.setText("点击加载更多");
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                });
                footerHolder.setVisible(R.id.loadmore_default_footer_progressbar, false);
            }

            // The empty layout exists only if an earlier empty state inflated it.
            if (emptyLayout == null) {
                return;
            }

            //如果上次有空试图则需要隐藏
            emptyLayout.setVisibility(View.GONE);

        } else {
            //数据为空，没有更多，显示对应的样式
            if (data == null || data.size() <= 0) {
                footerHolder.setVisible(R.id.layout_empty_default, false);
                if (emptyLayout == null) {
                    //初始化为空的布局
                    ViewStub viewStub = (ViewStub) footerHolder.itemView.findViewById(R.id.stub_import);
                    // A ViewStub is removed from the tree once inflated, so later lookups return
                    // null.
                    if (viewStub != null) {
                        viewStub.inflate();
                    }
                    emptyLayout = (LinearLayout) footerHolder.getView(R.id.custom_layout_empty);
                    // With no custom text, the layout's own text is kept.
                    if (!TextUtils.isEmpty(emptyText)) {
                        TextView tvEmpty = (TextView) emptyLayout.findViewById(R.id.tv_empty);
                        tvEmpty.setText(emptyText);
                    }
                    ImageView iv = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
                    iv.setImageResource(emptyImageRes);
                }

                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                footerHolder.setVisible(R.id.layout_empty_default, true);
                footerHolder.setText(R.id.loadmore_default_footer_tv, "无更多数据");
                footerHolder.getView(R.id.loadmore_default_footer_tv).setOnClickListener(null);
                footerHolder.setVisible(R.id.loadmore_default_footer_progressbar, false);
                if (emptyLayout == null) {
                    return;
                }
                //如果上次有空试图则需要隐藏
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
