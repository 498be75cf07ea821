/*
 * Shows an ad image together with a word puzzle. The server sends a target word (signName), a pool
 * of characters (word) and the reward amount. The user taps pool characters in the target's order;
 * each correct tap turns the next slot red, and matching the last character submits the word.
 * onCreate only shows a LoadingView and sets pendingLoad; the first onResume starts loadSignAd,
 * and the loader's retry button calls it again. A failed submit rebuilds the slots and clears the
 * selection so the user can start over.
 */
package com.elritix.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.SignApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.SignAd;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

public class AdWordActivity extends BaseActivity {
    private View backButton;
    private ImageView adImage;
    private TextView pointNumber;
    private LinearLayout codeLayout1, codeLayout2;
    private RecyclerView codeSelectList;

    private String adId;
    private String signName;
    /**
     * The adapter's data list: it is cleared and refilled in place and then followed by
     * notifyDataSetChanged, so the adapter always sees the same list object.
     */
    private ArrayList<String> wordChars = new ArrayList<>();
    /**
     * Grid positions already matched, in tap order; its size is the index of the next signName
     * character to match.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();

    private BaseRecyclerAdapter<String> codeAdapter;

    private LoadingView loader;
    /**
     * Set in onCreate and cleared on the first onResume, so the ad is fetched once, after the
     * activity is visible, and later resumes do not reload it.
     */
    private boolean pendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                adId = extra.getString("id");
            }
        }
        initViews();
        bindListeners();

        // A retry from the error state fetches the ad again with the same adId.
        loader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadSignAd();
            }
        });
        loader.show();
        pendingLoad = true;
    }

    private void initViews() {
        setContentView(R.layout.point_activity_ad_word);
        backButton = findViewById(R.id.iv_back);
        TextView title = findViewById(R.id.tv_title);
        title.setText("看广告赢乐享值");
        adImage = findViewById(R.id.iv_ad_img);
        pointNumber = findViewById(R.id.tv_point_number);
        codeLayout1 = findViewById(R.id.layout_code_get1);
        codeLayout2 = findViewById(R.id.layout_code_get2);
        codeSelectList = findViewById(R.id.rv_code_select);
        // The character pool is laid out five per row.
        codeSelectList.setLayoutManager(new GridLayoutManager(this, 5));
        codeAdapter = new BaseRecyclerAdapter<String>(this, R.layout.point_item_ad_word_select, wordChars) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                if (s != null) {
                    TextView txt = (TextView)holder.getView(R.id.txt);
                    txt.setText(s);
                    // A pool character looks selected once its position has been matched.
                    txt.setSelected(selectedIndexes.contains(position));
                }
            }
        };
        codeSelectList.setAdapter(codeAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(backListener);
        codeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // Taps are ignored until a target word is loaded, once every character is matched
                // (which also keeps the substring below in range), and on positions already used.
                if (TextUtils.isEmpty(signName)) {
                    return;
                }
                if (selectedIndexes.size() >= signName.length()) {
                    return;
                }
                if (selectedIndexes.contains(position)) {
                    return;
                }

                // characters must be picked in the order they appear in signName
                String selectedWord = signName.substring(selectedIndexes.size(), selectedIndexes.size() + 1);
                // Example: with signName "ABC" and one match so far, only a tap on a pool cell
                // holding "B" counts; a wrong tap is ignored silently, and if "B" appears twice
                // either cell is accepted.
                if (selectedWord.equals(wordChars.get(position))) {
                    selectedIndexes.add(position);
                    // A one-based count of matched characters, used both to find the slot to color
                    // and to detect completion.
                    int fillIndex = selectedIndexes.size();
                    View fillLayout;
                    // Example: signName of length 9 puts 5 slots in the first row; the 7th match
                    // gives 7 > 5, so rowIndex is 2 and child 1 of the second row is colored.
                    // Words of 6 or fewer characters only use the first row.
                    if (signName.length() > 6 && fillIndex > codeLayout1.getChildCount()) {
                        int rowIndex = fillIndex - codeLayout1.getChildCount();
                        fillLayout = codeLayout2.getChildAt(rowIndex - 1);
                    } else {
                        fillLayout = codeLayout1.getChildAt(fillIndex - 1);
                    }
                    // Slots are TextViews inflated in fillCodeViews; turning one red marks it as
                    // matched, and the grid refresh below shows the tapped cell as selected.
                    TextView txt = (TextView)fillLayout;
                    txt.setTextColor(ContextCompat.getColor(AdWordActivity.this, R.color.red_ff4c4c));
                    codeAdapter.notifyDataSetChanged();

                    // Submitting only once the count reaches the word length means a partial
                    // sequence is never sent.
                    if (fillIndex == signName.length()) {
                        submitCode();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    ViewClickListener backListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is dismissed on destroy so its view does not outlive the activity.
        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadSignAd();
        }
    }

    private void loadSignAd() {
        SignApi.getSignAdInfo(adId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                loader.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object result) {
                // A response arriving after the activity started finishing is dropped, so no views
                // are touched.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (code == 0) {
                        SignAd signAd = (SignAd)jsonInfo.getData();
                        if (signAd != null) {
                            // The loader is hidden only when the response carries ad data; a null
                            // payload or a nonzero code keeps the error state up with retry.
                            loader.dismiss();
                            ImageLoader.loadImage(signAd.signImg, adImage);
                            pointNumber.setText("乐享值+" + signAd.signIntegralNum);
                            signName = signAd.signName;
                            // The slots are rebuilt from the new signName before the pool is
                            // filled.
                            fillCodeViews();
                            wordChars.clear();
                            if (!TextUtils.isEmpty(signAd.word)) {
                                String word = signAd.word;
                                // Example: word "ABC" becomes the entries "A", "B" and "C", one
                                // grid cell each.
                                for (int i = 0; i < word.length(); i++) {
                                    wordChars.add(word.substring(i, i+1));
                                }
                            }
                            codeAdapter.notifyDataSetChanged();
                        } else {
                            loader.showError();
                        }
                    } else {
                        loader.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    loader.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    // up to 6 characters fit in one row, 7 to 10 are split over two rows
    private void fillCodeViews() {
        // Both rows are cleared and the second is hidden first, so calling this again also resets
        // any red slots.
        codeLayout1.removeAllViews();
        codeLayout2.removeAllViews();
        codeLayout2.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(signName)) {
            int length = signName.length();
            if (length <= 6) {
                for (int i = 0; i < signName.length(); i++) {
                    TextView txt = (TextView)getLayoutInflater().inflate(R.layout.point_item_ad_word_nor, codeLayout1, false);
                    txt.setText(signName.substring(i, i+1));
                    codeLayout1.addView(txt);
                }
            } else if (length <= 10) {
                // Example splits: length 7 gives 4 and 3, length 8 gives 4 and 4, length 9 gives 5
                // and 4, length 10 gives 5 and 5.
                int maxCountPerRow = length <= 8 ? 4 : 5;
                for (int i = 0; i < maxCountPerRow; i++) {
                    TextView txt = (TextView)getLayoutInflater().inflate(R.layout.point_item_ad_word_nor, codeLayout1, false);
                    txt.setText(signName.substring(i, i+1));
                    codeLayout1.addView(txt);
                }
                codeLayout2.setVisibility(View.VISIBLE);
                for (int i = 0; i < length - maxCountPerRow; i++) {
                    TextView txt = (TextView)getLayoutInflater().inflate(R.layout.point_item_ad_word_nor, codeLayout2, false);
                    txt.setText(signName.substring(i+maxCountPerRow, i+maxCountPerRow+1));
                    codeLayout2.addView(txt);
                }
            }
        }
    }

    private void submitCode() {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        // The full signName is sent; the tap checks above make sure it is only reached after every
        // character was matched in order.
        SignApi.submitSignAd(adId, signName, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                // Success returns RESULT_OK and closes the activity.
                if (success && code == 0) {
                    ToastUtil.showToast("领取成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On any failure the slots are rebuilt uncolored, the matches are cleared and
                    // the grid is refreshed, so the same word has to be tapped again from its
                    // first character.
                    fillCodeViews();
                    selectedIndexes.clear();
                    codeAdapter.notifyDataSetChanged();
                    ToastUtil.showToast("领取失败，请重新操作！");
                }
            }
        });
    }
}
