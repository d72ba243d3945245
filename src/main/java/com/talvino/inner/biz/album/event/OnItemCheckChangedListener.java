/*
 * Callback for a photo's checked state changing at a list position.
 */
package com.talvino.inner.biz.album.event;

import com.talvino.inner.biz.album.mediastore.Photo;

public interface OnItemCheckChangedListener {
    void OnItemCheckChanged(int positon, Photo path, boolean isChecked, boolean isUpDateView);
}
