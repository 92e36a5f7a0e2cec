/*
 * Collects the details needed to bind a card for quick payment and submits them in one request.
 * The user picks a bank and a card type from two drop-down popups, types the card number and phone
 * number, and for a credit card also the CVN and expiry. Fields are checked when they lose focus
 * and again on submit, and the next button is enabled only while every required field is non-empty
 * and the agreement is ticked. Because both popups report taps to one shared item callback,
 * popupTarget records which popup was opened last. The showing flags track whether each popup is
 * open, and the selected indices restore the highlighted row when a popup reopens. A success event
 * carrying this fragment's tag closes the hosting activity.
 */
package com.mividor.paybox.view.personal.paymanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.activity.personal.AddBankAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.BankPopupWindow;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindBankFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnFocusChangedListener,
		ForkEditText.OnInputListener {
	private Button confirmButton;
	private Button nextButton;
	private AddBankAct activity;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private ForkEditText bankNumEdit;
	private ForkEditText phoneNumEdit;
	private ForkEditText bankEdit;
	private ForkEditText cardTypeEdit;
	private ForkEditText cvnEdit;
	private ForkEditText expiryEdit;
	private BankPopupWindow bankPopup;
	private BankPopupWindow.BankPopupAdapter bankPopupAdapter;
	private BankPopupWindow cardTypePopup;
	private BankPopupWindow.BankPopupAdapter cardTypePopupAdapter;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView remindIcon;
	/**
	 * Index of the chosen row in bankList. It stays -1 until the user picks a bank and is passed
	 * to setSelection each time the popup reopens.
	 */
	private int selectedBankIndex = -1;
	private int selectedTypeIndex = -1;
	/**
	 * Starts ticked. Each tap on remindIcon flips it, and while it is false the next button stays
	 * disabled.
	 */
	private boolean agreementChecked = true;
	/**
	 * Mirrors whether each popup is open, so the same tap or focus gain closes an open popup
	 * instead of reopening it. The anchor touch listeners also overwrite these flags.
	 */
	private boolean bankPopupShowing = false;
	private boolean cardTypePopupShowing = false;
	private final String logTag = "BindBankFragment";
	List<BankInfo> bankList;
	List<String> bankNames;
	List<String> cardTypeNames;
	List<String> pendingCardNames;
	/**
	 * Holds the id of the picker field whose popup was opened last. onPopupitemClick reads it to
	 * decide whether the tapped row is a bank or a card type.
	 */
	private int popupTarget;
	/**
	 * Stays null until a bank row is picked, and is then sent as deposit_bank_code.
	 */
	private String bankCode;
	/**
	 * Set to "1" when card-type row 0 is picked and "2" for any other row, and sent as card_type.
	 */
	private String cardType;
	private UserInfo userInfo;
	/**
	 * True only while the second card-type entry is chosen. It adds the CVN and expiry fields to
	 * both validation and the next-button gate.
	 */
	private boolean isCreditCard = false;
	private LinearLayout creditLayout;
	private TextView userNameView;
	private TextView protocolView;

	/**
	 * Runs every check instead of stopping at the first failure, so all bad fields show their
	 * error state at once. The CVN and expiry fields are checked only for a credit card.
	 */
	private Boolean validateInput() {
		boolean validated = true;
		String bankNum = bankNumEdit.getText().toString();
		String phone = phoneNumEdit.getText().toString();
		if (!InputValidator.checkCardDigits(activity, bankNum)) {
			bankNumEdit.showErrorState();
			validated = false;
		}
		if (!InputValidator.checkPhone(activity, phone)) {
			phoneNumEdit.showErrorState();
			validated = false;
		}
		if (isCreditCard) {
			if (!InputValidator.checkNotEmpty(activity,
					cvnEdit.getText().toString(), R.string.bc_card_user_name)) {
				cvnEdit.showErrorState();
				validated = false;
			}
			if (!InputValidator.checkNotEmpty(activity,
					expiryEdit.getText().toString(), R.string.bc_card_user_name)) {
				expiryEdit.showErrorState();
				validated = false;
			}
		}
		return validated;
	}

	/**
	 * Runs on resume so each field re-evaluates its hint or error display after the fragment comes
	 * back into view.
	 */
	public void clearErrors() {
		bankNumEdit.showHintIfInvalid();
		phoneNumEdit.showHintIfInvalid();
		bankEdit.showHintIfInvalid();
		cvnEdit.showHintIfInvalid();
		expiryEdit.showHintIfInvalid();
	}

	/**
	 * Handles taps on the protocol link, the next button and the two picker fields. The agreement
	 * link opens AgreementAct with a relative URL in the "urlK" extra. The next button sends the
	 * bind request only when validateInput passes. A picker tap opens its popup below its layout,
	 * or closes it if it is already open.
	 */
	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.protocol_text:
			Intent intent = new Intent(activity, AgreementAct.class);
			intent.putExtra("urlK",
					"server/agreement/serviceAgreement.do");
			this.startActivity(intent);
			break;
		case R.id.next_btn:
			if (validateInput()) {
				HostHelper.requestData(activity,
						AppConstants.clientBindMobileUrl, logTag,
						buildRequestParams());
			}
			break;
		case R.id.type_edit:
		case R.id.right_btn:
			// popupTarget is set before toggling, so a later item tap is routed to the card-type
			// list. If the popups were never built because the bank list was missing, the tap only
			// changes popupTarget.
			popupTarget = R.id.type_edit;
			if (cardTypePopupShowing) {
				if (cardTypePopup != null) {
					cardTypePopupShowing = false;
					cardTypePopup.dismiss();
				}
			} else {
				if (cardTypePopup != null) {
					cardTypePopupShowing = true;
					cardTypePopup.setSelection(selectedTypeIndex);
					cardTypePopup.showBelow(rightLayout, rightArrow);
				}
			}
			break;
		case R.id.left_edit:
		case R.id.left_btn:
			popupTarget = R.id.left_edit;
			if (bankPopupShowing) {
				if (bankPopup != null) {
					bankPopupShowing = false;
					bankPopup.dismiss();
				}
			} else {
				if (bankPopup != null) {
					bankPopupShowing = true;
					bankPopup.setSelection(selectedBankIndex);
					bankPopup.showBelow(leftLayout, leftArrow);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back in the header closes the whole hosting activity rather than stepping back a page.
	 */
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

	/**
	 * Gaining focus on a picker field toggles its popup just as a tap does. Losing focus does
	 * nothing here, and other views are ignored.
	 */
	@Override
	public void onFocusChanged(View v, boolean focused) {
		if (v == bankEdit) {
			if (focused) {
				if (bankPopupShowing) {
					bankPopupShowing = false;
					if (bankPopup != null) {
						bankPopup.dismiss();
					}
				} else {
					popupTarget = R.id.left_edit;
					bankPopupShowing = true;
					if (bankPopup != null) {
						bankPopup.setSelection(selectedBankIndex);
						bankPopup.showBelow(leftLayout, leftArrow);
					}
				}
			}
		} else if (v == cardTypeEdit) {
			if (focused) {
				if (cardTypePopupShowing) {
					cardTypePopupShowing = false;
					if (cardTypePopup != null) {
						cardTypePopup.dismiss();
					}
				} else {
					popupTarget = R.id.type_edit;
					cardTypePopupShowing = true;
					if (cardTypePopup != null) {
						cardTypePopup.setSelection(selectedTypeIndex);
						cardTypePopup.showBelow(rightLayout, rightArrow);
					}
				}
			}
		}
	}

	/**
	 * Checks only the field that was just left. Text fields get the error state, while the bank
	 * picker gets only an error icon and only when it is empty.
	 */
	@Override
	public void onFocusLost(View v, boolean focused) {
		if (v == phoneNumEdit) {
			String phoneNum = phoneNumEdit.getText().toString();
			if (!InputValidator.checkPhone(activity, phoneNum)) {
				phoneNumEdit.showErrorState();
			}
		} else if (v == bankNumEdit) {
			if (!InputValidator.checkCardDigits(activity,
					bankNumEdit.getText().toString())) {
				bankNumEdit.showErrorState();
			}
		} else if (v == bankEdit) {
			if (InputValidator.isEmpty(bankEdit.getText().toString())) {
				bankEdit.showErrorIconRes();
			}
		} else if (v == cvnEdit) {
			if (!InputValidator.checkNotEmpty(activity,
					cvnEdit.getText().toString(), R.string.input_phone_num)) {
				cvnEdit.showErrorState();
			}
		} else if (v == expiryEdit) {
			if (!InputValidator.checkNotEmpty(activity,
					expiryEdit.getText().toString(), R.string.input_phone_num)) {
				expiryEdit.showErrorState();
			}
		}
	}

	/**
	 * Recomputes the next-button gate from the current field contents, so the editView argument is
	 * unused and callers pass null. For example, with a savings card whose four fields are filled
	 * and the agreement ticked, the button turns blue and clickable. Switching to a credit card
	 * while the CVN is still empty turns it back to gray.
	 */
	@Override
	public void onInputChanged(EditText editView) {
		if (isCreditCard) {
			if (InputValidator.isEmpty(bankNumEdit.getText().toString())
					|| InputValidator.isEmpty(phoneNumEdit.getText().toString())
					|| InputValidator.isEmpty(bankEdit.getText().toString())
					|| InputValidator.isEmpty(cardTypeEdit.getText().toString())
					|| InputValidator.isEmpty(cvnEdit.getText().toString())
					|| InputValidator.isEmpty(expiryEdit.getText().toString())
					|| !agreementChecked) {
				nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
				nextButton.setClickable(false);
			} else {
				nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
				nextButton.setClickable(true);
			}
		} else
		if (InputValidator.isEmpty(bankNumEdit.getText().toString())
				|| InputValidator.isEmpty(phoneNumEdit.getText().toString())
				|| InputValidator.isEmpty(bankEdit.getText().toString())
				|| InputValidator.isEmpty(cardTypeEdit.getText().toString())
				|| !agreementChecked) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}

	/**
	 * The tapped row view's tag holds its Integer position. The bounds checks skip filling the
	 * field when that index falls outside the list.
	 */
	@Override
	public void onPopupitemClick(View v) {
		if (popupTarget == R.id.left_edit) {
			bankPopup.dismiss();
			bankPopupShowing = false;
			// An out-of-range index is still stored and later passed to setSelection when the
			// popup reopens.
			selectedBankIndex = (Integer) v.getTag();
			if (bankList.size() > 0 && selectedBankIndex < bankList.size()) {
				bankEdit.setText(bankNames.get(selectedBankIndex));
				bankCode = bankList.get(selectedBankIndex).getBankCode();
			}
		} else if (popupTarget == R.id.type_edit) {
			cardTypePopup.dismiss();
			cardTypePopupShowing = false;
			selectedTypeIndex = (Integer) v.getTag();
			if (cardTypeNames.size() > 0
					&& selectedTypeIndex < cardTypeNames.size()) {
				cardTypeEdit.setText(cardTypeNames.get(selectedTypeIndex));
				// first entry is the savings card, second the credit card
				if (selectedTypeIndex == 0) {
					cardType = "1";
				} else
					cardType = "2";
				// Credit fields are shown by comparing the displayed text with the literal of the
				// second card-type entry, so the two strings must stay identical. For example,
				// picking row 1 gives cardType "2", shows creditLayout and sets isCreditCard.
				if (cardTypeEdit.getText().toString()
						.equals("信用卡")) {
					creditLayout.setVisibility(View.VISIBLE);
					isCreditCard = true;
				} else {
					creditLayout.setVisibility(View.GONE);
					isCreditCard = false;
				}
			}
		}
		// A pick can complete the form or add the credit-only fields to the required set, so the
		// gate is re-evaluated.
		onInputChanged(null);
	}

	/**
	 * Casts context to AddBankAct, so this fragment only works inside that activity. The user
	 * comes from the cache entry "login" and supplies the displayed name. Card-number, phone,
	 * bank, CVN and expiry fields report edits to onInputChanged.
	 */
	@Override
	public void initView() {
		activity = (AddBankAct) context;
		userInfo = (UserInfo) CacheHolder.getInstance().getDataCache()
				.get("login");
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		leftLayout = (RelativeLayout) rootView.findViewById(R.id.left);
		rightLayout = (RelativeLayout) rootView.findViewById(R.id.right);
		bankEdit = (ForkEditText) rootView.findViewById(R.id.left_edit);
		cardTypeEdit = (ForkEditText) rootView.findViewById(R.id.type_edit);
		bankNumEdit = (ForkEditText) rootView.findViewById(R.id.bank_num);
		phoneNumEdit = (ForkEditText) rootView.findViewById(R.id.phone_num);
		cvnEdit = (ForkEditText) rootView.findViewById(R.id.credit_cvn2);
		expiryEdit = (ForkEditText) rootView.findViewById(R.id.credit_limit_time);
		creditLayout = (LinearLayout) rootView.findViewById(R.id.credit_layout);
		userNameView = (TextView) rootView.findViewById(R.id.user_name);
		userNameView.setText(userInfo.getUserName());
		protocolView = (TextView) rootView.findViewById(R.id.protocol_text);
		// TYPE_NULL keeps the soft keyboard away, so the bank and card-type fields change only
		// through their popups.
		bankEdit.setInputType(InputType.TYPE_NULL);
		cardTypeEdit.setInputType(InputType.TYPE_NULL);
		remindIcon = (ImageView) rootView.findViewById(R.id.remind_account);
		leftArrow = (ImageView) rootView.findViewById(R.id.left_btn);
		rightArrow = (ImageView) rootView.findViewById(R.id.right_btn);
		bankNumEdit.setIconResources(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		bankNumEdit.setInputListener(this);
		bankEdit.setIconResources(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		bankEdit.setInputListener(this);
		bankEdit.setFocusListener(this);
		cardTypeEdit.setFocusListener(this);
		cvnEdit.setIconResources(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		cvnEdit.setInputListener(this);
		expiryEdit.setIconResources(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		expiryEdit.setInputListener(this);
		phoneNumEdit.setIconResources(R.drawable.phone_btn_bg,
				R.drawable.phone_e, R.drawable.phone_s);
		phoneNumEdit.setInputListener(this);
		setTitle(R.string.add_bank);
		addOnclickListener(nextButton);
		addOnclickListener(bankEdit);
		addOnclickListener(cardTypeEdit);
		addOnclickListener(protocolView);
		// The button ends gray and not clickable until onInputChanged finds the form complete.
		nextButton.setClickable(true);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
		remindIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreementChecked = !agreementChecked;
				remindIcon
						.setBackgroundResource(agreementChecked ? R.drawable.hook_s
								: R.drawable.hook_n);
				onInputChanged(null);
			}
		});
		// Both popups are built only when the cached bank list exists. Otherwise a loading dialog
		// is shown and both popup fields stay null.
		bankList = (List<BankInfo>) CacheHolder.getInstance().getDataCache()
				.get("pubBankListInfo");
		if (bankList != null) {
			bankNames = new ArrayList<String>();
			for (int i = 0; i < bankList.size(); i++) {
				bankNames.add(bankList.get(i).getBankName());
			}
			bankPopupAdapter = new BankPopupWindow.BankPopupAdapter(activity, bankNames, false);
			bankPopup = new BankPopupWindow(activity, this);
			bankPopup.setAdapter(bankPopupAdapter);
			// Keeps bankPopupShowing in line with the popup's own view when the popup reports a
			// touch on its anchor.
			bankPopup.setOnAnchorTouchListener(new BasePopupWindow.OnAnchorTouchListener() {
				@Override
				public void onAnchorTouch(boolean selected) {
					bankPopupShowing = selected;
				}
			});
			cardTypeNames = new ArrayList<String>();
			cardTypeNames.add("储蓄卡");
			cardTypeNames.add("信用卡");
			cardTypePopupAdapter = new BankPopupWindow.BankPopupAdapter(activity, cardTypeNames,
					false);
			cardTypePopup = new BankPopupWindow(activity, this);
			cardTypePopup.setAdapter(cardTypePopupAdapter);
			cardTypePopup.setOnAnchorTouchListener(new BasePopupWindow.OnAnchorTouchListener() {
				@Override
				public void onAnchorTouch(boolean selected) {
					cardTypePopupShowing = selected;
				}
			});
		} else {
			LoadingDialog2.getInstance().show(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is stored in rootView before the base call, and that same view is
		// returned.
		rootView = inflater.inflate(R.layout.fragment_bind_bank, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * The tag matches the logTag passed to HostHelper.requestData, so success events from other
	 * requests are ignored.
	 */
	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(logTag)) {
			activity.finish();
		}
	}

	/**
	 * Every field is sent whatever the card type. For a savings card, validity_year and cvvno
	 * carry whatever text the hidden fields hold, and df_card is always the fixed "3".
	 */
	public RequestParams buildRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_addQuickBankCardNo");
		params.put("deposit_bank_code", bankCode);
		params.put("card_type", cardType);
		params.put("df_card", "3");
		params.put("deposit_name", userNameView.getText().toString());
		params.put("deposit_card_no", bankNumEdit.getText().toString());
		params.put("user_id_card", userInfo.getIdCard());
		params.put("deposit_bank_tel", phoneNumEdit.getText().toString());
		params.put("validity_year", expiryEdit.getText().toString());
		params.put("cvvno", cvnEdit.getText().toString());
		return new RequestParams(params);
	}

	/**
	 * Closes any open popup so it does not stay on screen while the fragment is paused. The
	 * showing flags are left unchanged.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (bankPopup != null) {
			bankPopup.dismiss();
		}
		if (cardTypePopup != null) {
			cardTypePopup.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		clearErrors();
	}
}
