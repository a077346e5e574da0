/*
 * Application lifecycle callbacks that do the automatic tracking. On every resume they record a
 * view through SZ_AppTrack.countView. On an Activity's first resume they also move the decor
 * view's children into an SZFrameLayout, so taps can be seen there. The static activityHashCodeSet
 * remembers which Activity instances are already wrapped and is emptied per instance on destroy.
 * All other callbacks are empty.
 */
package com.renrovel.apptrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class SZActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by Activity.hashCode(), so a new instance of the same class is wrapped again on its
     * own first resume.
     */
    public static Set<Integer> activityHashCodeSet = new HashSet<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String currentClsName = activity.getClass().getSimpleName();
        // 首次进入时用SZFrameLayout包裹DecorView的子View，以便监听点击
        if (!activityHashCodeSet.contains(activity.hashCode())) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            if (rootView != null) {
                // The count is taken before the loop, so the loop runs once per original child
                // even as the group shrinks. Adding the wrapper afterwards leaves it as the decor
                // view's only child.
                int childCount = rootView.getChildCount();
                SZFrameLayout szFrameLayout = new SZFrameLayout(activity);
                for (int i = 0; i < childCount; i++) {
                    View childView = rootView.getChildAt(0);//移走的子View之后的会前移一位
                    if (childView != null) {
                        rootView.removeView(childView);
                        szFrameLayout.addView(childView);
                    }
                }
                rootView.addView(szFrameLayout);
            }
            activityHashCodeSet.add(activity.hashCode());
        }

        // All lookups use the simple class name. For MainActivity with no map entries the topic is
        // "MainActivity", the title is "" and the params are AUTO_FLAG_STR + "&ozfilter=0". The
        // filter becomes "1" only when the class is in ozManualActivitySet.
        String pageTitle = SZ_AppTrack.activityTitleMap.containsKey(currentClsName) ? SZ_AppTrack.activityTitleMap.get(currentClsName) : "";
        String topicStr = SZ_AppTrack.activityTopicMap.containsKey(currentClsName) ? SZ_AppTrack.activityTopicMap.get(currentClsName) : currentClsName;
        String ozManualFilter = SZ_AppTrack.ozManualActivitySet.contains(currentClsName) ? "1" : "0";
        String ozAutoFilter = SZ_AppTrack.AUTO_FLAG_STR + "&ozfilter=" + ozManualFilter;

        // The page title goes into the pageUrl position of countView.
        SZ_AppTrack.countView(topicStr, pageTitle, ozAutoFilter);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the entry keeps the set from growing with destroyed instances.
        activityHashCodeSet.remove(activity.hashCode());
    }
}
