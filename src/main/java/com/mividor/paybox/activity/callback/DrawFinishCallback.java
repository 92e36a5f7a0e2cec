/*
 * Called with a view once that view has finished drawing.
 */
package com.mividor.paybox.activity.callback;

import android.view.View;

/**
 * 绘制完成回调接口
 */
public interface DrawFinishCallback {
	void onDrawFinish(View view);
}
