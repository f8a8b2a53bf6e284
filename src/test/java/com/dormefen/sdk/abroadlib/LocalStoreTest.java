/*
 * Checks the SDK's two local stores. TaskLocalManager keeps some of its values in the
 * xianyu_overseas preferences, and TaskLocalRepository's login_res table holds one row per
 * package.
 */
package com.dormefen.sdk.abroadlib;

import android.content.Context;

import com.dormefen.sdk.abroadlib.repository.local.TaskLocalManager;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.local.entity.UserBean;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's key-value store and its login_res table. */
public class LocalStoreTest extends SdkTestCase {

    /**
     * The token is derived from the member id, so a test can tell which save a row holds.
     */
    private static UserBean user(String pkg, String memberId) {
        UserBean bean = new UserBean();
        bean.pkg_name = pkg;
        bean.member_id = memberId;
        bean.sdk_token = "token-" + memberId;
        return bean;
    }

    @Test
    public void onlyIdsAndTokenOutliveTheProcess() throws Exception {
        TaskLocalManager.getInstance().put(game, "uid", "7");
        TaskLocalManager.getInstance().put(game, "sdkToken", "s");
        TaskLocalManager.getInstance().put(game, "gameID", "1001");
        assertEquals("1001", TaskLocalManager.getInstance().get(game, "gameID"));
        // uid is written to the xianyu_overseas preferences at once, not only kept in memory.
        assertEquals("7", game.getSharedPreferences("xianyu_overseas", Context.MODE_PRIVATE).getString("uid", null));

        // Dropping the singleton acts like a new process: only uid and sdkToken come back. A key
        // that was never persisted, or never set, reads as an empty string.
        Field manager = TaskLocalManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        assertEquals("7", TaskLocalManager.getInstance().get(game, "uid"));
        assertEquals("s", TaskLocalManager.getInstance().get(game, "sdkToken"));
        assertEquals("", TaskLocalManager.getInstance().get(game, "gameID"));
        assertEquals("", TaskLocalManager.getInstance().get(game, "nothing"));
    }

    /**
     * A second save for the same package replaces its row instead of adding one.
     */
    @Test
    public void savingAgainUpdatesThePackagesRow() {
        TaskLocalRepository local = new TaskLocalRepository(game);
        local.saveUser(user("game.a", "1"));
        local.saveUser(user("game.a", "2"));
        List<UserBean> all = local.getHistoryUsers();
        assertEquals(1, all.size());
        assertEquals("2", local.getUser("game.a").member_id);
        assertEquals("token-2", local.getUser("game.a").sdk_token);
        // getUserByID matches the member id only, so a package name finds nothing.
        assertEquals("game.a", local.getUserByID("2").pkg_name);
        assertNull(local.getUserByID("game.a"));
    }

    /**
     * History lists the latest save first. logoutUser returns true only when it removed a row, and
     * it leaves other packages alone.
     */
    @Test
    public void historyIsNewestFirstAndLogoutDeletesOnePackage() {
        TaskLocalRepository local = new TaskLocalRepository(game);
        local.saveUser(user("game.a", "1"));
        local.saveUser(user("game.b", "2"));
        List<UserBean> all = local.getHistoryUsers();
        assertEquals("game.b", all.get(0).pkg_name);
        assertEquals("game.a", all.get(1).pkg_name);

        assertTrue(local.logoutUser("game.a"));
        assertNull(local.getUser("game.a"));
        assertEquals("2", local.getUser("game.b").member_id);
        assertFalse(local.logoutUser("game.a"));
    }
}
