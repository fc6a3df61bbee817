/*
 * Hosts a cross-promotion screen: onCreate shows the layout, reads the "url" extra and passes it
 * with the cp_container view to a shared controller, and onDestroy asks that controller to release
 * the same container.
 */
package com.velsavan.crosspromote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;
import com.velsavan.crosspromote.controller.CrossPromoteController;

public class CrossPromoteActivity extends AppCompatActivity {
    private String url;
    private static final String tag = "ZAD:" + CrossPromoteActivity.class.getSimpleName();
    private CrossPromoteController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promote);

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");

        // The controller is fetched with the application context rather than this activity.
        controller = CrossPromoteController.getInstance(getApplicationContext());

        controller.load(url, getContainer());
    }

    /**
     * The container is looked up again on each call, so load and release see the same view.
     */
    ViewGroup getContainer() {
        return findViewById(R.id.cp_container);
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrossPromoteLog.log(tag, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy, so the container view is still found at this point.
        controller.release(getContainer());
    }
}
