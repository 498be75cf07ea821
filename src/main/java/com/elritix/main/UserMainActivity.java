package com.elritix.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dbysmg.base.view.ActivityStack;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.diancan.DiancanOrderActivity;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.login.LoginActivity;
import com.elritix.util.PrefsHelper;
import com.elritix.widget.BadgeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The store hub: the store home, cart, messages and mine tabs, all added at start (so the
 * messages tab can set its badge) and shown one at a time. Extra "type": 2 (the session was
 * dropped) leads to login; 3 (a push was tapped) shows the messages; 4 with "id" opens that
 * dine-in order; 5 with "id" handles that dine-in code; 6 reloads the store from preferences;
 * 1 and 7 show the store home.
 */
public class UserMainActivity extends BaseActivity {
    private UserHomeFragment homeFragment = new UserHomeFragment();
    private UserMsgFragment msgFragment = new UserMsgFragment();
    private Fragment[] tabs = {homeFragment, new UserCartFragment(), msgFragment, new UserMineFragment()};
    private ViewGroup tabBar;
    private BadgeView msgBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_user);
        msgBadge = findViewById(R.id.tv_msg_badge);
        tabBar = findViewById(R.id.layout_tab);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabBar.getChildAt(i).setOnClickListener(v -> showTab(index));
        }
        EventBus.getDefault().register(this);
        handleType(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleType(intent);
    }

    private void handleType(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        String id = intent.getStringExtra("id");
        if (type == 2) {
            ActivityStack.getInstance().finishAll();
            navigateTo(LoginActivity.class);
            return;
        }
        showTab(type == 3 ? 2 : 0);
        if (type == 4 && id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            navigateWithBundle(DiancanOrderActivity.class, bundle);
        } else if (type == 5) {
            homeFragment.handleScanResult(id);
        } else if (type == 6 && homeFragment.getView() != null) {
            homeFragment.loadHome(PrefsHelper.getInstance().getString("shop_id"));
        }
    }

    private void showTab(int index) {
        showOnly(R.id.layout_content, tabs, index);
        for (int i = 0; i < tabs.length; i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    public void updateUnreadBadge(int count) {
        msgBadge.setBadgeCount(count);
    }

    /**
     * Store messages (content type "1") from push or the message list update their category row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEntity entity) {
        if ("1".equals(entity.contentType)) {
            msgFragment.updateMessageType(entity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
