/*
 * Shows the bank names from the cached bank list as a single-choice list. On next, it stores the
 * chosen bank's name and code and the card type on the host, then switches pages. The list is
 * rebuilt in every onResume, so data fetched while the user was away appears on return. bankList
 * and the list rows share their positions, which lets the checked position index bankList
 * directly.
 */
package com.mividor.paybox.view.personal.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.model.StatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通快捷支付：选择银行和卡类型。The bank comes from the cached public bank list; the choice is kept on
 * OpenQuickAct (card_type "1" debit, "2" credit) and leads to the debit or the credit card page.
 */
public class SelectBankFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private OpenQuickAct activity;
	private ListView bankListView;
	private RadioButton creditRadio;
	private Button nextButton;
	/**
	 * In the same order as the adapter rows; null while the cache has no list.
	 */
	private List<BankInfo> bankList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_bank, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		activity = (OpenQuickAct) context;
		bankListView = (ListView) rootView.findViewById(R.id.bank_list);
		creditRadio = (RadioButton) rootView.findViewById(R.id.credit_card);
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		bankListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setTitle(R.string.open_quick_pay);
		addOnclickListener(nextButton);
		setClickActionListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		bankList = CacheAccessor.getBankList();
		// With no cache the adapter stays unset, so no row can be checked and next only shows the
		// prompt.
		if (bankList == null) {
			// 公共数据未加载时先请求，返回本页后再显示
			StatusManager.getInstance().fetchPubData(activity);
			return;
		}
		List<String> bankNames = new ArrayList<String>();
		for (BankInfo bank : bankList) {
			bankNames.add(bank.getBankName());
		}
		bankListView.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_single_choice, bankNames));
	}

	@Override
	public void onPreClick(View view) {
		if (view.getId() != R.id.next_btn) {
			return;
		}
		// INVALID_POSITION when no row is checked, for example before the first tap.
		int position = bankListView.getCheckedItemPosition();
		if (bankList == null || position == ListView.INVALID_POSITION) {
			ToastUtil.show(activity, "请选择开户银行");
			return;
		}
		boolean credit = creditRadio.isChecked();
		activity.setBankName(bankList.get(position).getBankName());
		activity.setBankCode(bankList.get(position).getBankCode());
		// Only the credit radio decides: checked gives "2" and page three, otherwise "1" and page
		// two.
		activity.setCardType(credit ? "2" : "1");
		activity.showPage(credit ? BaseFragmentActivity.PageIndex.THREEFRAGMENT
				: BaseFragmentActivity.PageIndex.TWOFRAGMENT);
	}

	@Override
	public void onPostClick(View view) {
		if (view.getId() == R.id.head_back) {
			// Back on this first step closes the whole host.
			activity.finish();
		}
	}
}
