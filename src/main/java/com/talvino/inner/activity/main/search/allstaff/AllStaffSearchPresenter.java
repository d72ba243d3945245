/*
 * Empty presenter typed to IAllStaffSearchView; the activity holds all search logic.
 */
package com.talvino.inner.activity.main.search.allstaff;

import com.talvino.inner.biz.BasePresenter;

public class AllStaffSearchPresenter extends BasePresenter<IAllStaffSearchView> {

}
