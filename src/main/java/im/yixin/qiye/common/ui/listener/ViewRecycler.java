package im.yixin.qiye.common.ui.listener;

import android.view.View;

/**
 * 不活动视图的可重用视图容器
 */

public interface ViewRecycler {

	/**
	 * 将不活动的视图存储在容器中。
	 *
	 * @param view 要存储在容器中的视图
	 */
	void reclaimView(View view);
}
