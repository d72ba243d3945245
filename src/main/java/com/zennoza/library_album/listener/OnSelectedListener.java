/*
 * Callback that hands over the selected items as a list of Uris and a list of paths.
 */
package com.zennoza.library_album.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> selectedUris,
                    List<String> selectedPaths);
}
