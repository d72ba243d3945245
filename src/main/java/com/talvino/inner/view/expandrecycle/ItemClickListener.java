/*
 * Callbacks that receive a row's DataBean when its children are expanded or hidden.
 */
package com.talvino.inner.view.expandrecycle;

/**
 * RecycleView点击事件
 */
public interface ItemClickListener {
	void onExpandChildren(DataBean bean);

	void onHideChildren(DataBean bean);
}
