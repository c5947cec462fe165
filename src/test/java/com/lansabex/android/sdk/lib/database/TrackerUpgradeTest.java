/*
 * Builds show.db by hand with a TaskInfo table holding only an id and a url, adds one row and
 * stores a version number, then opens the file through PrefsHelper.initTracker with an upgrade
 * listener. The listener records the old version and clears TaskInfo through the tracker. The test
 * checks that the table was emptied and gained the model's downloadedSize column. A second open of
 * the now-current file must not call the listener, and a row inserted between the two opens must
 * survive.
 */
package com.lansabex.android.sdk.lib.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.lansabex.android.sdk.core.download.TaskInfo;
import com.lansabex.android.sdk.lib.db.tracker.OnDbUpgradeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerUpgradeTest {

    @Test
    public void openingAnOlderFileLetsTheListenerClearTheTasks() {
        Context context = RuntimeEnvironment.getApplication();
        // Any file left by another test is removed first, so the hand-built schema is the one the
        // tracker opens.
        context.deleteDatabase("show.db");
        SQLiteDatabase old = context.openOrCreateDatabase("show.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE TaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
        ContentValues row = new ContentValues();
        row.put("url", "http://127.0.0.1/a.apk");
        old.insert("TaskInfo", null, row);
        // The listener must receive exactly this number, as asserted after the second open.
        old.setVersion(16777217);
        old.close();

        final List<Integer> seen = new ArrayList<Integer>();
        OnDbUpgradeListener listener = new OnDbUpgradeListener() {
            @Override
            public void onUpgrade(int oldVersion) {
                seen.add(oldVersion);
                // The listener calls back into the tracker while initTracker is still running, so
                // clearing works from inside the upgrade.
                PrefsHelper.getTracker().clear(TaskInfo.class);
            }
        };
        PrefsHelper.initTracker(context, new Class<?>[]{TaskInfo.class}, "show.db", listener);
        // The tracker is stopped before the file is opened directly, so the two connections are
        // never open at once.
        PrefsHelper.stopTracker();

        SQLiteDatabase after = context.openOrCreateDatabase("show.db", Context.MODE_PRIVATE, null);
        assertEquals(0, DatabaseUtils.queryNumEntries(after, "TaskInfo"));
        // the missing columns of the model were added
        assertEquals(1, DatabaseUtils.longForQuery(after,
                "SELECT COUNT(*) FROM pragma_table_info('TaskInfo') WHERE name = ?", new String[]{"downloadedSize"}));
        // The new row shows whether the second open leaves existing data alone.
        after.insert("TaskInfo", null, row);
        after.close();

        // a file of the current version is left as it is
        PrefsHelper.initTracker(context, new Class<?>[]{TaskInfo.class}, "show.db", listener);
        PrefsHelper.stopTracker();
        // One call across both opens shows the listener runs only for the older file.
        assertEquals(1, seen.size());
        assertEquals(16777217, (int) seen.get(0));
        SQLiteDatabase again = context.openOrCreateDatabase("show.db", Context.MODE_PRIVATE, null);
        assertEquals(1, DatabaseUtils.queryNumEntries(again, "TaskInfo"));
        again.close();
    }
}
