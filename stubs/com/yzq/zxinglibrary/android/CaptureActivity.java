/* Stand-in for the zxing scanner screen (a camera device): a plain screen; the scan result would
 * come back as the extra "codedContent". */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library's scanner: no camera, no result.
        TextView text = new TextView(this);
        text.setText("扫一扫：无相机");
        setContentView(text);
    }
}
