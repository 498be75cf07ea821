/*
 * Shows the device's phone contacts in a searchable list and lets the user send an invitation text
 * to any of them. onCreate reads the invitation text from the launching intent, builds the views,
 * wires the search box, then starts a background query of the contacts provider. The query fills
 * allContacts, and the UI thread then copies it into shownContacts, the list the adapter draws. A
 * search replaces shownContacts with a filtered copy of allContacts. Invite taps find their
 * contact by the row position stored as the button's tag, so that position indexes shownContacts
 * as currently displayed.
 */
package com.elritix.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.mine.entity.HomeContact;
import com.elritix.util.CommonUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeInviteContactsActivity extends BaseActivity {
    private View backView;
    EditText searchInput;
    RecyclerView contactList;
    private BaseRecyclerAdapter<HomeContact> contactAdapter;
    /**
     * Every contact row read from the provider, in provider sort order; searches filter this list
     * and an empty search restores it.
     */
    private List<HomeContact> allContacts;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, because the adapter keeps this same list instance.
     */
    private ArrayList<HomeContact> shownContacts = new ArrayList<>();

    /**
     * Invitation text from the launching intent's "entity" extra; it stays null when the intent
     * carries no extras, and is passed unchanged to every SMS.
     */
    private String inviteEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                inviteEntity = bundle.getString("entity");
            }
        }
        // Order matters: the listeners and the loader use the views and adapter that initViews
        // creates.
        initViews();
        bindListeners();
        loadContacts();
    }

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_invite:
                    // The tag is the adapter position set in convert, so it indexes shownContacts
                    // after any filtering, not allContacts.
                    int position = (int) view.getTag();
                    HomeContact contactItem = shownContacts.get(position);
                    if (contactItem != null) {
                        CommonUtils.sendSms(HomeInviteContactsActivity.this, contactItem.simpleNumber, inviteEntity);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchKey = searchInput.getText().toString();
                // Any non-empty text filters; clearing the box shows the full list again.
                if (searchKey.length() > 0) {
                    ArrayList<HomeContact> filteredContacts = filterContacts(searchKey);
                    shownContacts.clear();
                    if (filteredContacts != null) {
                        shownContacts.addAll(filteredContacts);
                    }
                } else {
                    shownContacts.clear();
                    shownContacts.addAll(allContacts);
                }
                contactAdapter.notifyDataSetChanged();
                // Jumping to the top keeps the first match in view after the list shrinks or
                // grows.
                contactList.scrollToPosition(0);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_home_invite_contacts);
        backView = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("通讯录");
        searchInput = (EditText) findViewById(R.id.et_search);
        contactList = (RecyclerView) findViewById(R.id.rv_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        allContacts = new ArrayList<>();
        // The adapter is given shownContacts, so it is the later clear and addAll calls on that
        // list, followed by notifyDataSetChanged, that refresh the rows.
        contactAdapter = new BaseRecyclerAdapter<HomeContact>(this, R.layout.home_invite_item_contact, shownContacts) {
            @Override
            protected void convert(ViewHolder holder, HomeContact contactItem, int position) {
                if (contactItem != null) {
                    holder.setText(R.id.title, contactItem.name);
                    holder.setText(R.id.number, contactItem.number);
                    TextView catalogText = (TextView) holder.getView(R.id.catalog);
                    // A section header is drawn only on the first row of each run of equal
                    // sortLetters; for rows labelled A, A, B the header shows at positions 0 and 2
                    // and is hidden at 1. It is set GONE explicitly because recycled holders keep
                    // the previous row's visibility.
                    if (position == 0 ||
                            !shownContacts.get(position - 1).sortLetters.equals(contactItem.sortLetters)) {
                        catalogText.setVisibility(View.VISIBLE);
                        catalogText.setText(contactItem.sortLetters);
                    } else {
                        catalogText.setVisibility(View.GONE);
                    }
                    View mTvSign = holder.getView(R.id.tv_invite);
                    // Storing the position lets the shared clickListener find which contact's
                    // button was pressed.
                    mTvSign.setTag(position);
                    mTvSign.setOnClickListener(clickListener);
                }
            }
        };
        contactList.setAdapter(contactAdapter);
    }

    private void loadContacts() {
        AppHelper.showDialog(HomeInviteContactsActivity.this, R.string.dialog_loading, false);
        // The provider query runs off the main thread; every view change from it is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    // Rows come from the phone data table, so a contact with two numbers yields
                    // two rows. Sorting on the primary sort key with localized collation keeps
                    // rows grouped by their phonebook_label letters.
                    Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 联系人姓名
                                    ContactsContract.CommonDataKinds.Phone.NUMBER, // 联系电话
                                    "phonebook_label", // 联系人姓名第一个字母
                            },
                            null, // WHERE clause.
                            null, // WHERE clause value substitution.
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC"
                    ); // 排序

                    // With no rows, the cursor is closed, the search box is hidden and the loader
                    // ends early.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.dismissDialog();
                                searchInput.setVisibility(View.GONE);
                                ToastUtil.showToast("未获得通讯录联系人");
                            }
                        });
                        return;
                    }
                    // 获取字段索引
                    int PHONES_NUMBER_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int PHONES_DISPLAY_NAME_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int PHONES_LABEL_INDEX = cursor.getColumnIndex("phonebook_label");

                    if (cursor.getCount() > 0) {
                        allContacts.clear();
                        while (cursor.moveToNext()) {
                            //获取联系人电话
                            String number = cursor.getString(PHONES_NUMBER_INDEX);
                            // Rows without a number are skipped since there is nothing to send an
                            // SMS to.
                            if (TextUtils.isEmpty(number)) {
                                continue;
                            }
                            //获取联系人名称
                            String name = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            //获取索引字母
                            String catalog = cursor.getString(PHONES_LABEL_INDEX);
                            HomeContact contactItem = new HomeContact(name, number, catalog);
                            // sortLetters drives the section headers and is set to the provider's
                            // label for this row.
                            contactItem.sortLetters = catalog;
                            allContacts.add(contactItem);
                        }
                    }
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.setVisibility(View.VISIBLE);
                            // allContacts is copied into shownContacts only here, on the UI
                            // thread, after the whole cursor has been read.
                            shownContacts.clear();
                            shownContacts.addAll(allContacts);
                            contactAdapter.notifyDataSetChanged();
                            AppHelper.dismissDialog();
                        }
                    });
                } catch (Exception ex) {
                    // Any failure while querying or reading closes the loading dialog and shows
                    // the same message as an empty address book.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.dismissDialog();
                            ToastUtil.showToast("未获得通讯录联系人");
                        }
                    });
                }
            }
        }).start();
    }

    private ArrayList<HomeContact> filterContacts(String searchKey) {
        ArrayList<HomeContact> filteredList = new ArrayList<>();
        // A key starting with a digit, a slash or a plus is taken as a phone number search;
        // anything else searches names only.
        if (searchKey.matches("^([0-9]|[/+]).*")) { // 以数字、斜杠或加号开头
            // Hyphens and whitespace are stripped for the number match, so "138-00 1" searches for
            // "138001"; the name match still uses the raw key.
            String filterkey = searchKey.replaceAll("\\-|\\s", "");
            for (HomeContact contactItem : allContacts) {
                if (contactItem.number == null || contactItem.name == null) {
                    continue;
                }
                // Rows with a null number or name were skipped just above.
                if (contactItem.simpleNumber.contains(filterkey) || contactItem.name.contains(searchKey)) {
                    filteredList.add(contactItem);
                }
            }
        } else {
            // Name search trims the key, so " abc " matches names containing "abc".
            String filterkey = searchKey.trim();
            for (HomeContact contactItem : allContacts) {
                if (contactItem.name != null && contactItem.name.contains(filterkey)) {
                    filteredList.add(contactItem);
                }
            }
        }
        return filteredList;
    }
}
