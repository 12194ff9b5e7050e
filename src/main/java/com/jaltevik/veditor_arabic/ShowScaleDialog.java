/*
 * Hosts a ScaleDialog for the video path given in the "video_uri" extra; MainActivity starts it
 * after a recording, and the dialog is made non-cancelable so back does not close it.
 */
package com.jaltevik.veditor_arabic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.jaltevik.veditor_arabic.dialog.ScaleDialog;

public class ShowScaleDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_scale_dialog);
        String strUri = getIntent().getStringExtra("video_uri");
        
        ScaleDialog dlg = new ScaleDialog(ShowScaleDialog.this, strUri);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.out.println("path1" + strUri);
        dlg.setCancelable(false);
        dlg.show();
    }
}
