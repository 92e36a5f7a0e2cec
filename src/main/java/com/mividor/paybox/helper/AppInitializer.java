/*
 * Compares the cached public data's version with the installed one. Only when the cached one is
 * newer does it show a dialog whose accept button opens the download link with ACTION_VIEW.
 */
package com.mividor.paybox.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.common.BankInfo;

/** Start-up work of the home screen: the offer to update when the public data names a newer version. */
public class AppInitializer {

	public static void init(Activity activity) {
		checkNewVersion(activity);
	}

	/** Offers the update and answers true when the public data's version is newer than this app's. */
	public static boolean checkNewVersion(final Activity activity) {
		final BankInfo pubData = CacheAccessor.getPubDataInfo();
		// No dialog is shown when no public data is cached yet, or when its version is equal to or
		// older than the value DateFormatter.getVersionName returns.
		if (pubData == null || compareVersions(pubData.getVersionInfo(), DateFormatter.getVersionName()) <= 0) {
			return false;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + pubData.getVersionInfo())
				.setMessage(pubData.getVerDesc())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pubData.getDownloadUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
		return true;
	}

	/** Compares dotted version numbers part by part: 1.2.10 is newer than 1.2.9. */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as 0, so "1.2" equals "1.2.0". Each part must be a decimal
			// integer, or Integer.parseInt throws NumberFormatException. Example: "1.2.10" against
			// "1.2.9" first differs at index 2, and 10 > 9 gives 1.
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0, y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

}
