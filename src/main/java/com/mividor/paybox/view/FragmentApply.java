/*
 * Home screen showing a grid of guide items built from three parallel string arrays in resources.
 * initView resolves the host stored in onAttach as FragmentHome and binds the bottom status views
 * with today's date. It then fills a GuideGridView through a GuideAdapter and tells the host to
 * show this page. When the grid reports it has finished drawing, a guide overlay is placed over
 * its fifth cell unless the "guide_buy" preference is set. onDestroy finishes the host activity
 * when the data cache holds a non-empty "info" entry.
 */
package com.mividor.paybox.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.helper.DateUtil;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.GuideHelper;
import com.mividor.paybox.view.guide.GuideAdapter;
import com.mividor.paybox.view.guide.GuideItem;
import com.mividor.paybox.widget.GuideGridView;

import java.util.ArrayList;
import java.util.List;

public class FragmentApply extends BaseFragment implements DrawFinishCallback {


    private static final String TAG = "FragmentApply";

    private ImageView flagView;
    private FragmentHome homeActivity;

    private RelativeLayout mainLayout;
    private FrameLayout contentFrame;
    private LinearLayout bottomLayout;
    private LinearLayout pagerFlagLayout;
    private TextView deviceStateText;
    private TextView dateText;
    private ImageView deviceStateIcon;
    private Intent launchIntent;
    private int pageIndex;

    private GuideGridView guideGridView;
    /**
     * initGrid clears and refills this list on every call, so a repeated initView does not
     * duplicate entries.
     */
    private List<GuideItem> items = new ArrayList<GuideItem>();


    private ImageView[] pageFlags;
    private Context hostContext;
    private View rootView;
    private Button actionButton;

    private void initGrid() {
        items.clear();
        Resources res = getResources();
        // The loop runs over imgNames, so the state and color arrays must be at least as long and
        // aligned by index.
        String[] imgNames = res.getStringArray(R.array.customized_inner_content);
        String[] stateNames = res.getStringArray(R.array.customized_inner_content_state);
        String[] colorNames = res.getStringArray(R.array.customized_inner_content_color);

        for (int i = 0; i < imgNames.length; i++) {
            GuideItem item = new GuideItem();

            item.setContent(imgNames[i]);
            item.setState(stateNames[i]);
            item.setColor(colorNames[i]);
            items.add(item);
        }

        guideGridView = (GuideGridView) rootView.findViewById(R.id.main_home_vp);
        // The grid calls onDrawFinish back once it has drawn, which is where the guide overlay is
        // positioned.
        guideGridView.setDrawFinishListener(this);
        guideGridView
                .setAdapter(new GuideAdapter(hostContext, rootView, items));

    }


    private void setupSlides() {
    }

    private void prepareFlags() {
    }


    /**
     * 子定义布局里的控件初始化
     */
    public void bindViews() {
        contentFrame = (FrameLayout) rootView
                .findViewById(R.id.main_home_flayout);
        mainLayout = (RelativeLayout) rootView
                .findViewById(R.id.main_home_llayout);
        pagerFlagLayout = (LinearLayout) rootView
                .findViewById(R.id.main_home_llayout_pagerflag);
        deviceStateText = (TextView) rootView
                .findViewById(R.id.main_home_txtvew_bottom_devicestate);

        dateText = (TextView) rootView
                .findViewById(R.id.main_home_txtvew_bottom_date);
        deviceStateIcon = (ImageView) rootView
                .findViewById(R.id.main_home_ivew_bottom_devicestate);

        // The date is written once, when the views are bound, not refreshed later.
        dateText.setText(DateUtil.getDateWithWeekday());
    }

    @Override
    public void initView() {
        super.initView();
        // hostContext is set in onAttach, so this cast depends on the fragment already being
        // attached to a FragmentHome.
        homeActivity = (FragmentHome) hostContext;
        bindViews();
        initGrid();
        setupSlides();
        ((FragmentHome) hostContext).showPage(FragmentHome.TabPage.FRAGMENTAPPLY);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the casts in initView and onDestroy.
        this.hostContext = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = inflater.inflate(R.layout.fragment_apply, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //缓存中存在 info 时，同时结束宿主 Activity
        if (CacheHolder.getInstance().getDataCache().get("info") != null && !"".equals(CacheHolder.getInstance().getDataCache().get("info"))) {
            ((Activity) hostContext).finish();
        }
    }

    @Override
    public void onDrawFinish(View v) {
        // The guide appears while the "guide_buy" flag in the "paybox_file_name" preferences is
        // false; the check repeats on every draw-finish callback.
        if (!PrefsStore.getInstance().getBoolean("paybox_file_name",
                homeActivity, "guide_buy")) {
            Rect rectf = new Rect();
            // getChildAt(4) is the fifth visible cell; the grid must have at least five children
            // at this point, or it returns null. Its on-screen rectangle positions the guide.
            guideGridView.getChildAt(4)
                    .getGlobalVisibleRect(rectf);
            GuideHelper.showGuide(homeActivity, rectf, "guide_buy");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        prepareFlags();
    }
}
