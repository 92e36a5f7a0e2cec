/*
 * Runs the device-purchase flow as ten fragments that take turns in one container, and also takes
 * photos for that flow from the camera or the album. A caller first records the source with
 * setPickSource and registers a PhotoListener. onActivityResult then reads the image by that
 * source and scales it to 500x400. It uses the request code (1 to 4) to pick which of the four
 * public bitmap fields gets the image, and passes the image to the listener. The four bitmaps stay
 * in the activity until onDestroy recycles them.
 */
package com.mividor.paybox.activity.apply.buydevice;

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

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.view.acquirer.SignatureFragment;
import com.mividor.paybox.view.buydevice.BankInfoFragment;
import com.mividor.paybox.view.buydevice.BuySuccessFragment;
import com.mividor.paybox.view.buydevice.IntroduceBoxFragment;
import com.mividor.paybox.view.buydevice.OkPayFragment;
import com.mividor.paybox.view.buydevice.OpenQuickPayFragment;
import com.mividor.paybox.view.buydevice.PaperworkFragment;
import com.mividor.paybox.view.buydevice.ReceiptLocationFragment;
import com.mividor.paybox.view.buydevice.RegisterInfoFragment;
import com.mividor.paybox.view.buydevice.ZFTProtocolFragment;

public class BuyDeviceAct extends BaseFragmentActivity {
	/**
	 * Gets each scaled photo with its slot number; if none is set, photos are stored silently.
	 */
	private PhotoListener photoListener;
	/**
	 * Holds CAMERA_REQUEST_CODE or ALBUM_REQUEST_CODE; any other value makes onActivityResult
	 * ignore the result.
	 */
	private int pickSource;
	/**
	 * Request codes double as slot numbers: a result with request code 3 lands in thirdPhoto.
	 */
	public static final int PHOTO_INDEX_1 = 1;
	public static final int PHOTO_INDEX_2 = 2;
	public static final int PHOTO_INDEX_3 = 3;
	public static final int PHOTO_INDEX_4 = 4;
	/**
	 * These two are compared against pickSource, not against the request code.
	 */
	public static final int CAMERA_REQUEST_CODE = 10001;
	public static final int ALBUM_REQUEST_CODE = 10002;
	/**
	 * Each slot is replaced by the next result for its index and recycled in onDestroy.
	 */
	public Bitmap firstPhoto;
	public Bitmap secondPhoto;
	public Bitmap thirdPhoto;
	public Bitmap fourthPhoto;

	public interface PhotoListener {
		void onPhotoChanged(Bitmap bitmap, int photoIdx);
	}

	public void setPickSource(int pickSource) {
		this.pickSource = pickSource;
	}

	public void setPhotoListener(PhotoListener photoListener) {
		this.photoListener = photoListener;
	}

	/**
	 * Skips null and already-recycled bitmaps, so calling it twice on the same bitmap is harmless.
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Only returns the listener registered through setPhotoListener; nothing is written anywhere.
	 */
	public PhotoListener getPhotoListener() {
		return photoListener;
	}

	public int getPickSource() {
		return pickSource;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bitmap bm = null;
			if (getPickSource() == CAMERA_REQUEST_CODE) {
				Bundle extras = data.getExtras();
				// The camera path takes the bitmap from the result's "data" extra.
				bm = (Bitmap) extras.get("data");
			} else if (getPickSource() == ALBUM_REQUEST_CODE) {
				Uri pickPhoto = data.getData();
				String[] projection = {MediaStore.Images.Media.DATA};
				Cursor cursor = null;
				// The album path looks up the picked image's file path in the MediaStore DATA
				// column and decodes that file. A null cursor, an empty row or a missing column
				// leaves bm null, and the result is dropped.
				cursor = this.getContentResolver().query(pickPhoto, projection, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(projection[0]);
					String picturePath = cursor.moveToFirst() && columnIndex >= 0
							? cursor.getString(columnIndex) : null;
					cursor.close();
					bm = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
				}
			}
			if (null != bm) {
				
				// 压缩照片大小
				int w = bm.getWidth();
				int h = bm.getHeight(); // 得到图片的宽，高
				Matrix matrix = new Matrix();
				// Width and height are scaled on their own axes, so the aspect ratio is not kept.
				// For example, 1000x800 gives sx=0.5 and sy=0.5, while 250x400 gives sx=2.0 and
				// sy=1.0; both end at 500x400.
				int newWidth = 500;
				int newHeight = 400;
				float sx = (float) newWidth / w;
				float sy = (float) newHeight / h;
				matrix.postScale(sx, sy); // 长和宽放大缩小的比例
				Bitmap resize_bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
				// Only a RESULT_OK result is stored and reported; otherwise resize_bm is not kept.
				boolean takePhoto = resultCode == RESULT_OK && data != null;
				if (takePhoto) {
					
					if (requestCode == PHOTO_INDEX_1) {
						firstPhoto = resize_bm;
						if (null != photoListener) {
							photoListener.onPhotoChanged(firstPhoto, PHOTO_INDEX_1);
						}
					} else if (requestCode == PHOTO_INDEX_2) {
						secondPhoto = resize_bm;
						if (null != photoListener) {
							photoListener.onPhotoChanged(secondPhoto, PHOTO_INDEX_2);
						}
					} else if (requestCode == PHOTO_INDEX_3) {
						thirdPhoto = resize_bm;
						if (null != photoListener) {
							photoListener.onPhotoChanged(thirdPhoto, PHOTO_INDEX_3);
						}
					} else if (requestCode == PHOTO_INDEX_4) {
						fourthPhoto = resize_bm;
						if (null != photoListener) {
							photoListener.onPhotoChanged(fourthPhoto, PHOTO_INDEX_4);
						}
					}
				}
			}
		}
	}

	private void initViews() {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		initViews();
		// fragments and defaultPage come from the base class. buyTypeCodes needs at least ten
		// entries, or the marking loop throws ArrayIndexOutOfBoundsException.
		fragments = new BaseFragment[10];
		fragments[0] = new IntroduceBoxFragment();
		fragments[1] = new ZFTProtocolFragment();
		fragments[2] = new SignatureFragment();
		fragments[3] = new RegisterInfoFragment();
		fragments[4] = new BankInfoFragment();
		fragments[5] = new PaperworkFragment();
		fragments[6] = new ReceiptLocationFragment();
		fragments[7] = new OpenQuickPayFragment();
		fragments[8] = new OkPayFragment();
		fragments[9] = new BuySuccessFragment();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i].setMark(AppConstants.buyTypeCodes[i]);
		}
		// The starting step is whichever fragment defaultPage's index selects.
		displayFragment(fragments[defaultPage.getIndex()]);
	}

	private void displayFragment(BaseFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment is in modify_fragment, so only one step is shown at a
		// time.
		transaction.replace(R.id.modify_fragment, fragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap(firstPhoto);
		recycleBitmap(secondPhoto);
		recycleBitmap(thirdPhoto);
		recycleBitmap(fourthPhoto);
	}
}
