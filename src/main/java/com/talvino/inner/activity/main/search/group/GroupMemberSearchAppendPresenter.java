/*
 * An empty presenter that ties the search view interface to the base presenter.
 */
package com.talvino.inner.activity.main.search.group;

import com.talvino.inner.biz.BasePresenter;

public class GroupMemberSearchAppendPresenter extends BasePresenter<IGroupMemberSearchAppendView> {

}
