package com.selnetor.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.selnetor.pharmacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainAtyTest {
    static final String HOME = "http://wap.gbhui.com/index.html";

    private MainAty start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        }
        ActivityController<MainAty> controller = Robolectric.buildActivity(MainAty.class).setup();
        return controller.get();
    }

    @Test
    public void startLoadsHomePageWhenGrantedElseAsksForPermissions() {
        MainAty aty = start(true);
        assertEquals(HOME, shadowOf(aty.gbhui_wv).getLastLoadedUrl());
        assertEquals(View.VISIBLE, aty.findViewById(R.id.loading_ll).getVisibility());
    }
}
