/*
 * Builds the store's member page. It inflates a fixed grid of entries, each bound to one target
 * screen through its view tag, and on resume fills the level image, level name and order counts
 * from MineApi.getMyCenterForApp. The network answer is applied only while the host activity is
 * still alive.
 */
package com.elritix.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jicun.JicunHomeActivity;
import com.elritix.mine.MemberLevelActivity;
import com.elritix.mine.MyCollectActivity;
import com.elritix.mine.MyDiancanActivity;
import com.elritix.mine.MyPointActivity;
import com.elritix.mine.MyYuyueActivity;
import com.elritix.mine.WalletHomeActivity;
import com.elritix.mine.entity.MineData;
import com.elritix.order.OrderListActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;

/**
 * The store's "mine" tab: the member level and order counts from getMyCenterForApp, and one entry
 * to each of the member's store screens. It reloads on every resume.
 */
public class UserMineFragment extends BaseFragment {
    /**
     * The order is the child order of layout_entries: child i opens TARGETS[i], so the layout
     * needs at least eight children, and reordering either one changes where the entries lead.
     */
    private static final Class<?>[] TARGETS = {OrderListActivity.class, MyCollectActivity.class,
            MyDiancanActivity.class, MyPointActivity.class, MyYuyueActivity.class,
            WalletHomeActivity.class, JicunHomeActivity.class, MemberLevelActivity.class};
    private ImageView levelImage;
    private TextView levelText;
    private TextView orderNumText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_user_mine, container, false);
        levelImage = view.findViewById(R.id.iv_level);
        levelText = view.findViewById(R.id.tv_level);
        orderNumText = view.findViewById(R.id.tv_order_num);
        ViewGroup entries = view.findViewById(R.id.layout_entries);
        for (int i = 0; i < TARGETS.length; i++) {
            // Storing the class in the tag lets one shared listener serve every entry.
            entries.getChildAt(i).setTag(TARGETS[i]);
            entries.getChildAt(i).setOnClickListener(entryClickListener);
        }
        return view;
    }

    /**
     * A field initialiser runs when the fragment is constructed, so this listener already exists
     * when onCreateView attaches it.
     */
    private ViewClickListener entryClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            navigateTo((Class<?>) v.getTag());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The hub adds every tab at start and only hides the inactive ones, so this request also
        // runs while the tab is hidden.
        MineApi.getMyCenterForApp(new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object result) {
                // The answer arrives later; if the activity is gone or finishing, the views are
                // left untouched.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (success) {
                    JsonInfo info = (JsonInfo) result;
                    MineData data = (MineData) info.getData();
                    // A success with a nonzero status carries the server's message; with status 0
                    // but no data, nothing changes.
                    if (status != 0) {
                        ToastUtil.showToast(info.getMsg());
                    } else if (data != null) {
                        if (data.gradeInfo != null) {
                            ImageLoader.loadImage(data.gradeInfo.leaguerImg, levelImage);
                            levelText.setText(data.gradeInfo.leaguerName);
                        }
                        // With pendPaymentOrderNum 2 and processOrderNum 1 the text reads 待付款 2
                        // 进行中 1.
                        orderNumText.setText("待付款 " + data.pendPaymentOrderNum + "  进行中 " + data.processOrderNum);
                    }
                } else {
                    // On failure, result holds the error text itself rather than a JsonInfo.
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }
}
