/*
 * Shows the result of a successful cancellation from the AcquirerRevokeResult cached under
 * revokeAcquirer, then loads its signature image. initView fills the receipt fields, keeps the
 * transId and starts the image load. The loader callbacks set signImageLoaded and enable the send
 * button, and only then does the send click open SendFormAct with that transId. Back home resets
 * the activity stack, and the header back moves the host to page FIVEFRAGMENT.
 */
package com.mividor.paybox.view.accountbook.cancellation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.activity.accountbook.SendFormAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.common.AcquirerRevokeResult;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;

/**
 * @Description: 撤销成功
 */
public class CancleSuccessFragment extends BaseFragment implements BaseFragment.ClickActionListener {

    private Button sendSingleButton; // 入口1
    private Button backHomeButton; // 入口2
    private ImageView signImageView;
    /**
     * Set false in initView and true only in the load-complete callback. The send click checks it
     * before opening SendFormAct.
     */
    private boolean signImageLoaded;
    private AcquirerRevokeResult acquirerResult;
    private TextView merchantNameView, serialNoView, merchantNoView, terminalNoView,
            accountNoView, createTimeView, transAmountView;
    /**
     * Copied from acquirerResult in initView. Both the send intent and buildRequestParams use it.
     */
    private String transId;
    private CancleActionAct activity;
    private LinearLayout acquirerLayout;
    private LinearLayout imgLayout;
    private ImageView imgSignView;
    private String signImageUrl;
    DisplayImageOptions displayOptions;

    /**
     * Builds request params with tradeId c_revenueDetail and the current transId. If this is
     * called before initView has run, trans_id is null.
     */
    public RequestParams buildRequestParams() {
        HashMap<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("tradeId", "c_revenueDetail");
        paramsRequest.put("trans_id", transId);
        return new RequestParams(paramsRequest);
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.send_single_btn:
                // Both the trans id and the loaded image are required. Otherwise a toast reports
                // the missing signature image and nothing opens.
                if (acquirerResult.getTransId() != null && signImageLoaded) {
                    Intent intent = new Intent(activity, SendFormAct.class);
                    intent.putExtra("trans_id", transId);
                    startActivity(intent);
                } else {
                    ToastUtil.show(activity, getString(R.string.no_sign_img));
                }
                break;
            case R.id.back_home_btn:
                // Goes home by resetting the app's activity list rather than finishing only this
                // activity.
                AppActivityStack.resetActivityList();
                break;
        }

    }

    /**
     * onLoadingStarted shows the
     * loading dialog. onLoadingComplete marks the image loaded and enables the send button. onLoadingFailed
     * dismisses the dialog and toasts, leaving the button disabled.
     */
    public void loadSignImage(String url) {
        // The image is drawn into imgSignView, the view inside img_layout, not into signImageView.
        ImageLoader.getInstance().displayImage(url, imgSignView,
                displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LoadingDialog2.getInstance().show(activity);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        signImageLoaded = true;
                        sendSingleButton.setBackgroundResource(R.drawable.shape_orange_bg);
                        sendSingleButton.setClickable(true);
                        LoadingDialog2.getInstance().dismiss();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {
                        LoadingDialog2.getInstance().dismiss();
                        ToastUtil.show(activity, activity.getString(R.string.get_accquier_img_fail));

                    }
                });
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                activity.showPage(BaseFragmentActivity.PageIndex.FIVEFRAGMENT);
                break;
        }
    }

    @Override
    public void initView() {
        activity = (CancleActionAct) context;

        // RGB_565 stores two bytes per pixel instead of four, which halves the memory each bitmap
        // uses, at the cost of transparency.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        activity.setBackLocked(false);

        sendSingleButton = (Button) rootView.findViewById(R.id.send_single_btn);
        backHomeButton = (Button) rootView.findViewById(R.id.back_home_btn);
        setTitle(R.string.cancle_success);

        signImageView = (ImageView) rootView.findViewById(R.id.iv_sign);
        // Reset on every initView, so a rebuilt view waits for its own load before it allows
        // sending.
        signImageLoaded = false;

        // Precondition: an AcquirerRevokeResult must already be in the data cache under
        // revokeAcquirer before this page opens. The getters below use it without a null check.
        acquirerResult = (AcquirerRevokeResult) CacheHolder.getInstance().getDataCache().get("revokeAcquirer");
        merchantNameView = (TextView) rootView.findViewById(R.id.merchant_name);
        serialNoView = (TextView) rootView.findViewById(R.id.serial_no);
        merchantNoView = (TextView) rootView.findViewById(R.id.merchant_no);
        terminalNoView = (TextView) rootView.findViewById(R.id.terminal_no);
        accountNoView = (TextView) rootView.findViewById(R.id.account_no);
        createTimeView = (TextView) rootView.findViewById(R.id.create_time);
        transAmountView = (TextView) rootView.findViewById(R.id.trans_amount);
        merchantNameView.setText(acquirerResult.getMerchantName());
        serialNoView.setText(acquirerResult.getSerialNo());
        merchantNoView.setText(acquirerResult.getMerchantNo());
        terminalNoView.setText(acquirerResult.getTerminalNo());
        accountNoView.setText(acquirerResult.getAccountNo());
        createTimeView.setText(acquirerResult.getCreateTime());
        transAmountView.setText(acquirerResult.getTransAmount());
        transId = acquirerResult.getTransId();
        acquirerLayout = (LinearLayout) rootView.findViewById(R.id.acquirer_layout);
        imgLayout = (LinearLayout) rootView.findViewById(R.id.img_layout);
        imgSignView = (ImageView) rootView.findViewById(R.id.img_sign);
        // Shows the signature image block and hides the acquirer block, so this page presents the
        // image area instead of the acquirer details.
        imgLayout.setVisibility(View.VISIBLE);
        acquirerLayout.setVisibility(View.GONE);
        setBackBtnGone();
        addOnclickListener(sendSingleButton);
        addOnclickListener(backHomeButton);
        setClickActionListener(this);
        signImageUrl = acquirerResult.getSignImageUrl();
        // The button starts gray and unclickable. Only the load-complete callback in loadSignImage
        // turns it orange and clickable, at once when the image is already in the memory cache.
        sendSingleButton.setBackgroundResource(R.drawable.shape_gray_bg);
        sendSingleButton.setClickable(false);

        // The full address is the upload folder base from AppConstants followed by the relative
        // path stored in the result.
        String url = AppConstants.uploadFolderUrl + signImageUrl;
        if (url != null && !InputValidator.isEmpty(url)) {
            loadSignImage(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancle_success, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        // Requests portrait only when the activity is not already portrait, so a repeated resume
        // does not request it again.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }
}
