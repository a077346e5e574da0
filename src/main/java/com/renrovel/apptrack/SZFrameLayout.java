/*
 * Wrapper layout that watches taps without consuming them. onInterceptTouchEvent is consulted as
 * events travel down to the children and always returns the superclass result, so delivery is
 * unchanged. For each event it finds the innermost leaf view under the raw touch point. It reports
 * a click through SZ_AppTrack.countClick when DOWN and UP land on the same view and no MOVE in
 * between left it. touchViewHashCode carries that candidate from one event of a gesture to the
 * next.
 */
package com.renrovel.apptrack;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrovel.util.DigestEncode;

public class SZFrameLayout extends FrameLayout {
    /**
     * Kept so each click can look up the topic and title by the Activity's simple class name.
     */
    private Activity resumedActivity = null;
    /**
     * -1 means no candidate. It is set on DOWN, reset by a MOVE onto another view or onto nothing,
     * and compared on UP.
     */
    private long touchViewHashCode = -1;

    public SZFrameLayout(Activity activity) {
        super(activity);
        resumedActivity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The search runs for every action, but only DOWN, UP and MOVE change state. CANCEL and
        // the others leave the candidate as it was.
        View touchView = findEventSrcView(ev, this);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchViewHashCode = -1;
                if (touchView != null) {
                    touchViewHashCode = touchView.hashCode();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 按下与抬起落在同一view上才计为点击
                if (touchView != null) {
                    if (touchViewHashCode == touchView.hashCode()) {
                        String objTagOrId = getClickObjTagOrId(touchView);
                        // Fields are joined by "*": encoded tag or id, encoded view class, raw X
                        // and raw Y truncated to int, then two "-" placeholders. For a Button with
                        // id 42 tapped at (120.7, 300.2) the result is
                        // enc("42")*enc("Button")*120*300*-*-.
                        StringBuffer contentSB = new StringBuffer()
                                .append(DigestEncode.encodeStr(objTagOrId)).append("*")
                                .append(DigestEncode.encodeStr(touchView.getClass().getSimpleName())).append("*")
                                .append((int) ev.getRawX()).append("*")
                                .append((int) ev.getRawY()).append("*")
                                .append("-*") // ...扩展参数
                                .append("-"); // ...extMsgContent

                        // Same topic, title and filter rules as
                        // SZActivityLifecycleCallbacks.onActivityResumed.
                        String currentClsName = resumedActivity.getClass().getSimpleName();
                        String pageTitle = SZ_AppTrack.activityTitleMap.containsKey(currentClsName) ? SZ_AppTrack.activityTitleMap.get(currentClsName) : "";
                        String topicStr = SZ_AppTrack.activityTopicMap.containsKey(currentClsName) ? SZ_AppTrack.activityTopicMap.get(currentClsName) : currentClsName;
                        String ozManualFilter = SZ_AppTrack.ozManualActivitySet.contains(currentClsName) ? "1" : "0";
                        String ozAutoFilter = SZ_AppTrack.AUTO_FLAG_STR + "&ozfilter=" + ozManualFilter;

                        SZ_AppTrack.countClick(topicStr, pageTitle, ozAutoFilter, contentSB.toString(), "");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchView != null) {
                    if (touchViewHashCode != touchView.hashCode()) {
                        // 本次的view与上次的不一致
                        touchViewHashCode = -1;
                    }
                } else {
                    // 本次无touchView
                    touchViewHashCode = -1;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Depth-first in child index order, and the first leaf hit wins. Nested SZFrameLayout children
     * and their subtrees are skipped. A ViewGroup is never returned itself: a hit on a group with
     * no hit leaf yields null, and the search moves on to the next sibling.
     */
    private View findEventSrcView(MotionEvent ev, View curView) {
        View res = null;
        if (curView instanceof ViewGroup) {
            ViewGroup curVG = (ViewGroup) curView;
            for (int i = 0, n = curVG.getChildCount(); i < n; i++) {
                View childView = curVG.getChildAt(i);
                if (!(childView instanceof SZFrameLayout)) {
                    if (isEventInView(ev, childView)) {
                        res = findEventSrcView(ev, childView);
                        if (res != null) {
                            break;
                        }
                    }
                }
            }
        } else {
            // 不是gp则判断区域后返回
            if (isEventInView(ev, curView)) {
                res = curView;
            }
        }

        return res;
    }

    private boolean isEventInView(MotionEvent ev, View childView) {
        boolean res = false;

        Rect outRect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, so such views
        // never match.
        if (childView.getGlobalVisibleRect(outRect)) {
            RectF rectF = new RectF(outRect);
            res = rectF.contains(ev.getRawX(), ev.getRawY());
        }
        return res;
    }

    // 获取tag，若没有对应的tag则获取id
    private String getClickObjTagOrId(View touchView) {
        // A tag wins over an id. The id is used only when greater than -1, which excludes
        // View.NO_ID. The result is cut to 50 characters, and an empty tag string falls back to
        // "-".
        String defaultStr = "-";
        String clickObjTagOrId = defaultStr;
        if (touchView.getTag() != null) {
            clickObjTagOrId = touchView.getTag().toString();
        } else {
            if (touchView.getId() > -1) {
                clickObjTagOrId = "" + touchView.getId();
            }
        }
        if (clickObjTagOrId.length() > 50) {
            clickObjTagOrId = clickObjTagOrId.substring(0, 50);
        }
        if (clickObjTagOrId.length() == 0) {
            clickObjTagOrId = defaultStr;
        }
        return clickObjTagOrId;
    }
}
