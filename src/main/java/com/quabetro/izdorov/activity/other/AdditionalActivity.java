/*
 * Hosts the fragment for a ModuleType taken from the launching intent, passing the intent's extras
 * to it. When the intent's tonometer-search flag is true, it creates a BleTanometrController and
 * starts its service; the receiver is registered on resume and unregistered on pause, the service
 * is unbound on destroy, and fragments reach the controller through getTonometerController.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.ModuleType;
import com.quabetro.izdorov.utils.BleTanometrController;
import com.quabetro.izdorov.utils.FragmentUtils;

public class AdditionalActivity extends BaseActivity {

    private Intent intent;
    private ModuleType type;
    private Bundle data;

    private boolean searchTanometer;
    private BleTanometrController bleController;
    private BleTanometrController.BleControllerListener bleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_additional);
        initComponents();

        intent = getIntent();
        data = new Bundle();
        if(intent != null) {
            type = getIntent().getParcelableExtra("module_type");
            // getExtras returns null when the intent has no extras, replacing the empty bundle
            // made above.
            data = intent.getExtras();

            if(intent.hasExtra(Constants.TANOMETER_SEARCH)) {
                searchTanometer = intent.getBooleanExtra(Constants.TANOMETER_SEARCH, false);
                if (searchTanometer) {
                    bleController = new BleTanometrController(this, bleListener);
                    bleController.initService();
                }
            }
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one already shown.
        if(type != null && savedInstanceState == null) {
            FragmentUtils.showFragmentByModuleType(getSupportFragmentManager(), type, data);
        }
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so this screen handles no menu item.
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Null unless the launching intent set the tonometer-search flag to true.
     */
    public BleTanometrController getTonometerController(){
        return bleController;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bleController != null)
            bleController.registerReceiver(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bleController != null)
            bleController.registerReceiver(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bleController != null)
            bleController.unbindService();
    }
}
