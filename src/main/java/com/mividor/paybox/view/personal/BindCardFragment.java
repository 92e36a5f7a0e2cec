/*
 * Collects the bank card details for the receiving account: card location, card number, bank name,
 * cardholder name and branch. Each field is checked when it loses focus, and all five are checked
 * again when Next is pressed. The hosting ModifyReceiBankAct moves to its third page only when
 * every check passes, and the header back control returns it to the first page. Next stays gray
 * and unclickable until all five fields hold text.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ModifyReceiBankAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

public class BindCardFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

    /**
     * Every field is a ForkEditText, which can show an error state and is given its icons in
     * initView.
     */
    private ForkEditText cardLocationInput, cardNumInput, bankNameInput,
            userNameInput, branchInput;
    private ModifyReceiBankAct activity;

    private Button nextButton;

    /**
     * Runs every check even after one fails, so each bad field is marked in a single pass, and it
     * returns true only if all five pass. Example: an empty location with the other fields valid
     * gives false at the first check, and no later check sets it back to true.
     */
    private Boolean validateFields() {
        Boolean validate = false;

        String cardLocation = cardLocationInput.getText().toString();
        String cardNum = cardNumInput.getText().toString();
        String bankName = bankNameInput.getText().toString();
        String userName = userNameInput.getText().toString();
        String branch = branchInput.getText().toString();

        // The first check sets validate, and each later check can only clear it.
        validate = InputValidator.checkNotEmpty(activity, cardLocation,
                R.string.input_bc_card_location);
        if (!validate) {
            cardLocationInput.showErrorState();
        }

        // The card number must pass InputValidator's digit check. On failure the field is marked
        // but the remaining checks still run.
        if (!InputValidator.checkCardDigits(activity, cardNum)) {
            validate = false;
            cardNumInput.showErrorState();
        }



        if (!InputValidator.checkNotEmpty(activity, bankName,
                R.string.input_bank_name)) {
            bankNameInput.showErrorState();
            validate = false;
        }

        // checkChineseName gets true here and false in onFocusLost, so the two paths call it
        // differently.
        if (!InputValidator.checkChineseName(activity, userName, true)) {
            userNameInput.showErrorState();
            validate = false;
        }

        if (!InputValidator.checkNotEmpty(activity, branch,
                R.string.input_bank_branch)) {
            branchInput.showErrorState();
            validate = false;
        } else {
            validate = validate && true;
        }

        return validate;
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
            case R.id.bind_card_next:
                // On failure the page stays, and the fields marked by validateFields show their
                // error state.
                if (validateFields()) {
                    activity.showPage(BaseFragmentActivity.PageIndex.THREEFRAGMENT);
                }
                break;
        }
    }

    @Override
    public void onFocusLost(View view, boolean isFousLost) {
        // Only the field that lost focus is checked, so leaving one field never marks the others.
        if (view == cardLocationInput) {
            if (!InputValidator.checkNotEmpty(activity, cardLocationInput
                    .getText().toString(), R.string.input_bc_card_location)) {
                cardLocationInput.showErrorState();
            }
        } else if (view == cardNumInput) {
            if (!InputValidator.checkCardDigits(activity,
                    cardNumInput.getText().toString())) {
                cardNumInput.showErrorState();
            }
        } else if (view == bankNameInput) {
            if (!InputValidator.checkNotEmpty(activity, bankNameInput.getText()
                    .toString(), R.string.input_bank_name)) {
                bankNameInput.showErrorState();
            }
        } else if (view == userNameInput) {
            if (!InputValidator.checkChineseName(activity, userNameInput
                    .getText().toString(), false)) {
                userNameInput.showErrorState();
            }
        } else if (view == branchInput) {
            if (!InputValidator.checkNotEmpty(activity, branchInput.getText()
                    .toString(), R.string.bc_card_user_name)) {
                branchInput.showErrorState();
            }
        }
    }

    @Override
    public void onInputChanged(EditText editText) {
        // Checks only that each field is non-empty. Format rules such as the card digits and the
        // name check wait for validateFields.
        if (!InputValidator.isEmpty(cardLocationInput.getText().toString())
                && !InputValidator.isEmpty(cardNumInput.getText().toString())
                && !InputValidator.isEmpty(bankNameInput.getText().toString())
                && !InputValidator.isEmpty(userNameInput.getText().toString())
                && !InputValidator.isEmpty(branchInput.getText().toString())) {
            // shape_bg is used only here, when all five fields hold text.
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                // Back goes to the first page of the host activity instead of finishing it.
                activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
                break;
        }
    }

    @Override
    public void initView() {
        // The host must be a ModifyReceiBankAct, or the cast fails. Both showPage calls depend on
        // it.
        activity = (ModifyReceiBankAct) context;
        nextButton = (Button) rootView.findViewById(R.id.bind_card_next);

        cardLocationInput = (ForkEditText) rootView
                .findViewById(R.id.card_location);
        cardNumInput = (ForkEditText) rootView.findViewById(R.id.card_num);
        bankNameInput = (ForkEditText) rootView.findViewById(R.id.bank_name);
        userNameInput = (ForkEditText) rootView
                .findViewById(R.id.card_user_name);
        branchInput = (ForkEditText) rootView.findViewById(R.id.bank_branch);
        // Each field gets its three icon drawables and this fragment as its input listener, so any
        // edit re-runs onInputChanged.
        cardLocationInput.setIconResources(R.drawable.location_money_edit_bg,
                R.drawable.location_meney_e, R.drawable.location_meney_s);
        cardLocationInput.setInputListener(this);
        cardNumInput.setIconResources(R.drawable.bank_card_edit_bg,
                R.drawable.bank_card_e, R.drawable.bank_card_s);
        cardNumInput.setInputListener(this);
        bankNameInput.setIconResources(R.drawable.bank_card_name_edit_bg,
                R.drawable.bank_card_name_e, R.drawable.bank_card_name_s);
        bankNameInput.setInputListener(this);
        userNameInput.setIconResources(R.drawable.user_edit_bg,
                R.drawable.user_e, R.drawable.user_s);
        userNameInput.setInputListener(this);
        branchInput.setIconResources(R.drawable.address_money_edit_bg,
                R.drawable.address_money_e, R.drawable.address_money_s);
        branchInput.setInputListener(this);
        setTitle(R.string.bc_bind_card);
        addOnclickListener(nextButton);
        setClickActionListener(this);
        // Starts in the disabled state to match onInputChanged, because every field begins empty.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is filled before the base onCreateView runs, because initView finds all six
        // widgets through it.
        rootView = inflater.inflate(R.layout.fragment_bind_card, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

}
