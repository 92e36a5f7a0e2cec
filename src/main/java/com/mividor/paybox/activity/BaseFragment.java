/*
 * Base fragment: onAttach stores the host context and an inflater and registers with EventBus, and
 * onDetach unregisters. onCreateView runs initView and then setHeadView, which binds any header
 * views found under rootView to this fragment's onClick. onClick forwards to an optional
 * ClickActionListener. Subclasses must set rootView in initView for the header binding to happen.
 * Helpers show common toasts and encrypt a password field's text according to the current card
 * reader type.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.model.device.CSwipeCardReader;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.Events.FailureEvent;
import com.mividor.paybox.model.Events.FinishEvent;
import com.mividor.paybox.model.Events.SuccessEvent;
import com.mividor.paybox.model.security.PasswordEncryptor;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

/**
 * Fragment基类，Fragment均应继承此自定义基类，提供基本方法
 * 
 * 
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	private String TAG = "BaseFragment";
	protected LayoutInflater layoutInflater;
	protected Context context;
	protected View rootView;
	protected RelativeLayout leftBtnLayout;
	protected boolean first = false;
	/**
	 * Free-form tag, empty by default; only read and written through getMark and setMark here.
	 */
	private String mark = "";
	/**
	 * 点击事件监听器接口
	 * 
	 * 
	 */
	public interface ClickActionListener {
		/**
		 * Fragment中Button事件分发前调用
		 * 
		 * @param widget
		 */
		void onPreClick(View widget);

		/**
		 * Fragment中Button事件分发后调用
		 * 
		 * @param widget
		 */
		void onPostClick(View widget);
	}

	/** 点击事件监听器 */
	protected BaseFragment.ClickActionListener listener;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		layoutInflater = LayoutInflater.from(context);
		// Paired with the unregister in onDetach, so events are delivered only while the fragment
		// is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs first, so rootView can be set before setHeadView checks it.
		initView();
		setHeadView();
		// Fragment's default onCreateView returns null, so this class shows no view unless a
		// subclass returns one.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initView() {
	}

	@Override
	public void onClick(View v) {
		// Both callbacks run back to back with nothing between them here; with no listener set, a
		// click does nothing in this class.
		if (listener != null) {
			listener.onPreClick(v);
			listener.onPostClick(v);
		}
	}

	/**
	 * 顶部公共条
	 */
	public void setHeadView() {
		// Each header view is checked on its own, so a layout missing some of them still gets the
		// others bound; a null rootView binds none.
		if (rootView != null && rootView.findViewById(R.id.head_back) != null) {
			addOnclickListener(rootView.findViewById(R.id.head_back));
		}
		if (rootView != null && rootView.findViewById(R.id.head_title) != null) {
			addOnclickListener(rootView.findViewById(R.id.head_title));
		}
		if (rootView != null
				&& rootView.findViewById(R.id.head_operate) != null) {
			addOnclickListener(rootView.findViewById(R.id.head_operate));
		}

	}

	public void setTitle(int titleResId) {
		// Unlike setHeadView this does not check rootView, so it must be called only after
		// rootView is set.
		if (rootView.findViewById(R.id.head_title) != null) {
			((TextView) rootView.findViewById(R.id.head_title))
					.setText(context.getString(titleResId));
		}
	}

	
	/**
	 * 设置顶部左按钮不可见
	 */
	public void setBackBtnGone() {
		if(rootView!=null)
			if (rootView.findViewById(R.id.head_back) != null) {
				rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
			}
	}

	/**
	 * Fragment中点击事件
	 * 
	 * @param view
	 */
	public void addOnclickListener(View view) {
		view.setOnClickListener(this);
	}

	/**
	 * 主线程中接受到响应成功事件
	 * 
	 * @param e
	 */
	public void onEventMainThread(SuccessEvent e) {
	}

	/**
	 * 主线程中接受到响应失败事件
	 * 
	 * @param e
	 */
	public void onEventMainThread(FailureEvent e) {
	}

	/**
	 * 主线程中接受到响应完成事件
	 * 
	 * @param e
	 */
	public void onEventMainThread(FinishEvent e) {
	}

	/**
	 * 设置点击监听器
	 * 
	 * @param listener
	 */
	public void setClickActionListener(ClickActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same as BaseActivity.onPause: the shared loading dialog is dismissed whenever the
		// fragment pauses.
		LoadingDialog2.getInstance().dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns a string for a saved object; BaseFragmentActivity implements it and returns the
	 * written file's path.
	 */
	public interface ImageSaver {
		String saveImage(Object obj);
	}
	
	/**
	 * 获取当前程序实例
	 * 
	 * @return
	 */
	public ZFTApp zftApp() {
		// getActivity is null once detached, so call this only while attached.
		return (ZFTApp) getActivity().getApplication();
	}

	/**
	 * 数据获取完毕
	 */
	protected void showDataFinishToast(){
		ToastUtil.show(context, this.getString(R.string.all_data_finish));
	}

	/**没有数据*/
	protected void showNoDataToast(){
		ToastUtil.show(context, this.getString(R.string.inquire_no_data));
	}

	/**
	 * ForkEditText对密码加密
	 * @param fet
	 * @return
	 */
	protected String setPassRSA(ForkEditText fet) {
		// The encryptor's swipe mode is static shared state, so it is set again on every call from
		// the current reader type before encrypting.
		if(DeviceController.getInstance().getCardReader() instanceof  CSwipeCardReader){
			PasswordEncryptor.setSwipeMode(true);
		}else{
			PasswordEncryptor.setSwipeMode(false);
		}
		return PasswordEncryptor.encrypt(fet.getText().toString());
	}
	
}
