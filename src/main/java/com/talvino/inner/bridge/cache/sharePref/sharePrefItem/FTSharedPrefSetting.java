/*
 * Stores user settings (keyboard height, sound, vibration and new-notification toggles, handset
 * mode, font size) as typed values in a named shared-preference store, using the base class's save
 * and get helpers. Each setter writes one key, and the matching getter reads it back with either a
 * fixed default or one the caller passes in.
 */
package com.talvino.inner.bridge.cache.sharePref.sharePrefItem;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefSetting extends BaseSharedPreference {



    public static final String USER_KEYBOARD_HEIGHT = "user_keyboard_height";

    public FTSharedPrefSetting(Context context, String sharedPreferenceName) {
        super(context, sharedPreferenceName);
    }

    public void setUserKeyboardHeight(int keyboardHeight){
        saveInt(USER_KEYBOARD_HEIGHT, keyboardHeight);
    }

    /**
     * Returns the caller's default until setUserKeyboardHeight has stored a value, so the first
     * caller's default decides the starting height.
     */
    public int getUserKeyboardHeight(int defaultKeyboardHeight){
        return getInt(USER_KEYBOARD_HEIGHT, defaultKeyboardHeight);
    }

    public static final String SOUND_REMINDER = "sound.reminder";
    public static final String VIBRATION_REMINDER = "vibration.reminder";
    public static final String RECEIVE_NEW_NOTIFICATION = "receive.new.notification";
    public static final String HANDSET_MODE = "receiver.mode";
    public static final String ADJUST_SIZE = "adjust.size";


    public void setSoundReminder(boolean isSound) {
        saveBoolean(SOUND_REMINDER, isSound);
    }

    public boolean getSoundReminder() {
        // The sound, vibration and new-notification toggles read as true until they are set, while
        // handset mode reads as false.
        return getBoolean(SOUND_REMINDER, true);
    }

    public void setVibrationReminder(boolean isVibration) {
        saveBoolean(VIBRATION_REMINDER, isVibration);
    }

    public boolean getVibrationReminder() {
        return getBoolean(VIBRATION_REMINDER, true);
    }

    public boolean getReceiveNewNotification(){
        return getBoolean(RECEIVE_NEW_NOTIFICATION, true);
    }

    public void setReceiveNewNotification(boolean isReceive) {
        saveBoolean(RECEIVE_NEW_NOTIFICATION, isReceive);
    }

    /**
     * 设置听筒模式
     * @param handsetmode true :是听筒模式,false:不是听筒模式
     */
    public void setHandsetMode(boolean handsetmode){
        saveBoolean(HANDSET_MODE, handsetmode);
    }

    public boolean getHandsetMode(){
        return getBoolean(HANDSET_MODE, false);
    }

    public void setFontSize(int fontsize){
        saveInt(ADJUST_SIZE, fontsize);
    }

    public int getFontSize(){
        // Reads as 0 until setFontSize stores a value; the value is kept under the ADJUST_SIZE
        // key.
        return getInt(ADJUST_SIZE, 0);
    }
}
