/*
 * Shows the cached account of the logged-in user and routes taps to the related settings screens.
 * On every resume, refreshUserInfo reads the UserInfo stored under "login" in CacheHolder's data
 * cache and fills in texts, the real-name status, the bound phone and the pay-password label. The
 * accountInfo it stores also gates the phone-binding click. onCreateView keeps one rootView across
 * view re-creation by detaching it from its old parent. Logout posts c_logout and calls exitLogin
 * on success, and as a DrawFinishCallback the fragment may show a guide over the quick-pay row
 * once that row is drawn.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.activity.more.MoreInfoAct;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.ModifyLoginPwdAct;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.activity.personal.PayManageAct;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.activity.personal.RealNameAuthAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.GuideHelper;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.widget.GuideRelativeLayout;

import java.util.HashMap;

public class PersonalFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, DrawFinishCallback {

    private PersonalAct personalAct;

    private Button exitButton;
    private Button headOperateButton;
    private Button bankModifyButton;
    private Button phoneModifyButton;
    private Button nameAuthButton;
    private RelativeLayout payManageLayout;
    private RelativeLayout modifyLoginPwdLayout;
    private RelativeLayout modifyPayLayout;
    private RelativeLayout receiptBankNameLayout;
    private RelativeLayout receiptCardNumLayout;
    private RelativeLayout applyBrushLayout;
    private RelativeLayout phoneModifyLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout deviceManageLayout;
    private GuideRelativeLayout quickPayGuide;
    private LinearLayout bankPayLayout;
    private LinearLayout personalInfoLayout;

    private TextView bindPhoneContentText;
    private TextView bindPhonePrefixText;
    private TextView userNameText;
    private TextView availMoneyText;
    private TextView limitText;
    private TextView rateText;
    private TextView cardNoText;
    private TextView bankNameText;
    private TextView settleCycleText;
    private TextView merchantNoText;
    private TextView payPwdPrefixText;

    /**
     * Null until refreshUserInfo runs and whenever the cache has no "login" entry. onPreClick
     * checks it before opening phone binding.
     */
    private UserInfo accountInfo;
    private DeviceController deviceInfo;

    private String TAG = "PersonalFragment";

    @Override
    public void initView() {
        // The host must be PersonalAct, or this cast throws ClassCastException.
        personalAct = (PersonalAct) context;
        // 获取设备信息单例
        deviceInfo = DeviceController.getInstance();

        bankModifyButton = (Button) rootView.findViewById(R.id.bank_modify);
        bankModifyButton.setVisibility(View.GONE);
        phoneModifyButton = (Button) rootView.findViewById(R.id.phone_modify);

        // 设置headBar右侧操作按钮
        headOperateButton = (Button) rootView.findViewById(R.id.head_operate);
        // The head bar's right button gets the more_h_bg background; onPostClick routes its click
        // to MoreInfoAct.
        headOperateButton.setBackgroundResource(R.drawable.more_h_bg);
        exitButton = (Button) rootView.findViewById(R.id.exit);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        modifyLoginPwdLayout = (RelativeLayout) rootView
                .findViewById(R.id.modify_login_pwd);
        modifyPayLayout = (RelativeLayout) rootView
                .findViewById(R.id.modify_pay_layout);
        receiptBankNameLayout = (RelativeLayout) rootView
                .findViewById(R.id.receipt_bank_name);
        deviceManageLayout = (RelativeLayout)rootView.findViewById(R.id.device_manage_layout);
        receiptCardNumLayout = (RelativeLayout) rootView
                .findViewById(R.id.receipt_card_num);
        payManageLayout = (RelativeLayout) rootView.findViewById(R.id.pay_manage);
        quickPayGuide = (GuideRelativeLayout)rootView.findViewById(R.id.quick_pay);
        // Registers this fragment so onDrawFinish runs once the quick-pay row has been drawn.
        quickPayGuide.setDrawFinishListener(this);
        applyBrushLayout = (RelativeLayout)rootView.findViewById(R.id.apply_brush);
        bankPayLayout = (LinearLayout) rootView.findViewById(R.id.bank_pay_layout);
        personalInfoLayout = (LinearLayout) rootView.findViewById(R.id.personal_info);

        bindPhonePrefixText = (TextView)rootView.findViewById(R.id.per_bind_phone_prefix);
        bindPhoneContentText = (TextView) rootView
                .findViewById(R.id.per_bind_phone_content);
        phoneModifyLayout = (RelativeLayout)rootView.findViewById(R.id.phone_modify_layout);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        limitText = (TextView) rootView.findViewById(R.id.limit);
        rateText = (TextView) rootView.findViewById(R.id.rate);
        cardNoText = (TextView) rootView.findViewById(R.id.card_no);
        bankNameText = (TextView) rootView.findViewById(R.id.bank_name);
        settleCycleText = (TextView) rootView.findViewById(R.id.settle_cycle);
        merchantNoText = (TextView) rootView.findViewById(R.id.merchant_no);
        availMoneyText = (TextView)rootView.findViewById(R.id.user_avail_money);
        nameAuthButton = (Button)rootView.findViewById(R.id.name_auth_img);
        payPwdPrefixText = (TextView)rootView.findViewById(R.id.per_pay_pwd_prefix);

        setTitle(R.string.personal);

        addOnclickListener(bankModifyButton);
        addOnclickListener(phoneModifyButton);
        addOnclickListener(modifyLoginPwdLayout);
        addOnclickListener(modifyPayLayout);
        addOnclickListener(payManageLayout);
        addOnclickListener(quickPayGuide);
        addOnclickListener(exitButton);
        addOnclickListener(headOperateButton);
        addOnclickListener(applyBrushLayout);
        addOnclickListener(phoneModifyLayout);
        addOnclickListener(deviceManageLayout);
        // The name-auth row is registered straight from its id without a field. It and
        // nameAuthButton share one case in onPreClick.
        addOnclickListener(rootView.findViewById(R.id.name_auth_layout));
        addOnclickListener(nameAuthButton);

        setClickActionListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse it, but first remove it from its
        // previous parent, because a view can have only one parent. That parent is assumed to be a
        // FrameLayout; any other type throws ClassCastException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_info, null);
        } else {
            FrameLayout parent = (FrameLayout) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * 刷新登录用户信息
     */
    public void refreshUserInfo() {
        // Read again on every resume. If no login is cached, nothing below runs and the views keep
        // their earlier contents.
        accountInfo = (UserInfo) CacheHolder.getInstance().getDataCache()
                .get("login");
        if (accountInfo != null) {
            if("1".equals(accountInfo.getAccountType())){
                bankPayLayout.setVisibility(View.GONE);
                quickPayGuide.setVisibility(View.GONE);
            }else {
                bankPayLayout.setVisibility(View.GONE);
                quickPayGuide.setVisibility(View.GONE);
            }
            personalInfoLayout.setVisibility(View.VISIBLE);

            userNameText.setText(accountInfo.getUserName());
            // A suffix is appended only when a value is present. availMoney needs only to be
            // non-null, while limit must also be non-empty. For example, a limit of "5000" shows
            // "5000元"; an empty limit leaves the old text in place.
            if (accountInfo.getAvailMoney() != null) {
                availMoneyText.setText(accountInfo.getAvailMoney() + "元");
            }
            if (!InputValidator.isEmpty(accountInfo.getLimit())) {
                limitText.setText(accountInfo.getLimit() + "元");
            }
            rateText.setText(accountInfo.getRate());
            // The card number is shown through maskCardNumber rather than as stored.
            cardNoText.setText(InputValidator.maskCardNumber(accountInfo.getCardNo()));
            bankNameText.setText(accountInfo.getBankName());
            settleCycleText.setText(accountInfo.getSettleCycle());
            merchantNoText.setText(accountInfo.getMerchantNo());
            applyBrushLayout.setVisibility(View.VISIBLE);

            // 设置认证状态 0:拒绝；1:已提交；2:通过
            if ("0".equals(accountInfo.getNameAuthStatus())) {
                // Statuses 0 and 1 remove the button background and show a text label instead.
                // Status 2 only sets the row selector background, and any other value leaves the
                // button as it was.
                nameAuthButton.setBackgroundDrawable(null);
                nameAuthButton.setText(getString(R.string.auth_fail));
            } else if ("2".equals(accountInfo.getNameAuthStatus())) {
                nameAuthButton.setBackgroundResource(R.drawable.btn_row_selector);
            } else if ("1".equals(accountInfo.getNameAuthStatus())) {
                nameAuthButton.setBackgroundDrawable(null);
                nameAuthButton.setText(getString(R.string.already_submit));
            }

            // 设置绑定手机
            if(!InputValidator.isEmpty(accountInfo.getBoundPhone())){
                // 已经绑定
                bindPhonePrefixText.setText(R.string.bound_phone);
                // With a phone bound, the modify button is hidden so the row offers no binding.
                phoneModifyButton.setVisibility(View.GONE);
                // The phone is masked through maskString with 4 and 4, the same call
                // showBoundPhone uses.
                bindPhoneContentText.setText(InputValidator.maskString(accountInfo.getBoundPhone(), 4, 4));
            }else{
                // 未绑定
                bindPhonePrefixText.setText(R.string.unbind_phone_num);
                bindPhoneContentText.setText("");
                phoneModifyButton.setText(R.string.manager_binding);
            }

            // Only the exact value "0" gives the set-pay-password label; any other value,
            // including null, gives the modify label.
            if("0".equals(accountInfo.getPayPwdStatus())){
                payPwdPrefixText.setText(getString(R.string.set_pay_pwd));
            }else {
                payPwdPrefixText.setText(getString(R.string.motify_pay_pass));
            }
        }
    }

    /**
     * Masks event.token the same way as the bound phone in refreshUserInfo. Only the phone text is
     * updated, not the prefix label or the modify button.
     */
    public void showBoundPhone(Events.TokenEvent event){
        bindPhoneContentText.setText(InputValidator.maskString(event.token, 4, 4));
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
            // The row and its button open binding only while the cached login shows no phone bound.
            // Otherwise, or with no cached login, the click does nothing.
            case R.id.phone_modify_layout:
            case R.id.phone_modify:
                if(accountInfo != null && InputValidator.isEmpty(accountInfo.getBoundPhone())){
                    startActivity(new Intent(context, BindPhoneNumAct.class));
                }
                break;
            case R.id.name_auth_layout:
            case R.id.name_auth_img:
                startActivity(new Intent(context, RealNameAuthAct.class));
                break;
            case R.id.device_manage_layout:
                startActivity(new Intent(context, DeviceManageAct.class));
                break;
            case R.id.apply_brush:
                startActivity(new Intent(context, BuyDeviceAct.class));
                break;
            case R.id.modify_login_pwd:
                startActivity(new Intent(context, ModifyLoginPwdAct.class));
                break;
            case R.id.modify_pay_layout:
                startActivity(new Intent(context, ModifyPayPwdAct.class));
                break;
            case R.id.pay_manage:
                startActivity(new Intent(context, PayManageAct.class));
                break;
            case R.id.quick_pay:
                // The quick-pay row only shows a toast and opens nothing.
                ToastUtil.show(context, "功能即将开通，敬请期待！");
                break;
            case R.id.exit:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tradeId", "c_logout");
                RequestParams requestParams = new RequestParams(params);
                // exitLogin is called only from the callback's onSuccess, so when logout does not
                // succeed the user stays on this screen.
                HostHelper.requestWithCallback(personalAct,
                        AppConstants.logoutUrl, TAG, new HostHelper.DefaultCallback() {
                            @Override
                            public void onSuccess(String status) {
                                personalAct.exitLogin();
                            }
                        }, requestParams);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_operate:
                startActivity(new Intent(personalAct, MoreInfoAct.class));
                break;
            // Back closes PersonalAct itself.
            case R.id.head_back:
                personalAct.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDrawFinish(View view) {
        // The "guide_pay" flag is read from the "paybox_file_name" preferences. The guide shows
        // only when the quick-pay row is visible and the flag is false. It receives the row's
        // rectangle on screen so it can be placed over that row.
        boolean guideShown = PrefsStore.getInstance().getBoolean("paybox_file_name", personalAct, "guide_pay");
        if (quickPayGuide.getVisibility() == View.VISIBLE && !guideShown) {
            Rect viewRect = new Rect();
            quickPayGuide.getGlobalVisibleRect(viewRect);
            GuideHelper.showGuide(personalAct, viewRect, "guide_pay");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that coming back from a settings screen shows whatever
        // the cache holds at that moment.
        refreshUserInfo();
    }
}
