/*
 * Collects a mobile number and a top-up face value, then starts PhoneChargeComAct with the number,
 * price, amount, maker and charge type. The number is either typed twice (main and repeat field)
 * or picked from contacts, which hides the repeat field and sets contactPicked. onResume loads the
 * price list from CacheHolder into phonePriceList. showPricePopup then keeps only the entries
 * whose maker matches the carrier of the number's first three digits, stores them in
 * filteredPriceList and attaches them to a new popup. Picking a popup item sets selectedIndex into
 * that filtered list and fills the read-only amount field. onInputChanged rebuilds the popup when
 * the number changes and enables the next button only when the required fields are non-empty.
 */
package com.mividor.paybox.activity.apply.phonecharge;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.widget.BankPopupWindow;
import com.mividor.paybox.widget.BankPopupWindow.BankPopupAdapter;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机充值
 */
public class PhoneChargeAct extends BaseFragmentActivity implements BasePopupWindow.OnAnchorTouchListener,
		BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnInputListener {

	private ForkEditText phoneNumberEdit, repeatNumberEdit;
	private ForkEditText amountEdit;
	private ImageView contactButton, dropdownArrow;
	private Button backButton, nextButton;
	private TextView amountView;
	private List<String> popupItems;
	private List<BankInfo> phonePriceList;
	private CacheHolder dataHelper;
	private BankPopupAdapter popupAdapter;
	private List<BankInfo> pubPriceList;
	private List<BankInfo> filteredPriceList;
	private BankPopupWindow pricePopup;
	/**
	 * Index into filteredPriceList of the chosen face value, or -1 when none is chosen; it is
	 * reset when the number's carrier no longer matches the chosen entry.
	 */
	private int selectedIndex = -1;
	private Boolean started = false;
	private boolean popupOpened = false;
	private boolean popupVisible = false;
	/**
	 * True after a number came from the contact picker. The repeat field is then hidden and
	 * skipped by validation, and the flag goes back to false once the main number field is
	 * emptied.
	 */
	private boolean contactPicked = false;

	private ZFTApp app;

	public static String stripWhitespace(String str) {
		if (str != null) {
			// "\s*" also matches empty runs, and replaceAll removes every whitespace run, so "138
			// 0013 8000" becomes "13800138000"; a null input yields "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		} else {
			return "";
		}
	}

	/**
	 * 获取面值、价格数据
	 * @return void
	 */
	private void showPricePopup() {
		// phonePriceList is null until the cache entry exists; in that case only the loading
		// dialog is shown and no popup is built.
		if (phonePriceList == null) { // 数据还未加载完成，这里控制动画一直显示
			com.mividor.paybox.widget.dialog.LoadingDialog2.getInstance().show(this);
		} else {
			Log.i("phone", "PubDataSax.getInstance().getPhonePriceListInfo()="
					+ com.mividor.paybox.model.xml.PubDataParser.getInstance().getPhonePriceList());
			if (com.mividor.paybox.model.xml.PubDataParser.getInstance().getPhonePriceList() == null) {
				// 数据还未加载完成
				com.mividor.paybox.widget.dialog.LoadingDialog2.getInstance().show(this);
			} else { // 数据加载完成，显示商品价格选项
				// Only a full 11-character number builds a popup; shorter input leaves the
				// previous popup and filtered list as they were.
				if (phoneNumberEdit.getText().toString().length() == 11) {
					String pre = phoneNumberEdit.getText().toString().substring(0, 3);
					String carrier = com.mividor.paybox.model.StatusManager.getInstance().getCarrier(pre);
					pubPriceList = phonePriceList;
					Log.i("phone", "mPub=" + pubPriceList);
					// A price picked for another carrier does not hold for this number.
					if (selectedIndex != -1 && !filteredPriceList.get(selectedIndex).getMaker().equals(carrier)) {
						selectedIndex = -1;
						amountEdit.setText("");
						amountView.setText("");
					}

					// The list is rebuilt only after the carrier check above, because that check
					// reads selectedIndex against the previous list.
					filteredPriceList = new ArrayList<BankInfo>();
					filteredPriceList.clear();
					for (int i = 0; i < pubPriceList.size(); i++) {
						if (!(filteredPriceList.contains(pubPriceList.get(i).getPrice()))) {
							// Entries for other carriers are dropped, and each kept entry is
							// copied with its price, amount and maker in source order. For
							// example, cached entries for three carriers leave only the matching
							// carrier's face values in the popup.
							if (pubPriceList.get(i).getMaker().equals(carrier)) {
								BankInfo b = new BankInfo();
								b.setPrice(pubPriceList.get(i).getPrice());
								b.setAmount(pubPriceList.get(i).getAmount());
								b.setMaker(pubPriceList.get(i).getMaker());
								filteredPriceList.add(b);
							}
						}
					}
					// A new adapter and popup are created on every rebuild, replacing any popup
					// from an earlier number.
					popupAdapter = new BankPopupAdapter(this, filteredPriceList, true);
					pricePopup = new BankPopupWindow(this, this);
					pricePopup.setAdapter(popupAdapter);
					pricePopup.setOnAnchorTouchListener(this);
					popupOpened = true;
				}
			}
		}
	}

	/**
	 * 定义监听
	 * @return void
	 */
	private void initViews() {
		setHistory(this, R.string.phone_recharge_title);
		dataHelper = CacheHolder.getInstance();

		backButton = (Button) findViewById(R.id.head_back);
		phoneNumberEdit = (ForkEditText) findViewById(R.id.pho_number);
		repeatNumberEdit = (ForkEditText) findViewById(R.id.pho_num_again);
		contactButton = (ImageView) findViewById(R.id.b_contact);
		amountView = (TextView) findViewById(R.id.amount);
		nextButton = (Button) findViewById(R.id.phone_next_step);
		// 手机号初始化
		prefillMobile();

		amountEdit = (ForkEditText) findViewById(R.id.money_edittext);
		// The amount field takes no keyboard input and cannot gain focus; its text is set only
		// from onPopupitemClick or cleared in showPricePopup.
		amountEdit.setInputType(InputType.TYPE_NULL);
		dropdownArrow = (ImageView) findViewById(R.id.bank_sp);

		// 自定义输入框相关
		phoneNumberEdit.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
		phoneNumberEdit.setInputListener(this);
		repeatNumberEdit.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
		repeatNumberEdit.setInputListener(this);
		amountEdit.setIconResources(R.drawable.money_edit_bg, R.drawable.money_e, R.drawable.money_s);
		amountEdit.setInputListener(this);
		amountEdit.setFocusable(false);
		amountEdit.setFocusableInTouchMode(false);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens in device-manage mode or when any validation fails;
				// validateInputs has already marked the failing fields.
				if (!com.mividor.paybox.model.StatusManager.getInstance().requireDeviceManage(PhoneChargeAct.this)) { // 非设备管理模式
					if (validateInputs()) { // 验证所有输入
						Intent intent = new Intent(PhoneChargeAct.this, PhoneChargeComAct.class);
						Bundle bundle = new Bundle();
						// selectedIndex is assigned in onPopupitemClick, which also fills the amount
						// field, and showPricePopup clears both for another carrier; validateInputs
						// requires that field to be non-blank.
						BankInfo item = filteredPriceList.get(selectedIndex);

						bundle.putString("mobile", phoneNumberEdit.getText().toString());
						bundle.putString("price", item.getPrice()); 
						bundle.putString("amount", item.getAmount());
						bundle.putString("maker", item.getMaker()); 
						// The charge type is passed along with the selected price data for the
						// next screen.
						bundle.putString("phone_capture_pay", AppConstants.phoneChargeType);
						
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		contactButton.setOnClickListener(new View.OnClickListener() { // 读取联系人
					@Override
					public void onClick(View v) {
						pickContact();
					}
				});

		amountEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup. Both branches do nothing while pricePopup is null, which is
				// the case until an 11-character number has been entered with prices loaded.
				// setSelection receives -1 when nothing is chosen.
				if (popupVisible) {
					if (pricePopup != null) {
						popupVisible = false;
						pricePopup.dismiss();
					}
				} else {
					if (pricePopup != null) {
						popupVisible = true;
						pricePopup.setSelection(selectedIndex); // 设置当前选中
						pricePopup.showBelow(v, dropdownArrow);
					}
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneChargeAct.this.finish();
			}
		});

		// 初始化下一步按钮
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		// The next button starts out disabled; onInputChanged enables it once the required fields
		// are filled.
		nextButton.setClickable(false);
	}

	/**
	 * 验证所有输入，有错误进行提示
	 * @return Boolean 全部通过为true
	 */
	private Boolean validateInputs() {
		// Every check runs instead of returning at the first failure, so each bad field gets its
		// error mark. With a picked contact only the main number and the amount are checked.
		Boolean ok = true;
		if (contactPicked == true) {
			if (!com.mividor.paybox.helper.InputValidator.checkPhone(this, phoneNumberEdit.getText().toString())) {
				phoneNumberEdit.showErrorIconRes();
				ok = false;
			}
		} else {
			if (!com.mividor.paybox.helper.InputValidator.checkPhone(this, phoneNumberEdit.getText().toString())) {
				phoneNumberEdit.showErrorIconRes();
				ok = false;
			}
			if (!com.mividor.paybox.helper.InputValidator.checkPhone(this, repeatNumberEdit.getText().toString())) {
				repeatNumberEdit.showErrorState();
				ok = false;
			}
			if (!com.mividor.paybox.helper.InputValidator.checkPhoneSame(this, phoneNumberEdit.getText().toString(),
					repeatNumberEdit.getText().toString())) {
				ok = false;
			}
		}
		if (!com.mividor.paybox.helper.InputValidator.checkNotBlank(this, amountEdit.getText().toString())) {
			amountEdit.showErrorIconRes();
			ok = false;
		}
		return ok;
	}

	/**
	 * 读取手机联系人
	 * @return void
	 */
	private void pickContact() {
		try {
			Intent in = new Intent();
			in.setAction("android.intent.action.PICK");
			in.setData(ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 is the one handled in onActivityResult. If no activity handles the
			// pick action, startActivityForResult throws and the exception is swallowed here, so
			// the tap has no effect.
			startActivityForResult(in, 1);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取bundle中的手机号
	 * @return void
	 */
	private void fillMobileFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The same number goes into both fields, so the repeat-match check passes without
			// retyping.
			if (bundle != null && intent.getExtras().containsKey("mc_mobile")) {
				phoneNumberEdit.setText(bundle.getString("mc_mobile"));
				repeatNumberEdit.setText(bundle.getString("mc_mobile"));
				intent.removeExtra("mc_mobile");
			}
		}
	}

	/**
	 * 手机号填充
	 * @return void
	 */
	private void prefillMobile() {
		// Reads the merchant id held by the application object as the phone number, so app must
		// already be assigned; onCreate sets it before calling initViews.
		String phoneNumber = app.getMerchantId();
		new InputValidator();
		if (!InputValidator.isEmpty(phoneNumber)) {
			phoneNumberEdit.setText(phoneNumber); // 设置商户ID
		}
	}

	@Override
	public void onFocusLost(View lostView, boolean hasFocus) { // 当其中一个EditText失去焦点，验证字段
		// Each field is checked when it loses focus; the amount field is marked only when it is
		// empty.
		if (lostView == phoneNumberEdit) { // 电话号码
			if (!com.mividor.paybox.helper.InputValidator.checkPhone(this, phoneNumberEdit.getText().toString())) {
				phoneNumberEdit.showErrorIconRes();
			}
		} else if (lostView == repeatNumberEdit) { // 重复电话号码
			if (!com.mividor.paybox.helper.InputValidator.checkPhone(this, repeatNumberEdit.getText().toString())) {
				repeatNumberEdit.showErrorState();
			}
		} else if (lostView == amountEdit
				&& com.mividor.paybox.helper.InputValidator.isEmpty(amountEdit.getText().toString())) { // 金额
			amountEdit.showErrorIconRes();
		}
	}

	@Override
	public void onInputChanged(EditText sender) { // 当其中一个EditText内容编辑框，设置下一步按钮可用状态或禁用
		if (sender == amountEdit) {
			if (!com.mividor.paybox.helper.InputValidator.isEmpty(amountEdit.getText().toString())) {
				amountEdit.showHintIconRes();
			} else {
				amountEdit.showIconRes();
			}
		}
		// Clearing the main number shows the repeat field again and drops the contact mode, so
		// both fields are required from then on.
		if (com.mividor.paybox.helper.InputValidator.isEmpty(phoneNumberEdit.getText().toString())) {
			repeatNumberEdit.setVisibility(View.VISIBLE);
			contactPicked = false;
		}
		// Only edits to the main number rebuild the popup, because only they can change the
		// carrier prefix.
		if (sender == phoneNumberEdit) { // 根据电话运营商，获取比价
			showPricePopup();
		}
		if (contactPicked == true) {
			if (com.mividor.paybox.helper.InputValidator.isEmpty(phoneNumberEdit.getText().toString())
					|| com.mividor.paybox.helper.InputValidator.isEmpty(amountEdit.getText().toString())) {
				nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
				nextButton.setClickable(false);
			} else {
				nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
				nextButton.setClickable(true);
			}
		} else {
			String phoneNumber = phoneNumberEdit.getText().toString();
			String phoneNumberAgain = repeatNumberEdit.getText().toString();
			// A mismatch is flagged only once both fields hold 11 characters, so partial typing is
			// not marked as an error.
			if (phoneNumber.length() == 11 && phoneNumberAgain.length() == 11) {
				if (!com.mividor.paybox.helper.InputValidator.checkPhoneSame(this,phoneNumber,phoneNumberAgain)) {
					repeatNumberEdit.showErrorState();
				}
			}
			if (com.mividor.paybox.helper.InputValidator.isEmpty(phoneNumber)
					|| com.mividor.paybox.helper.InputValidator.isEmpty(phoneNumberAgain)
					|| com.mividor.paybox.helper.InputValidator.isEmpty(amountEdit.getText().toString())) {
				nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
				nextButton.setClickable(false);
			} else {
				nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
				nextButton.setClickable(true);
			}
		}
	}

	@Override
	public void onAnchorTouch(boolean focus) {
		// The popup reports anchor touches here so that popupVisible matches its real state and
		// the next amount click toggles the right way.
		popupVisible = focus;
	}

	public void showInvalidHints() {
		phoneNumberEdit.showHintIfInvalid();
		repeatNumberEdit.showHintIfInvalid();
		amountEdit.showHintIfInvalid();
	}

	/**
	 * 读取联系人
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String stringPhone = null;
		// The outer switch is on the result code and the inner one on the request code; cancelled
		// or unrelated results go to the superclass.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uriPhone = data.getData();
					if (uriPhone != null) {
						// managedQuery returns a cursor whose lifecycle is managed by the
						// activity, so it is not closed here, unlike crPhone below.
						Cursor cr = managedQuery(uriPhone, null, null, null, null);
						if (cr.moveToFirst()) {
							String hasPhone = cr.getString(cr.getColumnIndex(Contacts.HAS_PHONE_NUMBER)); // 是否有联系电话
							String contactId = cr.getString(cr.getColumnIndex(Contacts._ID)); // 联系人的ID
							// HAS_PHONE_NUMBER holds "1" when the contact has at least one number.
							boolean isHasPhone = Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false");
							if (isHasPhone) { // 有联系号码
								// Queries every phone row for the contact id. The loop keeps the
								// last number, so a contact with several numbers fills in the last
								// one, and each number is also set as the window title along the
								// way.
								Cursor crPhone = getContentResolver().query(Phone.CONTENT_URI, null,
										Phone.CONTACT_ID + " = " + contactId, null, null); // 条件查询
								while (crPhone.moveToNext()) {
									stringPhone = crPhone.getString(crPhone.getColumnIndex(Phone.NUMBER)); // 联系号码
									setTitle(stringPhone);
								}
								crPhone.close();
							}
						}
						// A contact without a number leaves stringPhone null, which becomes ""
						// here and clears the number field.
						stringPhone = stripWhitespace(stringPhone);// 去掉空白字符
						System.out.println("发送短信 : " + stringPhone);
						phoneNumberEdit.setText(stringPhone);
						contactPicked = true;
						repeatNumberEdit.setVisibility(View.GONE);
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
				return;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_charge_act);
		// app must be set before initViews, since prefillMobile reads the merchant id from it.
		app = (ZFTApp) getApplication();
		initViews();
		AppActivityStack.registerListActivity(this);
	}

	@Override
	protected void onDestroy() { // 清空无体内容
		super.onDestroy();
		if (app == null) {
			app = (ZFTApp)getApplication();
		}
		// Clears the user and merchant ids held by the application object, including the merchant
		// id that prefillMobile reads.
		app.setUserId(null);
		app.setMerchantId(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is treated as hidden after a pause, so the next amount click shows it rather
		// than trying to dismiss it.
		popupVisible = false;
	}

	@Override
	public void onPopupitemClick(View v) {
		pricePopup.dismiss(); // 关闭弹出窗口
		popupVisible = false;
		// The clicked view's tag is used as an index into filteredPriceList. The loop keeps the
		// last entry with the same carrier and price; for example, with prices 30, 50 and 100 and
		// tag 1, selectedIndex becomes 1 and the amount field shows 50.
		int index = (Integer) v.getTag();
		String pre = phoneNumberEdit.getText().toString();
		// Math.min keeps substring in range for numbers shorter than three characters.
		String carrier = com.mividor.paybox.model.StatusManager.getInstance().getCarrier(
				pre.substring(0, Math.min(3, pre.length())));
		for (int i = 0; i < filteredPriceList.size(); i++) {
			if (filteredPriceList.get(i).getMaker().equals(carrier)
					&& filteredPriceList.get(i).getPrice().equals(filteredPriceList.get(index).getPrice())) {
				selectedIndex = i;
				this.amountEdit.setText(filteredPriceList.get(selectedIndex).getPrice());
				amountView.setText(filteredPriceList.get(selectedIndex).getAmount() + "元");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills the fields from mc_mobile on the first resume only: the extra is then removed, so a
		// number picked or typed since stays.
		this.fillMobileFromIntent();
		// The cached list is null while still loading, in which case the popupItems loop below is
		// skipped and showPricePopup shows the loading dialog.
		phonePriceList = (List<BankInfo>) dataHelper.getDataCache().get("pubPhonePriceListInfo");
		popupItems = new ArrayList<String>();
		popupItems.clear();
		for (int i = 0; phonePriceList != null && i < phonePriceList.size(); i++) {
			// Builds one label per cached entry from its face value, amount and maker.
			popupItems.add("面值" + phonePriceList.get(i).getPrice() + " 金额" + phonePriceList.get(i).getAmount()
					+ " " + phonePriceList.get(i).getMaker());
		}
		// The popup is rebuilt on every resume so that it reflects a price list cached while the
		// screen was in the background.
		showPricePopup();
		// Restores the repeat field's visibility from contactPicked, since the contact pick result
		// arrives before this resume.
		if (contactPicked == true) {
			repeatNumberEdit.setVisibility(View.GONE);
		} else {
			repeatNumberEdit.setVisibility(View.VISIBLE);
		}
		showInvalidHints();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = false;
	}
}
