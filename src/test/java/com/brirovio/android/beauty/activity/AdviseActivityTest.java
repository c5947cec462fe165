/*
 * Robolectric test of AdviseActivity under TTShowBaseApplication. A two-character text is refused
 * with a toast. A longer text is then sent. The test checks that the input is cleared, that the
 * last entry read back through a_2 carries the sent text, and that the list has at least one row.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.umeng.fb.a_2;
import com.umeng.fb.d.d;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feedback goes into the Umeng feedback conversation and shows in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class AdviseActivityTest {

    @Test
    public void feedbackIsSentAndListed() {
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        // Lets the startup work the activity posted to the main looper finish before the input
        // field is used.
        ShadowLooper.idleMainLooper();
        EditText content = (EditText) advise.findViewById(R.id.id_advice_content);

        // Two characters, fewer than the minimum of 5 that the toast states.
        content.setText("太短");
        advise.findViewById(R.id.id_send_advice).performClick();
        assertEquals("反馈内容不能少于5个字", ShadowToast.getTextOfLatestToast());

        content.setText("直播间的声音有时会断断续续");
        advise.findViewById(R.id.id_send_advice).performClick();
        // Idles the main looper so the work posted by the send runs before the checks.
        ShadowLooper.idleMainLooper();

        // An emptied input shows that the second click was accepted and sent.
        assertEquals("", content.getText().toString());
        // Reads the list of d through a_2 using the activity as context; the last element's b()
        // must equal the text just sent.
        List<d> replies = new a_2(advise).a().a();
        assertEquals("直播间的声音有时会断断续续", replies.get(replies.size() - 1).b());
        ListView list = ((RefreshLoadLayout) advise.findViewById(R.id.id_refresh_view)).getListView();
        // The count is checked with >= rather than an exact value, so entries already present
        // cannot fail the test.
        assertTrue(list.getAdapter().getCount() >= 1);
    }
}
