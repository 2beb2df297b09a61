/*
 * Checks QQ sign-in from the menu and from the login screen. The head background's source drawable
 * and the first menu label serve as the visible state. Signing in shows the normal head, a valid
 * session and stored auth. Signing out restores the empty head, and a fresh offline start stays
 * signed out.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fennotix.gamenews.protocol.Accounts;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QQLoginTest extends AppTestBase {


    /**
     * Returns the resource id the head view's background was created from, which is how the test
     * tells signed-in from signed-out.
     */
    private static int head(MainActivity main) {
        return shadowOf(main.findViewById(R.id.layout_main_head).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuSignsInAndOut() throws Exception {
        final MainActivity main = MainActivityTest.startLoaded();
        assertEquals(R.drawable.head_lift_empty, head(main));
        final ListView menu = openMenu(main);
        // Item 0 toggles: it signs in while its label reads login-in and signs out while it reads
        // login-out.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        waitFor(() -> R.string.menu_item_login_out == (Integer) menu.getAdapter().getItem(0)
                && MyApp.getTencentUserInfo() != null);
        assertEquals(R.drawable.head_lift_normal, head(main));
        assertTrue(MyApp.getTencentInstance().isSessionValid());
        assertEquals(Tencent.LOCAL_OPENID, Accounts.getQQOpenid());
        assertTrue(Accounts.isQQAuthValid());

        menu.performItemClick(menu.getChildAt(0), 0, 0);
        waitFor(() -> R.string.menu_item_login_in == (Integer) menu.getAdapter().getItem(0));
        assertEquals(R.drawable.head_lift_empty, head(main));
        assertFalse(MyApp.getTencentInstance().isSessionValid());

        // a new start stays signed out (offline, so that no request is still running when the test ends)
        setNetwork(null);
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(MyApp.getTencentInstance().isSessionValid());
        assertEquals(R.string.menu_item_login_in, openMenu(MainActivityTest.startLoaded()).getAdapter().getItem(0));
    }

    @Test
    public void loginScreenSignsInSavesAndCloses() throws Exception {
        // A null expiry confirms that no login is saved before the screen opens.
        assertEquals(null, Accounts.getQQExpiresIn());
        final QQLoginActivity login = Robolectric.buildActivity(QQLoginActivity.class).setup().get();
        // The login screen finishes itself once sign-in completes.
        waitFor(login::isFinishing);
        assertTrue(Accounts.isQQAuthValid());
        assertTrue(MyApp.getTencentInstance().isSessionValid());
    }
}
