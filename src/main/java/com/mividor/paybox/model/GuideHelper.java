package com.mividor.paybox.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;

import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.PrefsStore;

/**
 * First-use guides: dims the window except one on-screen rect until tapped. The key is stored as
 * true in the "paybox_file_name" prefs when shown, so each guide shows once.
 */
public class GuideHelper {

	/** rect is in window coordinates, as getGlobalVisibleRect gives it. */
	public static void showGuide(Activity activity, final Rect rect, String key) {
		PrefsStore.getInstance().putBoolean(AppConstants.payboxFileNameKey, activity, key, true);
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		View guide = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.save();
				canvas.clipRect(rect, Region.Op.DIFFERENCE);
				canvas.drawColor(0xaa000000);
				canvas.restore();
			}
		};
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				root.removeView(v);
			}
		});
		root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
