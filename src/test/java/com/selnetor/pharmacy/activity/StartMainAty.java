/*
 * Robolectric test that brings MainAty to resumed with every permission in MainAtyTest.ALL
 * granted, then prints its visible view tree depth first, indented two spaces per level. Nothing
 * is asserted, so it fails only if setup or printing throws.
 */
package com.selnetor.pharmacy.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host, Robolectric: MainAty with its permissions granted, resumed; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMainAty {
    @Test
    public void start() {
        // The permissions are granted before the activity is built, so permission checks made
        // while it is created already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainAtyTest.ALL);
        MainAty aty = Robolectric.buildActivity(MainAty.class).setup().get();
        System.out.println("== MainAty created, started and resumed; the visible views:");
        print(aty.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view ends the walk here, so its whole subtree is left out, even
        // children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id (View.NO_ID is -1) is named by its class's simple name instead of a
        // resource entry name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        // For any WebView, subclasses included, Robolectric's shadow gives the last URL handed to
        // loadUrl.
        String url = view instanceof android.webkit.WebView ? "  url: " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() : "";
        String text = view instanceof android.widget.TextView ? "  text: " + ((android.widget.TextView) view).getText() : "";
        System.out.println(indent + name + url + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
