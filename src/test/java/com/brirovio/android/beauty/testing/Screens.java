/*
 * Drives the app's screens in Robolectric as the system would. launch resolves the manifest's
 * launcher activity and hands it to follow. follow runs the main looper and takes each service and
 * activity the app started from the shadow application's queues, building each one through start
 * or startService. It stops only after twenty rounds in a row in which nothing new started, and
 * returns the last activity it built. The other helpers walk a screen's view tree depth first to
 * read texts, find views, wait for a text, tap tabs or clickable ancestors, and type into the
 * auth-code dialog.
 */
package com.brirovio.android.beauty.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Runs the app's screens as the system would: starts the launcher activity of the manifest, then
 * creates each activity and service that the app starts, while the main looper runs (the app's
 * delayed hand-offs included), until the app has been still for a while.
 */
public final class Screens {

    private Screens() {
    }

    /** The launcher activity of the manifest, followed to the screen it reaches. */
    public static Activity launch() {
        // The package restriction limits the query to this app's own activities. The class name
        // set below makes the intent explicit, which start needs because it loads the class by
        // name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, PackageManager.MATCH_ALL);
        // Only the first match is used, so with several launcher entries the package manager's
        // order decides which one starts. An empty result throws here from get(0).
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return follow(start(launcher));
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component. An implicit intent has none, which is why follow
            // drops started intents without one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible in order, so the returned
            // activity is already on screen.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails rather than erroring on
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the app from this screen: each activity it starts is created (the last one is returned),
     * each service it starts gets its start command.
     */
    public static Activity follow(Activity current) {
        // The shadow application records every startActivity and startService call, and the
        // getNext methods take them off in order.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int still = 0;
        // Each round moves the main looper's clock by 100 ms, so twenty still rounds are about two
        // seconds of simulated time with nothing started. Any start resets the count to zero.
        while (still < 20) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The short real sleep lets threads outside the looper post their results before the
            // queues are checked.
            sleep();
            boolean moved = false;
            Intent service;
            // All pending services are drained each round, but at most one activity is built. Each
            // new activity therefore gets looper time before the next one is created.
            while ((service = app.getNextStartedService()) != null) {
                startService(service);
                moved = true;
            }
            Intent next = app.getNextStartedActivity();
            // Intents without a component are taken off the queue and ignored.
            if (next != null && next.getComponent() != null) {
                current = start(next);
                moved = true;
            }
            still = moved ? 0 : still + 1;
        }
        return current;
    }

    private static void startService(Intent intent) {
        try {
            ComponentName name = intent.getComponent();
            Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
            // startCommand(0, 1) passes no flags and start id 1, as a first start would.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it, and follow keeps
            // looping.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts the screen shows: each shown text view's text (an empty field's hint). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Only an empty EditText falls back to its hint. An empty plain TextView adds nothing,
            // and a null hint is dropped by the check below.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown text view under the view that shows the text, or null. */
    public static View shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Only an exact full-text match counts, and the first one in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the text shows below the view. */
    public static View waitShown(final View root, final String text) {
        // The extra 100 ms idle on each check moves the clock, so delayed posts come due while
        // waitFor polls.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return shown(root, text) != null;
            }
        });
        // The view is searched again because waitFor returns nothing. If the text never shows,
        // waitFor fails after ten seconds.
        return shown(root, text);
    }

    /** Taps the tab of the page's tab row at the index and runs what the tap posts. */
    public static void openTab(View page, int index) {
        ((ViewGroup) find(page, ScrollableTabGroup.class)).getChildAt(index).performClick();
        // Runs the tasks the click posted that are already due, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type under the view. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Unlike shown, this search ignores visibility, so it can return a hidden view. It returns
        // null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a user does: the nearest view up from it that takes clicks gets the click. */
    public static void click(View view) {
        // Climbs parents until one has a click listener, so a label inside a clickable row clicks
        // the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Types the code that the auth-code image of the signed-in user's token shows, as the user reads it. */
    public static void enterAuthCode() {
        // The token is read from the object cache under "AccessToken", and StubServer returns the
        // code it holds for that token.
        enterAuthCode(StubServer.get().authCode((String) CacheUtils.getObjectCache().get("AccessToken")));
    }

    /** Types the code into the auth-code dialog shown last and confirms it. */
    public static void enterAuthCode(String code) {
        // The auth-code dialog must be the most recently shown one, since its edit text and button
        // are found by id in the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_auth_code_edittext)).setText(code);
        dialog.findViewById(R.id.id_positive_button).performClick();
    }
}
