package com.elritix.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.dbysmg.base.view.ActivityStack;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.business.BusinessFragment;
import com.elritix.business.BusinessNewsFragment;
import com.elritix.business.BusinessShareFragment;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.login.LoginActivity;
import com.elritix.main.UserMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The platform hub: the home, my-stores, community (video, news, material) and mine tabs, shown
 * and hidden in one container. Extra "type" 2 (the session was dropped) leads to login; 6
 * (AppHelper.openHomeWith*) goes on to the store hub, which reads the pending store ids from
 * preferences.
 */
public class HomeActivity extends BaseActivity {
    private HomeFirstFragment firstFragment = new HomeFirstFragment();
    private HomeStoreFragment storeFragment = new HomeStoreFragment();
    private Fragment[] tabs = {firstFragment, storeFragment, new BusinessFragment(), new BusinessNewsFragment(), new BusinessShareFragment(), new HomeMineFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew each time, so saved fragments are not restored over them.
        super.onCreate(null);
        if (handleType(getIntent())) {
            return;
        }
        setContentView(R.layout.home_activity_main);
        RadioGroup tabGroup = findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> showOnly(R.id.layout_content, tabs, group.indexOfChild(group.findViewById(checkedId))));
        showOnly(R.id.layout_content, tabs, 0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleType(intent);
    }

    private boolean handleType(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        if (type == 2) {
            ActivityStack.getInstance().finishAll();
            navigateTo(LoginActivity.class);
        } else if (type == 6) {
            navigateWithBundle(UserMainActivity.class, intent.getExtras());
            finish();
        }
        return type == 2 || type == 6;
    }

    /**
     * Platform messages (content type "2") from push or the message screens set the home tab's
     * unread dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEntity entity) {
        if ("2".equals(entity.contentType) && firstFragment.getView() != null) {
            firstFragment.showUnreadMsg(entity.allMsgCount);
        }
    }

    /**
     * Any Integer posted after a store was added or removed makes the stores tab reload on resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(Integer refresh) {
        storeFragment.setNeedRefresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
