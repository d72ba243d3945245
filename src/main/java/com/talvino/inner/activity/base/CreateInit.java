/*
 * Hooks a screen supplies for layout, views, listeners, data, page naming and fragment-activity
 * checks.
 */
package com.talvino.inner.activity.base;

import android.content.Context;
import android.view.View;

public interface CreateInit {

	int getLayoutId();

	void initViews(Context context, View view);

	void initListeners();

	void initData();

	String getName();

	boolean isFragmentActivity();
}
