/*
 * Keeps one process-wide list of live activities so they can be finished together, and checks
 * whether a Context is still usable. Callers register each activity with addActivity and drop it
 * with removeActivity. finishActivitiesUntil walks the list from newest to oldest, finishes each
 * entry, may hand a result to matching ones, and then empties the list. The validity checks only
 * test for null references and never consult the list.
 */
package com.valravan.newcolorus.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.ArrayList;

public class ActivityStack {

    private ArrayList<Activity> activities = new ArrayList<>();

    private ActivityStack() {}

    /**
     * The holder creates the instance when getInstance first touches it, and JVM class
     * initialization runs once, so every caller shares the same list.
     */
    private static class ActivityStackHolder {
        private static final ActivityStack instance = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return ActivityStackHolder.instance;
    }

    private ArrayList<Activity> getActivities() {
        return activities;
    }

    private Activity getActivity(int position) {
        return ObjectUtils.isNull(activities) ? null : activities.get(position);
    }

    public void addActivity(Activity activity) {
        if (ObjectUtils.isNull(getActivities())) {
            return;
        }

        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (ObjectUtils.isNull(getActivities())) {
            return;
        }

        activities.remove(activity);
    }

    public void clearActivities() {
        if (ObjectUtils.isNull(getActivities())) {
            return;
        }

        activities.clear();
    }

    public int getActivityCount() {
        if (ObjectUtils.isNull(getActivities())) {
            return 0;
        }

        return activities.size();
    }

    public void finishAll() {
        finishActivitiesUntil(null, -1);
    }

    public void finishActivitiesUntil(Class<?> clazz, int resultCode) {
        finishActivitiesUntil(clazz, resultCode, null);
    }

    public void finishActivitiesUntil(Class<?> clazz, int resultCode, Intent intent) {
        if (ObjectUtils.isNull(getActivities())) {
            return;
        }

        // The loop counts down from the last-added entry, so the newest activity is finished
        // first. Every non-null entry is finished whatever clazz is, and the list is cleared only
        // after the loop.
        for (int i = getActivityCount() - 1; i >= 0; i--) {
            Activity activity = getActivity(i);

            if (ObjectUtils.isNull(activity)) {
                continue;
            }

            // A result is set only when clazz is non-null, ObjectUtils.isNoneId returns false for
            // resultCode, and clazz is the activity's class or a subclass of it. finishAll passes
            // null, so it never sets a result.
            if (!ObjectUtils.isNull(clazz) && !ObjectUtils.isNoneId(resultCode) && activity.getClass().isAssignableFrom(clazz)) {
                if (ObjectUtils.isNull(intent)) {
                    activity.setResult(resultCode);
                } else {
                    activity.setResult(resultCode, intent);
                }
            }

            activity.finish();
        }

        clearActivities();
    }

    public boolean isContextInvalid(Context context) {
        if (ObjectUtils.isNull(context)) {
            return true;
        }

        // Activity is itself a ContextWrapper, so this check must come before the ContextWrapper
        // branch to reach isActivityInvalid.
        if (context instanceof Activity) {
            return isActivityInvalid((Activity)context);
        }

        if (context instanceof ContextWrapper) {
            return ObjectUtils.isNull(((ContextWrapper)context).getBaseContext());
        }

        return false;
    }

    public boolean isActivityInvalid(Activity activity) {
        return ObjectUtils.isNull(activity);
    }
}
