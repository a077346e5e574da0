/*
 * Shows one line of text with the device's last known coordinates, read once in onCreate without
 * asking for a fresh fix.
 */
package com.selnetor.common.loc;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

/** 定位页面：显示设备最近一次的位置 */
public class DemoMapActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView locationText = new TextView(this);
		locationText.setText(describeLastLocation());
		setContentView(locationText);
	}

	private String describeLastLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in the order getAllProviders returns them, and the first with a
		// stored fix wins; a GPS fix of 31.23, 121.47 shows as 当前位置：31.23,121.47.
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return "当前位置：" + location.getLatitude() + "," + location.getLongitude();
			}
		}
		return "暂无定位信息";
	}
}
