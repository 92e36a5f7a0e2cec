/*
 * Collects an optional phone number and email for sending a transaction voucher. Send stays gray
 * and unclickable until at least one field has text; on click, validateInput checks the fields and
 * marks any that fail. What follows depends on the host. In SignatureAct it clears the back lock
 * and shows the FOURFRAGMENT page; in SendFormAct it posts buildSendVoucherRequest to
 * sendVoucherUrl tagged with logTag. Pressing skip, or a SuccessEvent with that tag, resets the
 * activity list.
 */
package com.mividor.paybox.view.acquirer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.SendFormAct;
import com.mividor.paybox.activity.acquirer.SignatureAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class SendFormsFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnInputListener {


    private BaseFragmentActivity activity;
    private Button sendButton;  //发送按钮
    private Button skipButton;  //跳过按钮

    /**
     * Both inputs report edits to onInputChanged, which decides whether send is enabled.
     */
    private ForkEditText phoneInput;  //电话栏
    private ForkEditText emailInput;  //邮箱栏

    /**
     * Read from the host intent's trans_id extra in initView; null if the extra is absent.
     */
    private String transId;


    private String logTag = "SendFormsFragment";


    /**
     * 检查输入内容是否合法
     */
    private Boolean validateInput() {

        Boolean valid = true;

        String phoneNumber = phoneInput.getText().toString();
        String email = emailInput.getText().toString();

        // checkPhone runs before the emptiness test, so it is called even for an empty phone; an
        // empty phone never fails, e.g. an empty phone with a valid email returns true.
        if (!InputValidator.checkPhone(activity, phoneNumber) && !InputValidator.isEmpty(phoneNumber)) {
            valid = false;
            phoneInput.showErrorState();
        }

        // Emptiness is tested first here, so checkEmail is called only for a non-empty email.
        if (!InputValidator.isEmpty(email) && !InputValidator.checkEmail(activity, email)) {
            valid = false;
            emailInput.showErrorState();
        }


        return valid;
    }



    @Override
    public void onEventMainThread(Events.SuccessEvent event) {
        // Only events carrying this fragment's tag count, so success events from other requests
        // are ignored.
        if (event.tag.equals(logTag)) {
            AppActivityStack.resetActivityList();
        }
    }
    /**
     * 构造发送发送电子凭证的参数
     *
     * @return 参数
     */
    public RequestParams buildSendVoucherRequest() {

        // Empty fields are sent as empty strings; the tradeId value names the voucher action on
        // the server side.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_sendVoucher");
        params.put("trans_id", transId);
        params.put("mobile", phoneInput.getText().toString());
        params.put("email", emailInput.getText().toString());

        return new RequestParams(params);
    }

    @Override
    public void onPreClick(View v) {


        switch (v.getId()) {
            case R.id.skip_btn: // 退出表单发送

                AppActivityStack.resetActivityList();

                break;

            case R.id.send_btn:
                //跳转
                if (validateInput()) {
                    // The host type picks the action; a host that is neither SignatureAct nor
                    // SendFormAct does nothing on send.
                    if (activity instanceof SignatureAct) {

                        ((SignatureAct) activity).setBackLocked(false);
                        activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
                    } else if (activity instanceof SendFormAct) {
                        HostHelper.requestData(activity, AppConstants.sendVoucherUrl, logTag, buildSendVoucherRequest());
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusLost(View v, boolean hasFocus) {

    }

    @Override
    public void onInputChanged(EditText text) {
        // Send is disabled only when both fields are empty; text in either one enables it, even
        // before it is validated.
        if ((InputValidator.isEmpty(phoneInput.getText().toString())) && (InputValidator.isEmpty(emailInput.getText().toString()))) {
            sendButton.setBackgroundResource(R.drawable.shape_gray_bg);
            sendButton.setClickable(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_orange_bg);
            sendButton.setClickable(true);
        }

    }


    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                activity.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {

        // 保存当前Activity的变量和引用
        activity = (BaseFragmentActivity) context;


        // The activity field must be set before this read, since the intent comes from the host.
        transId = activity.getIntent().getStringExtra("trans_id");

        sendButton = (Button) rootView.findViewById(R.id.send_btn);
        skipButton = (Button) rootView.findViewById(R.id.skip_btn);
        phoneInput = (ForkEditText) rootView.findViewById(R.id.phone_num);
        emailInput = (ForkEditText) rootView.findViewById(R.id.email_edit);

        phoneInput.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
        phoneInput.setInputListener(this);


        emailInput.setIconResources(R.drawable.email_edit_bg, R.drawable.email_e, R.drawable.email_s);
        emailInput.setInputListener(this);


        addOnclickListener(sendButton);
        addOnclickListener(skipButton);
        // 设置顶部标题
        setTitle(R.string.send_single);
        setClickActionListener(this);

        // Send starts disabled until onInputChanged sees text in a field.
        sendButton.setBackgroundResource(R.drawable.shape_gray_bg);
        sendButton.setClickable(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent and assigned to rootView before super.onCreateView runs.
        rootView = inflater.inflate(R.layout.fragment_send_forms, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }


    @Override
    public void onResume() {
        // 判断是否切换了横竖屏
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }


    @Override
    public void onPopupitemClick(View v) {

    }
}
