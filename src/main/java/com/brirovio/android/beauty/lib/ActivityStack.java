/*
 * Keeps a process-wide set of live activities, plus references to a current and a last activity.
 * Activities are added and removed one by one. finishAll finishes every tracked activity and
 * empties the set, and the application's exit path relies on this. The set is a HashSet, so it
 * holds no order and ignores duplicates.
 */
package com.brirovio.android.beauty.lib;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * the activity stack
 * 
 */
public final class ActivityStack {

	private static ActivityStack instance;

	private Set<Activity> activities;
	
	private Activity currentActivity;
	
	private Activity lastActivity;

	private ActivityStack() {
		activities = new HashSet<Activity>();
		currentActivity = null;
		lastActivity = null;
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public final void addActivity(Activity activity) {
		activities.add(activity);
	}

	public final void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public final void removeActivity(Activity activity) {
	    // Removing the activity stored as last also clears that reference, so no finished activity
	    // is kept there.
	    if (lastActivity == activity) {
            lastActivity = null;
        }
		activities.remove(activity);
	}

    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    public final void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
	
	public final Set<Activity> getActivities() {
		return activities;
	}
	
	public final void setLastActivity(Activity activity) {
        // Recording a last activity clears the current one. getCurrentActivity then returns null
        // until setCurrentActivity is called again.
        currentActivity = null;
		lastActivity = activity;
	}
	
	public final boolean isCurrentActivity(Activity activity) {
	    return currentActivity == activity;
	}
	
}
