/*
 * Builds a two-tab screen inside the home activity. initView casts the host context to
 * FragmentHome and tells it to show the account page. It then sets up the TabHost found in
 * rootView and passes it to a FragmentTabHelper, which places each tab's fragment in
 * realtabcontent. Each tab's title, icon and fragment class come from three parallel arrays read
 * at the same index. onCreateView inflates the layout before calling super and registers the host
 * activity in the application's activity stack.
 */
package com.mividor.paybox.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.model.FragmentTabHelper;
import com.mividor.paybox.view.accountbook.TradeAlreadyPayFragment;
import com.mividor.paybox.view.accountbook.TradeNotPayFragment;

public class FragmentAccount extends BaseFragment {
    private static final String TAG = "FragmentAccount";

    private static Button rightButton;
    private static Button payButton;
    private static TextView titleView;
    FragmentTabHelper tabManager;
    private TabHost tabHost;

    /**
     * 选项卡类型
     */
    private int[] tabTitleIds = {R.string.income, R.string.expend};


    /**
     * The loop count in initView comes from this array's length, and tabTitleIds and
     * tabFragmentClasses are read at the same index. All three arrays must keep the same length
     * and order, or tabs get mismatched or an index goes out of bounds.
     */
    private int[] tabIconIds = {R.drawable.trade_already_order_tab, R.drawable.trade_not_order_tab};
    private Class[] tabFragmentClasses = {TradeAlreadyPayFragment.class, TradeNotPayFragment.class};
    private FragmentHome homeActivity;

    /**
     * Inflates one tab indicator; the single tab_image TextView carries both the icon (as its
     * background) and the localized title (as its text).
     */
    private View createTabView(final int index) {
        View view = layoutInflater.inflate(R.layout.trade_record_home_tab, null);
        TextView imageView = (TextView) view.findViewById(R.id.tab_image);
        imageView.setBackgroundResource(tabIconIds[index]);
        ((TextView) view.findViewById(R.id.tab_image)).setText(getString(tabTitleIds[index]));
        return view;
    }

    @Override
    public void initView() {
        homeActivity = (FragmentHome) context;
        int count = tabIconIds.length;
        FileLogger.logWithTag(TAG, "initView");
        ((FragmentHome) context).showPage(FragmentHome.TabPage.FRAGMENTACCOUNT);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost is looked up by id rather
        // than created by a TabActivity.
        tabHost.setup();
        // Tab fragments are placed into the realtabcontent container, and the home activity is
        // registered as the helper's listener.
        tabManager = new FragmentTabHelper((FragmentActivity) context, this, tabHost, R.id.realtabcontent);
        tabManager.setListener(homeActivity);
        for (int i = 0; i < count; i++) {
            // The tab tag is the localized title text, and the indicator is the custom view built
            // for the same index.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitleIds[i])).setIndicator(createTabView(i));
            tabManager.addTab(tabSpec, tabFragmentClasses[i], null);
        }
    }

    @Override
    public void setHeadView() {
        super.setHeadView();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, null);
        super.onCreateView(inflater, container, savedInstanceState);
        ((ZFTApp) (((Activity) context).getApplication())).getActivityStack().put("TradeRecordHomeAct", ((Activity) context));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
