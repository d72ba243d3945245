/*
 * Contract for binding a view to a presenter, releasing it, and naming it.
 */
package com.talvino.inner.biz;

public interface Presenter<V> {

    void attachView(V view);

    void detachView();

    String getName();
}
