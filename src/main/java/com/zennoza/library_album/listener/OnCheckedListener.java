/*
 * Callback interface that reports one boolean checked state.
 */
package com.zennoza.library_album.listener;

public interface OnCheckedListener {
    void onCheck(boolean check);
}
