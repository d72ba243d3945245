/*
 * Boolean callback raised when a photo is checked, with the selected count.
 */
package com.talvino.inner.biz.album.event;

import com.talvino.inner.biz.album.mediastore.Photo;

public interface OnItemCheckListener {
   boolean OnItemCheck(int position,final Photo path, boolean isChecked, int selectedItemCount);
}
