package com.talvino.inner.biz;

/**
 * Description : View接口
 */
public interface IMvpView {
}
