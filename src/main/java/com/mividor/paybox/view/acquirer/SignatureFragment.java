/*
 * A signature screen: the user draws with a finger, the drawing is saved as an image, and the next
 * step depends on which activity hosts the fragment. initView finds the host and sets sourceType,
 * which most later branches read. The inner SignaturePad keeps strokes in an off-screen bitmap.
 * Lifting the finger enables the next button, and clearing disables it again. On confirm, the
 * bitmap is saved to a file. For signature and cancel hosts the file is uploaded, and the image
 * reference the server returns (signImage) goes into a receipt or revoke request; its callbacks
 * delete the file, store or parse the result and switch the host to a page. onResume forces
 * landscape full screen and onPause removes the fullscreen flags.
 */
package com.mividor.paybox.view.acquirer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.c.net.action.ImageUploader;
import com.c.net.action.UploadAction;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragment.ClickActionListener;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.BaseFragmentActivity.PageIndex;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.activity.acquirer.SignatureAct;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.DateUtil;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.HostHelper.DefaultCallback;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.ReceiptParser;
import com.mividor.paybox.model.xml.RevokeAcquirerParser;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.data.ResultHolder;
import com.mividor.paybox.widget.BasePopupWindow.OnPopupItemClickListener;
import com.mividor.paybox.widget.DrawFinishFragmentLayout;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureFragment extends BaseFragment implements ClickActionListener,DrawFinishCallback,OnPopupItemClickListener {
	/**
	 * Used as the log tag and as the request tag passed to HostHelper.
	 */
	private String tag = "SignatureFragment";
	private ImageButton cleanButton;
	private Button nextButton;
	/**
	 * onDrawFinish later overwrites width and height with the sketchpad frame's size; only bitmaps
	 * created after that (a new pad or clear()) use the frame size, otherwise screen width by 480.
	 */
	private int width = DateFormatter.getScreenWidth();//签名区域的宽，为全屏宽
	private int height = 480;//签名区域的高
	SignaturePad signaturePad;
	DrawFinishFragmentLayout drawLayout;
	private BaseFragmentActivity activity;
	private DeviceController device;
	/**
	 * These three names are only tags compared with sourceType; they are not looked up as classes.
	 */
	private final String signatureActName = "SignatureAct";
	private final String cancelActName = "CancleActionAct";
	private LinearLayout consumeMoneyLayout;
	private RelativeLayout signatureTipLayout;
	private ImageView separateLine;
	private TextView moneyText,moneyTipText,signatureTime;
	/**
	 * Set from the "datas" field of a valid upload response and read by both request builders, so
	 * the builders only carry an image reference after a successful upload.
	 */
	private String signImage;
	private final String buyDeviceName = "BuyDevice";
	/**
	 * Stays at this default if initView finds none of the three known host activities.
	 */
	private String sourceType = signatureActName;

	@Override
	public void onPreClick(View v) {
		// The next button only becomes clickable in SignaturePad.onTouchEvent on ACTION_UP, so
		// confirm normally follows at least one finished stroke.
		switch (v.getId()) {
		case R.id.signature_clean:// 清空
			signaturePad.clear();
			break;
		case R.id.next_btn:// 确定签名
			// The loading dialog is shown only for SignatureAct and CancleActionAct hosts; a
			// BuyDeviceAct host gets no dialog and, below, no upload.
			if(activity instanceof SignatureAct){
				LoadingDialog2.getInstance().show(activity, (SignatureAct) activity);
			}else if(activity instanceof CancleActionAct){
				LoadingDialog2.getInstance().show(activity, ((CancleActionAct) activity));
			}
			Bitmap signatureBitmap = signaturePad.getBitmap();
			// The saved path is passed down into the request callbacks so they can delete the file
			// once a reply arrives.
			String filePath = activity.saveImage(signatureBitmap);
			// For the buy-device host the image is not uploaded and this fragment does not delete
			// the saved file; the host just moves to FOURFRAGMENT.
			if(sourceType.equals(buyDeviceName)){
				activity.showPage(PageIndex.FOURFRAGMENT);  
			}else if(sourceType.equals(signatureActName)){
				uploadSignature(filePath);
			}else if(sourceType.equals(cancelActName)){
				uploadSignature(filePath);
			}
			
			break;
		}

	}

	/**
	 * With no network it only closes the dialog and shows a toast: nothing is sent and the file
	 * stays. Otherwise the upload's response, checked in isValidResponse, triggers the second
	 * request.
	 */
	private void uploadSignature(final String filePath) {
		if(!NetworkUtils.isNetworkAvailable(context)){
			LoadingDialog2.getInstance().dismiss();
			ToastUtil.show(context, context.getString(R.string.net0001));
		}else{
			ImageUploader.uploadImage(AppConstants.uploadUrl, filePath, activity, new UploadAction() {

				// Left empty because all follow-up work is started from isValidResponse.
				@Override
				public void onSuccess(ResultHolder result) {
					
				}

				@Override
				public boolean isValidResponse(String responseString) {
					// Only a JSON body whose "error" is "0" counts as valid; for any other the wait
					// dialog is closed here and UploadAction shows its error toast. Once a follow-up
					// request has been sent the method returns true at once.
					boolean valid = false;
					try {
						JSONObject json = new JSONObject(responseString);
						if(json.getString("error").equals("0")){
							valid = true;
							signImage = json.getString("datas");
							// Built for both hosts, but only its null check guards both branches;
							// the cancel branch sends buildRevokeRequest instead. If the host
							// intent has no extras this is null, no second request is sent, and
							// the method still returns true since valid is already set.
							RequestParams params = buildReceiptRequest();
							if(params !=null){
								if(sourceType.equals(signatureActName)){
									HostHelper.requestDataWithCallback(activity, AppConstants.receiptUrl, tag, false, new DefaultCallback() {

										@Override
										public void onError(Context mContext, String url, String res) {
											// A server-side error: the local file is deleted, the
											// message res is handed to SignatureAct, and the host
											// switches to THREEFRAGMENT.
											deleteFile(filePath);
											((SignatureAct) activity).setSignatureData(res);
											LoadingDialog2.getInstance().dismiss();
											activity.showPage(PageIndex.THREEFRAGMENT);
										}

										@Override
										public void onSuccess(String responseString) {
											deleteFile(filePath);
											// Posts a DataEvent with a null payload to EventBus
											// subscribers and refreshes user info; the receipt is
											// parsed into the ReceiptParser singleton before
											// TWOFRAGMENT is shown.
											EventBus.getDefault().post(new Events.DataEvent(null));
											StatusManager manager = StatusManager.getInstance();
											manager.fetchUserInfo(activity);
											ReceiptParser.getInstance().parseReceipt(responseString);
											LoadingDialog2.getInstance().dismiss();
											activity.showPage(PageIndex.TWOFRAGMENT);
										}
										@Override
										public void onFailure(Throwable error, String content) {
											// The message depends on the network state at failure
											// time: with a network, timeout_please_again; without
											// one, get_data_timeout.
											super.onFailure(error, content);
											deleteFile(filePath);
											String errString ="";
											if(NetworkUtils.isNetworkAvailable(context)){
												errString = context.getString(R.string.timeout_please_again);
											}else{
												errString = context.getString(R.string.get_data_timeout);
											}
											((SignatureAct) activity).setSignatureData(errString);
											activity.showPage(PageIndex.THREEFRAGMENT);
											
										}
									}, params);
									// Returning true marks the upload reply as valid; the outcome
									// from here on is handled only by the callbacks above.
									return true;
								}else if(sourceType.equals(cancelActName)){
									// Sends the revoke request to revokeTradeUrl; errors and
									// failures lead to SIXFRAGMENT, success to FIVEFRAGMENT.
									HostHelper.requestDataWithCallback(activity, AppConstants.revokeTradeUrl, tag, false, new DefaultCallback() {

										@Override
										public void onError(Context mContext, String url, String res) {
											deleteFile(filePath);
											((CancleActionAct) activity).setFailMessage(res);
											LoadingDialog2.getInstance().dismiss();
											activity.showPage(PageIndex.SIXFRAGMENT);
										}

										@Override
										public void onSuccess(String responseString) {
											deleteFile(filePath);
											EventBus.getDefault().post(new Events.DataEvent(null));
											StatusManager manager = StatusManager.getInstance();
											manager.fetchUserInfo(activity);
											if(sourceType.equals(cancelActName)){
												// The revoke result is parsed into the
												// RevokeAcquirerParser singleton before FIVEFRAGMENT
												// is shown.
												RevokeAcquirerParser.getInstance().parse(responseString);
												LoadingDialog2.getInstance().dismiss();
												activity.showPage(PageIndex.FIVEFRAGMENT);
											}
										}
										
										@Override
										public void onFailure(Throwable error, String content) {
											deleteFile(filePath);
											super.onFailure(error, content);
											
											String errString ="";
											if(NetworkUtils.isNetworkAvailable(context)){
												errString = context.getString(R.string.timeout_please_again);
											}else{
												errString = context.getString(R.string.get_data_timeout);
											}
											
											((CancleActionAct) activity).setFailMessage(errString);
											activity.showPage(PageIndex.SIXFRAGMENT);
										}
									}, buildRevokeRequest());
									
									
									return true;
								}
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!valid){
						LoadingDialog2.getInstance().dismiss();
					}
					return valid;
				}

				@Override
				public void onFailure(Exception error) {
					// A transport failure of the upload only closes the dialog; the saved file is
					// not deleted on this path.
					LoadingDialog2.getInstance().dismiss();
				}
			});
		}
	}

	/**
	 * Casts activity to CancleActionAct before any check, so it can only run on that host.
	 * trans_id comes from the intent and every other card field from the host's getters. It
	 * returns null only when the intent is null.
	 */
	public RequestParams buildRevokeRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		Intent intent = activity.getIntent();
		CancleActionAct cancelAct = (CancleActionAct) activity;
		if(intent != null){
			map.put("tradeId", "c_revokeTrade");
			map.put("trans_id", intent.getStringExtra("trans_id"));
			map.put("sn", cancelAct.getSn());
			map.put("account_no", cancelAct.getAccountNo());
			map.put("trans_pwd", cancelAct.getTransPwd());
			map.put("sign_img", signImage);
			map.put("enc_tracks", cancelAct.getEncTracks());
			map.put("random_number", cancelAct.getRandomNumber());
			map.put("expiry_dt", cancelAct.getCardExpiryDate());
			map.put("track1_len", cancelAct.getTrack1Len());
			map.put("track2_len", cancelAct.getTrack2Len());
			map.put("track3_len", cancelAct.getTrack3Len());
			map.put("terminal_type", cancelAct.getTerminalType());
			map.put("mac", cancelAct.getMac());
			map.put("plaintext_track2", cancelAct.getPlaintextTrack2());
			map.put("plaintext_track3", cancelAct.getPlaintextTrack3());
			map.put("cardType", cancelAct.getCardType());
			map.put("ICSN", cancelAct.getIcSerialNumber());
			map.put("ICData", cancelAct.getIcData());
			
			
			return new RequestParams(map);
		}
		return null;
	}

	/**
	 * Reads every card field from the intent extras. Some keys differ from the sent names, e.g.
	 * trans_amount comes from "transAmount" and enc_tracks from "track2". A missing key gives a
	 * null value through Bundle.getString. Returns null when there are no extras.
	 */
	public RequestParams buildReceiptRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		if(intent != null && bundle != null){
			map.put("tradeId", "c_receipt");
			map.put("trans_amount", bundle.getString("transAmount"));
			map.put("account_no", bundle.getString("account_no"));
			map.put("trans_pwd", bundle.getString("transPwd"));
			map.put("sn", bundle.getString("sn"));
			map.put("sign_img", signImage);
			map.put("enc_tracks", bundle.getString("track2"));
			map.put("random_number", bundle.getString("random_number"));
			map.put("expiry_dt", bundle.getString("expiry_dt"));
			map.put("track1_len", bundle.getString("track1_len"));
			map.put("track2_len", bundle.getString("track2_len"));
			map.put("track3_len", bundle.getString("track3_len"));
			map.put("terminal_type", bundle.getString("terminal_type"));
			map.put("mac", bundle.getString("mac"));
			map.put("plaintext_track2", bundle.getString("plaintext_track2"));
			map.put("plaintext_track3", bundle.getString("plaintext_track3"));
			map.put("cardType", bundle.getString("cardType"));
			map.put("ICSN", bundle.getString("ICSN"));
			map.put("ICData", bundle.getString("ICData"));
			
			
			return new RequestParams(map);
		}
		return null;
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		// Back closes the host activity outright, whichever host it is.
		case R.id.head_back:// 退出
			activity.finish();
			break;
		}
	}

	/**
	 * File.delete reports a missing file by returning false, which is ignored here. A null path
	 * makes the File constructor throw NullPointerException, which is logged.
	 */
	public void deleteFile(String filePath) {
		try {
			File oldFile = new File(filePath);
			oldFile.delete();
		} catch (Exception e) {
			FileLogger.logWithTag(tag,"delete file error");
			e.printStackTrace();
		}
		
	}

	@Override
	public void initView() {
		// activity and sourceType must be set first, since the layout choices below and every
		// click handler read them.
		if(context instanceof SignatureAct){
			activity = ((SignatureAct) context);
			sourceType = signatureActName;
		}else if(context instanceof BuyDeviceAct){
			activity = ((BuyDeviceAct) context);
			sourceType = buyDeviceName;
		}else if(context instanceof CancleActionAct){
			activity = (CancleActionAct) context;
			sourceType = cancelActName;
		}
		setClickActionListener(this);
		device = DeviceController.getInstance();
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		// The pad is created in code and added to the sketchpad, whose draw-finish callback
		// reports the frame size to onDrawFinish.
		signaturePad = new SignaturePad(context);
		drawLayout = (DrawFinishFragmentLayout) rootView.findViewById(R.id.sketchpad);
		drawLayout.setDrawFinishListener(this);
		drawLayout.addView(signaturePad);
		signaturePad.requestFocus();
		cleanButton = (ImageButton) rootView.findViewById(R.id.signature_clean);
		consumeMoneyLayout = (LinearLayout) rootView.findViewById(R.id.consume_money);
		separateLine = (ImageView) rootView.findViewById(R.id.separate_line);
		signatureTime = (TextView) rootView.findViewById(R.id.signature_time);
		moneyText = (TextView) rootView.findViewById(R.id.money);
		moneyTipText = (TextView) rootView.findViewById(R.id.money_tip);
		signatureTime.setText(DateUtil.getDateTimeString());
		signatureTipLayout = (RelativeLayout) rootView.findViewById(R.id.signature_tip);
		// Buy-device hides the amount row, separator and tip. The cancel and signature hosts show
		// their amount from the intent with a yuan suffix, read from "trans_amount" or "money"
		// respectively.
		if(sourceType.equals(buyDeviceName)){
			consumeMoneyLayout.setVisibility(View.GONE);
			separateLine.setVisibility(View.GONE);
			signatureTipLayout.setVisibility(View.GONE);
			nextButton.setText(R.string.sign_ok);
		}else if(sourceType.equals(cancelActName)){
			moneyTipText.setText(R.string.the_cancle);
			moneyText.setText(activity.getIntent().getStringExtra("trans_amount")+"元");
		}else if(sourceType.equals(signatureActName)){
			moneyTipText.setText(R.string.the_consume);
			moneyText.setText(activity.getIntent().getStringExtra("money")+"元");
		}
		addOnclickListener(cleanButton);
		addOnclickListener(nextButton);
		// Starts unclickable, so confirm is blocked until the first stroke ends.
		nextButton.setClickable(false);
	}

	/**
	 * While the finger is down, the stroke lives only in path and is drawn over the bitmap in
	 * onDraw. On lift it is painted into bitmap, so getBitmap returns only finished strokes.
	 */
	class SignaturePad extends View {
		private Canvas canvas;
		private Paint paint;
		private Path path;
		private Bitmap bitmap;
		private Bitmap savedBitmap;
		private float lastX;
		private float lastY;

		public SignaturePad(Context context) {
			super(context);
			initPaint();
		}

		private void initPaint() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(BLACK_COLOR);
			path = new Path();
			// With the defaults this is screen width by 480 pixels, e.g. 1080x480.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			// Colour 0 is fully transparent in ARGB, so the unsigned pad has a transparent
			// background.
			canvas.drawColor(FLAG_NONE);
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * Replaces bitmap and canvas with fresh transparent ones rather than erasing in place, so
		 * a bitmap taken earlier from getBitmap keeps its strokes. The button label is reset only
		 * for the buy-device and signature hosts.
		 */
		public void clear() {
			if (canvas != null) {
				paint.setColor(FLAG_NONE);
				canvas.drawPaint(paint);
				paint.setColor(BLACK_COLOR);
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvas.drawColor(FLAG_NONE);
				invalidate();
			}
			nextButton.setBackgroundResource(R.drawable.shape_black_gray);
			nextButton.setClickable(false);
			if(sourceType.equals(buyDeviceName)){
				nextButton.setText(R.string.sign_ok);
			}else if(sourceType.equals(signatureActName)){
				nextButton.setText(getString(R.string.confirm_signature));
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawPath(path, paint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The bitmap only grows and keeps its old content at the top left. For example,
			// 1080x480 with a 1080x600 view becomes 1080x600, while an 800x400 view returns early
			// and changes nothing.
			int curW = bitmap != null ? bitmap.getWidth() : 0;
			int curH = bitmap != null ? bitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}

			if (curW < w)
				curW = w;
			if (curH < h)
				curH = h;

			Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (bitmap != null) {
				newCanvas.drawBitmap(bitmap, 0, 0, null);
			}
			bitmap = newBitmap;
			canvas = newCanvas;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();
			switch (event.getAction()) {
			// Returning true below for ACTION_DOWN is what makes Android keep sending the move and
			// up events of this gesture.
			case MotionEvent.ACTION_DOWN:
				lastX = eventX;
				lastY = eventY;
				path.moveTo(lastX, lastY);
				break;
			case MotionEvent.ACTION_MOVE:
				// The control point equals the path's current point, so each segment is in effect
				// a straight line between two touch samples.
				path.quadTo(lastX, lastY, eventX, eventY);
				lastX = eventX;
				lastY = eventY;
				break;
			case MotionEvent.ACTION_UP:
				// Commits the stroke to the bitmap and resets path so onDraw does not draw it
				// twice. It also enables the button, using the non-gray shape background.
				canvas.drawPath(path, paint);
				path.reset();
				nextButton.setBackgroundResource(R.drawable.shape);
				nextButton.setClickable(true);
				if(sourceType.equals(buyDeviceName)){
					nextButton.setText(R.string.sign_ok);
				}else if(sourceType.equals(signatureActName)){
					nextButton.setText(getString(R.string.signature_ok));
				}
				break;
			}
			invalidate();
			return true;
		}
	}

	/**
	 * Opaque black in ARGB. FLAG_NONE, used as a colour, is fully transparent.
	 */
	static final int BLACK_COLOR = 0xFF000000;
	static final int FLAG_NONE = 0;

	@Override
	public void onDrawFinish(View v) {
		// Only the stored size changes; the existing pad bitmap is not resized here. The new size
		// is used the next time clear() builds a bitmap.
		int frameHeight = drawLayout.getHeight();
		int frameWidth = drawLayout.getWidth();
		this.height = frameHeight;
		this.width = frameWidth;
	}

	@Override
	public void onPopupitemClick(View view) {
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logLifecycle("onActivityCreated");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		logLifecycle("onAttach");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_signature, null);
		super.onCreateView(inflater, container, savedInstanceState);
		logLifecycle("onCreateView");
		return rootView;
		
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		// hide() is used rather than dismiss(), so the dialog instance is left as it is while
		// paused.
		restoreWindow();
		logLifecycle("onPause");
		LoadingDialog2.getInstance().hide();
	}
	/**
	 * Undoes the fullscreen request made in onResume and also clears FLAG_LAYOUT_NO_LIMITS,
	 * returning the host window to normal layout.
	 */
	private void restoreWindow() {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onResume() {
	    // Landscape is requested before super.onResume, and only when the host is not already in
	    // landscape.
	    if(activity.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
	    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onResume();
		logLifecycle("onResume");
	}
	@Override
	public void onStart() {
		super.onStart();
		logLifecycle("onStart");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		logLifecycle("onViewCreated");
	}
	/**
	 * Logs the sketchpad width for each lifecycle step. drawLayout is null until initView runs, so
	 * earlier steps such as onAttach log nothing.
	 */
	public void logLifecycle(String flag){
		if(drawLayout != null){
			int curWidth = drawLayout.getWidth();
			FileLogger.logWithTag(tag, flag+",frameWidth="+curWidth);
		}
	}
}
