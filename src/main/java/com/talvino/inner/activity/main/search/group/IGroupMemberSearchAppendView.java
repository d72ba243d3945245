/*
 * Declares the local and server member search calls that the search screen implements.
 */
package com.talvino.inner.activity.main.search.group;

import com.talvino.inner.biz.IMvpView;

public interface IGroupMemberSearchAppendView extends IMvpView {

    void requestLocalUser(String querystr);
    void requesetServiceUser(String str);
}
