/*
 * Runs the settlement-card change flow of four fragments in modify_fragment and receives photos
 * for it. A caller sets requestCode to pick the source, either the camera thumbnail or a gallery
 * file, and may set a PhotoListener. onActivityResult then decodes the image and scales it to 500
 * by 400. It stores the result as frontPhoto or backPhoto according to the result's own request
 * code and notifies the listener. onDestroy recycles both stored bitmaps.
 */
package com.mividor.paybox.activity.personal;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.view.personal.ApplyCompleteFragment;
import com.mividor.paybox.view.personal.BindCardFragment;
import com.mividor.paybox.view.personal.IdPhotoFragment;
import com.mividor.paybox.view.personal.PasswordVerifyFragment;

/**
 * 修改结算卡
 * 
 */
public class ModifyReceiBankAct extends BaseFragmentActivity {

	/**
	 * REQUEST_CAMERA and REQUEST_GALLERY are compared with the requestCode field, while
	 * IMAGE_TYPE_FRONT and IMAGE_TYPE_BACK are compared with the request code passed to
	 * onActivityResult.
	 */
	public static final int REQUEST_CAMERA = 10001; // 拍照
	public static final int REQUEST_GALLERY = 10002; // 相册
	public static final int IMAGE_TYPE_FRONT = 1; // 正面照
	public static final int IMAGE_TYPE_BACK = 2; // 背面照

	public Bitmap frontPhoto;
	public Bitmap backPhoto;

	private FrameLayout photoContainer;
	private BuyDeviceAct.PhotoListener photoCallback;
	/**
	 * Defaults to REQUEST_CAMERA; any value other than the two request constants makes
	 * onActivityResult produce no bitmap.
	 */
	private int requestCode = REQUEST_CAMERA;

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public void setPhotoCallback(BuyDeviceAct.PhotoListener callback) {
		this.photoCallback = callback;
	}

	/**
	 * Skips null and already-recycled bitmaps, so calling it twice on the same bitmap does nothing
	 * the second time.
	 */
	public void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public BuyDeviceAct.PhotoListener getPhotoCallback() {
		return photoCallback;

	}

	public int getRequestCode() {
		return requestCode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent ends here, with nothing stored or reported.
		if (data != null) {
			Bitmap bmp = null;
			if (getRequestCode() == REQUEST_CAMERA) {
				Bundle extras = data.getExtras();
				// The camera result is read from the "data" extra; a missing extra gives null, and
				// nothing further happens.
				bmp = (Bitmap) extras.get("data");
			} else if (getRequestCode() == REQUEST_GALLERY) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The gallery result is resolved to a file path through the MediaStore DATA
				// column, then decoded from that file. No cursor, no row or no such column gives
				// no picture.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
						picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();
				}
				bmp = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
			} else {
				bmp = null;
			}
			if (bmp != null) {

				int oldWidth = bmp.getWidth();
				int oldHeight = bmp.getHeight();
				int newWidth = 500;
				int newHeight = 400;

				Bitmap bitmap = null;

				Matrix matrix = new Matrix();

				// Width and height scale independently to fill exactly 500 by 400. For example, a
				// 1000 by 1000 image scales by 0.5 and 0.4, so its aspect ratio changes.
				float scaleWidth = ((float) newWidth) / oldWidth;
				float scaleHeight = ((float) newHeight) / oldHeight;
				matrix.postScale(scaleWidth, scaleHeight);

				// 得到新的图片
				bitmap = Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight, matrix, true);
				if (resultCode == RESULT_OK && data != null) {
					// The scaled bitmap is kept and reported only with RESULT_OK and a request
					// code of 1 or 2; any other code drops it.
					if (requestCode == IMAGE_TYPE_FRONT) {
						frontPhoto = bitmap;
						if (photoCallback != null) {
							photoCallback.onPhotoChanged(frontPhoto, IMAGE_TYPE_FRONT);
						}
					} else if (requestCode == IMAGE_TYPE_BACK) {
						backPhoto = bitmap;
						if (photoCallback != null) {
							photoCallback.onPhotoChanged(backPhoto, IMAGE_TYPE_BACK);
						}
					}
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_recei_card_layout);
		fragments = new BaseFragment[] { new PasswordVerifyFragment(), new BindCardFragment(), new IdPhotoFragment(),
				new ApplyCompleteFragment() };
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap(frontPhoto);
		recycleBitmap(backPhoto);
	}

}
