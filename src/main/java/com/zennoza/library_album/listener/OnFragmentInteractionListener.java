/*
 * Callback interface with a single click notification that takes no arguments.
 */
package com.zennoza.library_album.listener;

public interface OnFragmentInteractionListener {
    void onClick();
}
