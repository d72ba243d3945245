/*
 * Stores a login through FTSharedPrefManager's user preferences and a font size through its
 * settings, then reads both back through a second FTSharedPrefUser on the same preference name.
 * The raw USER_PSD value must differ from the password while getPsd() still returns it. After
 * manager.clear(), the user name must be empty and the login state false, while the font size
 * stays 2.
 */
package com.talvino.inner.bridge.cache.sharePref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preference bridge: the last login is kept (password encrypted at rest) until logout clears it. */
@RunWith(RobolectricTestRunner.class)
public class FTSharedPrefManagerTest {

    @Test
    public void lastLoginIsKeptEncryptedAndLogoutClearsItButNotTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        FTSharedPrefManager manager = new FTSharedPrefManager();
        // The manager is initialised with the application context before any of its preference
        // objects are read.
        manager.initOnApplicationCreate(context);
        FTSharedPrefUser user = manager.getKDPreferenceUserInfo();
        user.setUserName("alice");
        user.setPsd("secret-1");
        user.setLoginState(true);
        manager.getKDPreferenceSetting().setFontSize(2);

        // a second reader of the same file, as LoginPresenter and SafePhoneActivity build one
        FTSharedPrefUser again = new FTSharedPrefUser(context, FTSharedPrefManager.getPrefNameUserinfo());
        assertEquals("alice", again.getUserName());
        assertEquals("secret-1", again.getPsd());
        // getString returns the stored value as it is, so this inequality shows that the password
        // is not stored as the plain text.
        assertNotEquals("secret-1", again.getString(FTSharedPrefUser.USER_PSD, ""));
        assertTrue(again.getLoginState());

        manager.clear();
        assertEquals("", again.getUserName());
        assertFalse(again.getLoginState());
        assertEquals(2, manager.getKDPreferenceSetting().getFontSize());
    }
}
