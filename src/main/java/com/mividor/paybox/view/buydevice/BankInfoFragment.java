/*
 * Collects the bank card details for the device purchase flow: card location, card number, bank
 * name, holder name and branch. Each detail sits in a ForkEditText that reports edits and focus
 * loss back to this fragment. initView binds the views and registers this fragment as every
 * field's input listener and as the click action listener. onInputChanged keeps the next button
 * gray and unclickable while any field is empty, and onFocusLost checks only the field that just
 * lost focus. A next click runs validateInputs over all five fields before asking BuyDeviceAct to
 * show the SIXFRAGMENT page.
 */
package com.mividor.paybox.view.buydevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

/**
 * 绑定银行卡页面
 */
public class BankInfoFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    /**
     * The hosting activity, taken from context in initView; pages are switched and the screen is
     * closed through it.
     */
    private BuyDeviceAct activity;

    // 下一步按钮
    private Button nextButton;

    // 银行卡开户地
    private ForkEditText locationEdit;
    // 银行卡号
    private ForkEditText cardNumEdit;
    // 银行卡名称
    private ForkEditText cardNameEdit;
    // 用户名
    private ForkEditText userNameEdit;
    // 支行
    private ForkEditText branchEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against
        // container. rootView is set before super.onCreateView, so any base-class use of rootView
        // during that call works on this layout.
        rootView = inflater.inflate(R.layout.fragment_bank_info, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initView() {
        // The cast means only BuyDeviceAct can host this fragment; any other activity throws
        // ClassCastException here.
        activity = (BuyDeviceAct) context;

        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        locationEdit = (ForkEditText) rootView
                .findViewById(R.id.card_location);
        cardNumEdit = (ForkEditText) rootView.findViewById(R.id.card_num);
        cardNameEdit = (ForkEditText) rootView.findViewById(R.id.card_name);
        userNameEdit = (ForkEditText) rootView.findViewById(R.id.card_user_name);
        branchEdit = (ForkEditText) rootView.findViewById(R.id.card_branch);

        // Each field gets three icon drawables and this fragment as its listener, so all five
        // fields share onFocusLost and onInputChanged.
        locationEdit.setIconResources(R.drawable.location_money_edit_bg,
                R.drawable.location_meney_e, R.drawable.location_meney_s);
        locationEdit.setInputListener(this);

        cardNumEdit.setIconResources(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
        cardNumEdit.setInputListener(this);

        cardNameEdit.setIconResources(R.drawable.bank_card_name_edit_bg, R.drawable.bank_card_name_e, R.drawable.bank_card_name_s);
        cardNameEdit.setInputListener(this);

        userNameEdit.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e,
                R.drawable.user_s);
        userNameEdit.setInputListener(this);

        branchEdit.setIconResources(R.drawable.address_money_edit_bg, R.drawable.address_money_e, R.drawable.address_money_s);
        branchEdit.setInputListener(this);

        setTitle(R.string.bc_bind_card);

        addOnclickListener(nextButton);

        setClickActionListener(this);

        // The button starts disabled; only onInputChanged turns it back on, once all five fields
        // are non-empty.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // The page changes only when every field passes; otherwise the failing fields keep
                // their error state and the page stays.
                if (validateInputs()) {
                    activity.showPage(BaseFragmentActivity.PageIndex.SIXFRAGMENT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            // The header back control closes the whole activity rather than stepping back one
            // page.
            case R.id.head_back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    // 验证所有的输入框
    private Boolean validateInputs() {
        // Every check runs even after one fails, so a single tap shows the error state on all bad
        // fields at once instead of one at a time.
        boolean flag = true;
        if (!InputValidator.checkNotEmpty(activity, locationEdit.getText().toString(),
                R.string.input_bc_card_location)) {
            locationEdit.showErrorState();
            flag = false;
        }
        if (!InputValidator.checkCardDigits(activity, cardNumEdit.getText().toString())) {
            cardNumEdit.showErrorState();
            flag = false;
        }
        if (!InputValidator.checkNotEmpty(activity, cardNameEdit.getText().toString(),
                R.string.input_bank_name)) {
            cardNameEdit.showErrorState();
            flag = false;
        }

        // Passes true here but false in onFocusLost for the same field.
        if (!InputValidator.checkChineseName(activity, userNameEdit.getText().toString(),
                true)) {
            userNameEdit.showErrorState();
            flag = false;
        }

        if (!InputValidator.checkNotEmpty(activity, branchEdit.getText().toString(),
                R.string.input_bank_branch)) {
            branchEdit.showErrorState();
            flag = false;
        }
        return flag;
    }

    // 当焦点失去时候，判断输入框，并显示错误信息
    @Override
    public void onFocusLost(View v, boolean hasFocus) {
        // Only the field that lost focus is checked, matched by identity; hasFocus is not read. A
        // field that passes is not taken out of an earlier error state by this method.
        if (v == locationEdit) {
            if (!InputValidator.checkNotEmpty(activity, locationEdit.getText().toString(),
                    R.string.input_bc_card_location))
                locationEdit.showErrorState();
        } else if (v == cardNumEdit) {
            if (!InputValidator.checkCardDigits(activity,
                    cardNumEdit.getText().toString()))
                cardNumEdit.showErrorState();
        } else if (v == cardNameEdit) {
            if (!InputValidator.checkNotEmpty(activity, cardNameEdit.getText().toString(),
                    R.string.input_bank_name))
                cardNameEdit.showErrorState();
        } else if (v == userNameEdit) {
            if (!InputValidator.checkChineseName(activity, userNameEdit.getText().toString(), false))
                userNameEdit.showErrorState();
        } else if (v == branchEdit) {
            if (!InputValidator.checkNotEmpty(activity, branchEdit.getText().toString(),
                    R.string.input_bank_branch))
                branchEdit.showErrorState();
        }
    }

    @Override
    public void onInputChanged(EditText input) {
        // The changed input is ignored and all five fields are rechecked, so the button always
        // matches the current contents. For example, with four fields filled and the branch empty,
        // the button stays gray and unclickable.
        if (InputValidator.isEmpty(locationEdit.getText().toString())
                || InputValidator.isEmpty(cardNumEdit.getText().toString())
                || InputValidator.isEmpty(cardNameEdit.getText().toString())
                || InputValidator.isEmpty(userNameEdit.getText().toString())
                || InputValidator.isEmpty(branchEdit.getText().toString()) ) {

            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
