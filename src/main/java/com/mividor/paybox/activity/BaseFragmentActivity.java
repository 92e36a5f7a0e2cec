/*
 * Host activity that swaps indexed fragments into R.id.modify_fragment. showPage replaces the
 * container content with fragments[page.index] and pushes the change onto the back stack, and
 * clearFragments removes the fragments held in fragmentStack. As an ImageSaver it writes a Bitmap
 * as PNG to external storage and returns the path. Its own completeText and phoneNumber fields
 * replace the ones in BaseActivity.
 */
package com.mividor.paybox.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

public class BaseFragmentActivity extends BaseActivity implements BaseFragment.ImageSaver {
	/**
	 * Filled by subclasses; it must have an entry at page.index before showPage is called for that
	 * page.
	 */
	protected BaseFragment fragments[];
	protected PageIndex currentPage;
	private Bitmap bitmap;
	private String completeText;
	private String phoneNumber;
	protected PageIndex defaultPage = PageIndex.FIRSTFRAGMENT;
	private String tag = "BaseFragmentActivity";
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();

	/**
	 * 显示具体页面
	 * @param page
	 */
	public void showPage(final PageIndex page) {
		BaseFragment showFragment = fragments[page.index];
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The four animations are for enter, exit, pop-enter and pop-exit.
		transaction.setCustomAnimations(R.anim.fragment_slide_in_from_left,
				R.anim.fragment_slide_out_from_right,
				R.anim.fragment_slide_in_from_right,
				R.anim.fragment_slide_out_from_left);
		transaction.replace(R.id.modify_fragment, showFragment);
		currentPage = page;
		// Back reverses the replacement. currentPage keeps the last page passed here and is not
		// changed by popping the back stack.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 获取Bitmap对象
	 * @return
	 */
	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * 将Bitmap转换成文件进行保存
	 * @return
	 */
	private String saveBitmapToFile() {
		String filePath = null;
		ByteArrayOutputStream baos = null;
		try {
			// 获取存储卡的目录
			String sdcardRoot = Environment.getExternalStorageDirectory() 
					+ File.separator;
			// 以当前时间作为文件名
			filePath = sdcardRoot + System.currentTimeMillis() + ".png";

			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				FileOutputStream out = new FileOutputStream(new File(filePath));
				out.write(photoBytes);
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// filePath is set before any write, so after an IOException the path is still returned
		// even if the file may not exist.
		return filePath;
	}

	@Override
	public String saveImage(Object obj) {
		// obj must be a Bitmap or the cast throws ClassCastException.
		bitmap = (Bitmap) obj;
		return saveBitmapToFile();
	}

	/**
	 * 将Fragment栈中的所有对象清除
	 */
	public void clearFragments() {
		// Each non-null fragment is removed in its own transaction through its own
		// FragmentManager, then the stack is emptied.
		int count = fragmentStack.size();

		for (int i = 0; i < count; i++) {
			Fragment fragment = fragmentStack.get(i);
			if (fragment != null) {
				FragmentManager fm = fragment.getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commit();
			}
		}

		fragmentStack.removeAllElements();
	}

	public void setBitmap(Bitmap bm) {
		this.bitmap = bm;
	}

	/**
	 * Fragment内部跳转
	 * 
	 *
	 */
	public enum PageIndex {
		/**
		 * Each index equals the constant's ordinal and is used as the position in the fragments
		 * array.
		 */
		FIRSTFRAGMENT(0), TWOFRAGMENT(1), THREEFRAGMENT(2), FOURFRAGMENT(3), FIVEFRAGMENT(
				4), SIXFRAGMENT(5), SEVENFRAGMENT(6), EIGHTFRAGMENT(7), NINEFRAGMENT(
				8), TENFRAGMENT(9);

		int index;

		private PageIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * These overrides use this class's own fields, so values set here are not seen by
	 * BaseActivity's fields.
	 */
	@Override
	public String getCompleteText() {
		return completeText;
	}

	@Override
	public void setCompleteText(String completeText) {
		this.completeText = completeText;

	}

	@Override
	public String getPhoneNumber() {

		return phoneNumber;
	}

	@Override
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;

	}

}
