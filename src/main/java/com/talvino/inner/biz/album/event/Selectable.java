/*
 * Selection contract over photos: toggle one, test membership, clear all, count selected.
 */
package com.talvino.inner.biz.album.event;

import com.talvino.inner.biz.album.mediastore.Photo;

public interface Selectable {
    public void toggleSelection(Photo photo);

    public boolean isSelected(Photo photo);

    public void clearSelection();

    public int getSelectedItemCount();
}
