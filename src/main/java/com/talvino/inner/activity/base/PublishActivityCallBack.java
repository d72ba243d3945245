/*
 * Contract for starting an activity by class with optional extras, optionally for a result.
 */
package com.talvino.inner.activity.base;

import android.os.Bundle;

public interface PublishActivityCallBack {

    void startActivity(Class<?> aClass, Bundle bundle);

    void startActivityForResult(Class<?> aClass, int requestCode, Bundle bundle);
}
