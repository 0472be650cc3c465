/*
 * Checks that a friend-list fetch from the stub server replaces the stored friends. The test seeds
 * friend 9 with a remark, answers with users 7 and 8, and waits for 7 to appear, since
 * getAllFriend completes asynchronously. Afterwards only 7 is a friend and 8 is left out. Friend 9
 * loses its friend status, yet it keeps its remark and can still be fetched through getFriend.
 */
package com.zalvotec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.who.ServerRule;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendModelTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void serverFriendsAreSavedAndDroppedOnesKeepTheirRemark() throws Exception {
        final FriendModel model = FriendModel.getInstance();
        model.insertOrUpdate(Collections.singletonList(new Friend("9", "Old", "http://img/9.png", "1", null)));
        model.updateUserRemark("9", "school mate");
        rule.server.answer("/api/getFriendList", "{\"a\":{\"uid\":\"7\",\"username\":\"Bo\",\"iconImg\":\"http://img/7.png\"},"
                + "\"b\":{\"uid\":\"8\",\"username\":\"\",\"iconImg\":\"http://img/8.png\"}}");

        model.getAllFriend();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.isFriend("7");
            }
        });

        List<Friend> friends = model.loadAllFriend();
        assertEquals(1, friends.size());
        assertEquals("Bo", friends.get(0).getUserName());
        assertFalse(model.isFriend("8"));
        assertFalse(model.isFriend("9"));
        assertEquals("school mate", model.getUserRemark("9"));
        assertTrue(model.getFriend("9") != null);
    }
}
