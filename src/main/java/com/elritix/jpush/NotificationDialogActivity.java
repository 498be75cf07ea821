/*
 * Shows pushed MessageEntity items as a full-width list at the top of the screen. onCreate seeds
 * the list from the intent's "entity" extra, and onNewIntent puts newer messages first. Each row's
 * close button removes its row, or closes the activity on the last one. The messages list is
 * shared by the adapter and both entry points, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.elritix.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.jpush.entity.MessageEntity;

import java.util.ArrayList;

public class NotificationDialogActivity extends BaseActivity {
    private ArrayList<MessageEntity> messages = new ArrayList<>();
    private RecyclerView messageList;
    private BaseRecyclerAdapter<MessageEntity> adapter;

    private void setupAdapter() {
        messageList = findViewById(R.id.lv_messages);
        adapter = new BaseRecyclerAdapter<MessageEntity>(this, R.layout.jpush_item_notification, messages) {
            @Override
            protected void convert(ViewHolder holder, MessageEntity item, int position) {
                if (item == null) {
                    return;
                }
                holder.setText(R.id.tv_content, item.messageContent);
                View tvClose = holder.getView(R.id.iv_close);
                // The tag records the row's position for the click listener; notifyDataSetChanged
                // rebinds every row, which refreshes these tags after a removal.
                tvClose.setTag(position);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With one message left, closing finishes the activity instead of emptying
                        // the list; e.g. with three messages, closing index 1 leaves two, rebound
                        // as positions 0 and 1.
                        if (messages.size() <= 1) {
                            finish();
                        } else {
                            int index = (int) v.getTag();
                            if (index < messages.size()) {
                                messages.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        };
        messageList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            MessageEntity msg = intent.getParcelableExtra("entity");
            // Without an "entity" extra the activity finishes before any layout is set.
            if (msg == null) {
                finish();
                return;
            }
            messages.add(msg);
        }
        setContentView(R.layout.jpush_dialog_notification);
        // Set after setContentView so the window spans the screen width and sits at the top;
        // outside touches do not close it.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().gravity = Gravity.TOP;
        setFinishOnTouchOutside(false);

        // Must follow setContentView, since setupAdapter finds the RecyclerView by id.
        setupAdapter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            MessageEntity msg = intent.getParcelableExtra("entity");
            if (msg != null) {
                // 插入到首部
                messages.add(0, msg);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
