/*
 * Shows the help page inside MoreInfoAct. Each of four rows opens AgreementAct with an agreement
 * URL and a title, and the back action returns to page FIRSTFRAGMENT. It also defines an
 * expandable-list adapter that turns the groupTitles and childTitles string resources into group
 * rows with an expand indicator and plain text child rows built by createChildView.
 */
package com.mividor.paybox.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.activity.more.MoreInfoAct;
import com.mividor.paybox.config.AppConstants;

public class HelpFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private MoreInfoAct activity;
	private ExpandableListView listView;
	private LinearLayout headerLayout;
	private TextView headerText;
	private int selectedGroup = -1;

	private RelativeLayout helpOneLayout;
	private RelativeLayout helpTwoLayout;
	private RelativeLayout helpThreeLayout;
	private RelativeLayout helpFourLayout;

	/**
	 * groupTitles and childTitles are parallel. childTitles[g] holds the child string ids of group
	 * g, so both outer arrays must keep the same length; here that is one group with four
	 * children.
	 */
	private int[] groupTitles = new int[] { R.string.help_ten };

	private int[][] childTitles = new int[][] { { R.string.help_ten_instroduce_1,
			R.string.help_ten_instroduce_2, R.string.help_ten_instroduce_3,
			R.string.help_ten_instroduce_4 } };
	/**
	 * Group and child ids are simply their positions. hasStableIds reports them stable, and
	 * nothing here reassigns the arrays.
	 */
	private ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the string resource id boxed as an Integer, not the text; getChildView
			// resolves the text itself.
			return HelpFragment.this.childTitles[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return createChildView(getResources().getString(HelpFragment.this.childTitles[groupPosition][childPosition]));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return HelpFragment.this.childTitles[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return HelpFragment.this.groupTitles[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return HelpFragment.this.groupTitles.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Each call inflates a new row from expand_list_item; convertView is not reused.
			LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.expand_list_item,
					null);
			TextView textView = (TextView) view
					.findViewById(R.id.group_txt);
			textView.setText(getResources().getString(HelpFragment.this.groupTitles[groupPosition]));
			ImageView imageView = (ImageView) view
					.findViewById(R.id.group_img);
			// Expanded groups get green text and the up image, collapsed ones black text and the
			// down image.
			if (isExpanded) {
				textView.setTextColor(getResources().getColor(R.color.green));
				imageView.setBackgroundResource(R.drawable.up);
			} else {
				imageView.setBackgroundResource(R.drawable.down);
				textView.setTextColor(getResources().getColor(R.color.black));
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	/**
	 * Builds each child row in code as a full-width TextView with black, left-aligned text on the
	 * gray-white background. setPadding takes raw pixels, so 36 and 10 are not scaled by screen
	 * density.
	 */
	public TextView createChildView(String title) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);

		TextView view = new TextView(activity);
		view.setLayoutParams(lp);
		view.setGravity(Gravity.LEFT);
		view.setBackgroundColor(getResources().getColor(R.color.gray_white));
		view.setTextColor(getResources().getColor(R.color.black));
		view.setPadding(36, 10, 36, 10);
		view.setText(title);
		return view;
	}

	@Override
	public void onPreClick(View v) {
		// Every case opens AgreementAct with an agreement URL from AppConstants under the "urlK"
		// extra and a fixed Chinese title under "title". Only those two values differ between the
		// four rows.
		Intent intent;
		switch (v.getId()) {
		case R.id.help_one:
			intent = new Intent(activity, AgreementAct.class);
			intent.putExtra("urlK", AppConstants.userAccountAgreementUrl);
			intent.putExtra("title", "用户账户");
			startActivity(intent);
			break;
		case R.id.help_two:
			intent = new Intent(activity, AgreementAct.class);
			intent.putExtra("urlK", AppConstants.equipmentUseAgreementUrl);
			intent.putExtra("title", "设备使用");
			startActivity(intent);
			break;
		case R.id.help_three:
			intent = new Intent(activity, AgreementAct.class);
			intent.putExtra("urlK", AppConstants.payBusinessAgreementUrl);
			intent.putExtra("title", "支付业务");
			startActivity(intent);
			break;
		case R.id.help_four:
			intent = new Intent(activity, AgreementAct.class);
			intent.putExtra("urlK", AppConstants.returnAndChangeAgreementUrl);
			intent.putExtra("title", "退换货政策");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Back returns to MoreInfoAct's first page rather than finishing the activity.
			activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
			break;
		}
	}

	@Override
	public void initView() {

		activity = (MoreInfoAct) this.context;
		setTitle(R.string.normal_help);

		// The four rows are looked up by id and passed to addOnclickListener; their ids are the
		// cases onPreClick handles.
		helpOneLayout = (RelativeLayout) rootView.findViewById(R.id.help_one);
		helpTwoLayout = (RelativeLayout) rootView.findViewById(R.id.help_two);
		helpThreeLayout = (RelativeLayout) rootView
				.findViewById(R.id.help_three);
		helpFourLayout = (RelativeLayout) rootView.findViewById(R.id.help_four);

		addOnclickListener(this.helpOneLayout);
		addOnclickListener(this.helpTwoLayout);
		addOnclickListener(this.helpThreeLayout);
		addOnclickListener(this.helpFourLayout);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before the base onCreateView runs, so rootView is already set when it is
		// called.
		this.rootView = inflater.inflate(R.layout.fragment_help_web, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}



}
