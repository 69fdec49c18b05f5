/*
 * Tests the per-user database file, the direct op handler, the background op queue and the client
 * id generator. The ops are pushed with a code and data onto MpContactTags, and the expected rows
 * are read back through the rows helper. A second user's sign-in then shows that the file name and
 * its contents follow the user. The id test saves a prefix and resets the sequence between rounds.
 */
package com.dorlaria.db;

import android.app.Activity;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactTags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestBase {

    /** The op table runs on the signed-in user's file, at once and queued; another user's sign-in switches files. */
    @Test
    public void opsRunOnTheSignedInUsersFile() throws Exception {
        signIn("zhangsan", "123456");
        // The file name is built from the user id, so each account writes to its own file.
        assertEquals("vp_" + VPClient.getUserId() + ".db", DAOHelper.DATABASE_NAME);

        DBSyncHandler.push(1, tag(1, "a"));
        DBSyncHandler.push(2, tag(1, "b"));
        DBSyncHandler.push(16, tag(1, "ignored"));
        DBSyncHandler.push(16, tag(2, "c"));
        DBSyncHandler.push(8, tag(2, "d"));
        DBSyncHandler.push(8, tag(3, "e"));
        DBSyncHandler.push(4, tag(1, null));
        DBSyncHandler.push(0, "UPDATE MP_CONTACT_TAGS SET TAG_NAME = 'sql' WHERE TAG_ID = 3");
        // Traced: id 1 is removed by the op-4 push, id 2 ends as d rather than c, and id 3 is
        // renamed by the raw SQL update.
        assertEquals("[2=d, 3=sql]", rows());
        DBSyncHandler.push(32, Arrays.asList(tag(4, "f"), tag(5, "g")));
        // Pushing op 32 with a list leaves only that list's rows, so rows 2 and 3 are gone.
        assertEquals("[4=f, 5=g]", rows());

        // the queue runs the same ops in order, off the calling thread, and calls back after the last
        DBHandlerQueue queue = VPClient.getInstance().getDbHandlerQueue();
        queue.push(32, Arrays.asList(tag(6, "h"), tag(7, "i")));
        queue.push(1, tag(8, "j"));
        queue.push(2, tag(6, "k"));
        queue.push(16, tag(7, "ignored"));
        queue.push(8, tag(9, "l"));
        queue.push(0, "UPDATE MP_CONTACT_TAGS SET TAG_NAME = 'sql' WHERE TAG_ID = 9");
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] ranOn = new Thread[1];
        // The last job carries its own op and callback inside a wrapper; as the queue runs in
        // order, the callback firing means every earlier push has run.
        DBHandleWrapper delete = new DBHandleWrapper(4, tag(8, null));
        delete.callback = (op, data) -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        };
        queue.push(0, delete);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The callback's thread differs from the test thread, which shows that the queue runs its
        // work off the caller.
        assertNotSame(Thread.currentThread(), ranOn[0]);
        // Traced: op 32 leaves 6=h and 7=i, 6 becomes k, op 16 leaves 7 as i, 9 is added then
        // renamed by SQL, and 8 is added then deleted.
        assertEquals("[6=k, 7=i, 9=sql]", rows());

        // another user signs in: their own file, without the first user's rows
        VPClient.getInstance().getLoginManager().logout();
        launch();
        next(10000).findViewById(R.id.tv_login_switch_account).performClick();
        Activity login = next(10000);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        next(15000);
        assertEquals("vp_" + VPClient.getUserId() + ".db", DAOHelper.DATABASE_NAME);
        // The new user's file has none of the rows written for zhangsan.
        assertEquals("[]", rows());
    }

    /** Client ids stay unique when the prefix is saved again and when the generator starts afresh. */
    @Test
    public void clientIdsNeverRepeat() throws Exception {
        // Three rounds of five ids must give 15 distinct strings; HashSet.add returns false on a
        // duplicate, which fails the assert.
        launch();
        Set<String> ids = new HashSet<>();
        ClientIdGen.saveIdPrefix(7);
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < 5; i++) {
                assertTrue(ids.add(ClientIdGen.genIdByUserAndPrefix(1)));
            }
            ClientIdGen.saveIdPrefix(7);
            Field seq = ClientIdGen.class.getDeclaredField("seq");
            seq.setAccessible(true);
            // seq is static, so setLong takes a null target; -1 makes the generator read the
            // sequence back as on a fresh start.
            seq.setLong(null, -1); // as after a restart: the sequence is read back from storage
        }
    }

    /**
     * Builds a tag row with only an id and a name; a null name is used for the delete pushes,
     * which need only the id.
     */
    private static MpContactTags tag(long id, String name) {
        MpContactTags t = new MpContactTags();
        t.tagId = id;
        t.tagName = name;
        return t;
    }

    /**
     * Lists rows below id 100 in id order as "id=name" inside List.toString brackets, e.g. "[2=d,
     * 3=sql]", or "[]" when none.
     */
    private static String rows() throws Exception {
        List<String> rows = new ArrayList<>();
        for (Object o : VPClient.getDao(MpContactTags.class).queryBuilder().orderBy("TAG_ID", true).where().lt("TAG_ID", 100).query()) {
            rows.add(((MpContactTags) o).tagId + "=" + ((MpContactTags) o).tagName);
        }
        return rows.toString();
    }
}
