/*
 * Shows the user's saved delivery addresses in a paged, pull-to-refresh list and returns a tapped
 * available address as the "entity" extra with RESULT_OK. An address passed in through "entity" is
 * kept as selectedAddress; it is replaced or cleared when the add/edit screen reports an edit or
 * deletion of that same address, and it is returned on back. loadAddresses fetches a page: page 1
 * replaces the list and re-enables load-more, later pages append, and a page shorter than 20 ends
 * paging. The first load runs in onResume, and any RESULT_OK from the add/edit screen reloads from
 * page 1.
 */
package com.elritix.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class AddressSelectActivity extends BaseActivity {
    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<AddressBean> adapter;
    private Button addButton;
    /**
     * Last page that loaded successfully; load-more requests currentPage+1.
     */
    private int currentPage;
    private ArrayList<AddressBean>addresses=new ArrayList<>();

    /**
     * Address handed in by the caller and returned on back; it is updated or cleared by
     * onActivityResult.
     */
    private AddressBean selectedAddress;
    /**
     * Set at the end of onCreate so the first onResume loads page 1 exactly once.
     */
    private boolean needsLoad;

    private void loadAddresses(final int page){
        MineApi.listSelectAddress(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int statusCode, Object statusContent) {
                AppHelper.dismissDialog();
                // Once the activity is finishing, the reply is dropped without touching any views.
                if(isFinishing())
                    return;

                refreshLayout.setRefreshing(false);
                if (success){
                    JsonInfo jsonInfo = (JsonInfo) statusContent;
                    if(statusCode==0) {
                        ArrayList<AddressBean> list = (ArrayList<AddressBean>) jsonInfo.getData();
                        // currentPage only advances on a successful reply, so a failed load-more
                        // asks for the same page again.
                        currentPage = page;
                        if (currentPage == 1) {
                            addresses.clear();
                            adapter.setLoadMoreEnabled(true);
                        }

                        if (null != list)
                            addresses.addAll(list);

                        //更新list
                        adapter.notifyDataSetChanged();
                        // A full page keeps paging on; e.g. a page returning 13 addresses is under
                        // 20 and disables load-more, and so does a null list.
                        if (null == list || list.size() < 20)
                            adapter.setLoadMoreEnabled(false);
                    }else
                        ToastUtil.showToast(jsonInfo.getMsg());
                } else
                    ToastUtil.showToast((String) statusContent);
                // Reached on every path past the isFinishing check, so the adapter leaves its
                // loading state even after an error toast.
                adapter.setLoading(false);
            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_add:
                    // Request code 0 is used for both adding and editing; onActivityResult does
                    // not check the request code.
                    navigateForResult(AddressAddActivity.class, null, 0);
                    break;
            }
        }
    };

    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a page is loading only stops the spinner, so two requests are not
                // started at once.
                if(adapter.isLoading()){
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Sets the adapter's loading flag, which this check reads, before page 1 is
                // requested.
                adapter.setLoadingFlag(true);
                loadAddresses(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAddresses(currentPage+1);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                AddressBean address = addresses.get(position);
                // Only entries with isAvailable equal to 1 can be returned; null entries or any
                // other value are ignored.
                if (address==null||address.isAvailable != 1)
                    return;
                Intent data = new Intent();
                data.putExtra("entity", address);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews(){
        setContentView(R.layout.address_activity_manage_layout);
        backButton = findViewById(R.id.iv_back);
        ((TextView)findViewById(R.id.tv_title)).setText("选择收货地址");
        refreshLayout = findViewById(R.id.swipe_layout);
        // The spinner shows from the start and is stopped by loadAddresses on a reply or a network
        // error.
        refreshLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.list_rv);
        adapter = new LoadMoreAdapter<AddressBean>(this, recyclerView, R.layout.address_item_select_layout, addresses) {
            @Override
            protected void convert(ViewHolder holder, AddressBean address, int position) {
                if(null != address){
                    holder.setText(R.id.tv_address,address.receiverDistrict+address.receiverAddress);
                    holder.setVisible(R.id.tv_default_address,address.receiverStatus==1);
                    holder.setText(R.id.tv_receiver,address.receiverName);
                    holder.setText(R.id.tv_phone,address.receiverPhone);
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_alter);
                    // The row position is stored on the view and read back at click time, so the
                    // edit action looks up the entry for the row as it is currently bound.
                    imageView.setTag(position);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            AddressBean address = addresses.get(index);
                            if(null != address){
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("entity",address);
                                navigateForResult(AddressAddActivity.class,bundle,0);
                            }
                        }
                    });
                    // The header marks the first unavailable row that follows an available one, or
                    // row 0 if it is unavailable, and every row after an unavailable row is
                    // disabled; e.g. isAvailable values 1,1,0,0 show the header on row 2 only and
                    // disable rows 2 and 3.
                    View relative = holder.getView(R.id.layout_adress);
                    if (position == 0) {
                        if (address.isAvailable == 0) {
                            relative.setEnabled(false);
                            holder.setVisible(R.id.tv_head, true);
                        } else {
                            holder.setVisible(R.id.tv_head, false);
                            relative.setEnabled(true);
                        }
                    } else {
                        AddressBean preAddress = addresses.get(position - 1);
                        if (preAddress.isAvailable == 0) {
                            relative.setEnabled(false);
                            holder.setVisible(R.id.tv_head, false);
                        } else {
                            if (address.isAvailable == 0) {
                                holder.setVisible(R.id.tv_head, true);
                                relative.setEnabled(false);
                            } else {
                                holder.setVisible(R.id.tv_head, false);
                                relative.setEnabled(true);
                            }
                        }
                    }
                }
            }
        };
        adapter.setEmptyView("暂未添加收货地址",R.drawable.empty_address);
        recyclerView.setAdapter(adapter);
        addButton = findViewById(R.id.btn_add);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if (null!=data){
                // Type 102 returns an edited address that replaces selectedAddress when the ids
                // match; type 103 returns a deleted one that clears it; other types change nothing
                // here.
                int type=data.getIntExtra("type",0);
                switch (type){
                    case 102:
                        AddressBean modifyAddress = data.getParcelableExtra("entity");
                        if(null != modifyAddress && null!=selectedAddress) {
                            //选中的地址被编辑，更新选中的地址
                            if(selectedAddress.receiverAddressId.equals(modifyAddress.receiverAddressId)) {
                               selectedAddress = modifyAddress;
                            }
                        }
                        break;
                    case 103:
                        AddressBean deleteAddress = data.getParcelableExtra("entity");
                        if(null != deleteAddress && null!=selectedAddress) {
                            if(selectedAddress.receiverAddressId.equals(deleteAddress.receiverAddressId))
                               selectedAddress = null;
                        }
                        break;
                     default:
                         break;
                }
            }
            // Any RESULT_OK reloads from scratch: resetting currentPage to 0 makes the load-more
            // listener request page 1, which clears the list and re-enables paging in
            // loadAddresses.
            addresses.clear();
            adapter.notifyDataSetChanged();
            currentPage = 0;
            adapter.loadMore();
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; the "entity" extra is present only while selectedAddress is
        // non-null.
        Intent data = new Intent();
        if(null != selectedAddress)
            data.putExtra("entity",selectedAddress);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The optional incoming address becomes selectedAddress; with no extras it stays null.
        Intent intent = getIntent();
        if (null !=intent){
            Bundle bundle=intent.getExtras();
            if (null !=bundle)
                selectedAddress = bundle.getParcelable("entity");
        }
        initViews();
        bindListeners();
        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needsLoad){
            needsLoad = false;
            loadAddresses(1);
        }
    }
}
