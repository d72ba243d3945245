/*
 * Click callback carrying the view, its position and a camera-display flag.
 */
package com.talvino.inner.biz.album.event;

import android.view.View;

public interface OnPhotoClickListener {
    void onClick(View view, int position, boolean showCamera);
}
