/*
 * Shows the anne layout with two buttons: one closes the screen, the other opens the system
 * settings page for this app and falls back to the general application list when that page cannot
 * be opened. The lifecycle overrides at the end only call their superclass methods.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

public class anne extends Activity {


    static Button settingsbutton, homebutton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anne);


        // The view with id backbutton is bound to settingsbutton and drives the settings action
        // below.
        settingsbutton = (Button) findViewById(R.id.backbutton);
        homebutton = (Button) findViewById(R.id.homebutton);

        homebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up this app's own package info; if the lookup fails, packageInfo stays
                // null and the click does nothing.
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }

                if (packageInfo == null)
                    return;

	/* 어플리케이션 패키지명 */
                String strPackageName = packageInfo.packageName;
                try {
                    // Opens the details screen for package:<name>; when no activity handles that
                    // intent, the catch opens the application list instead.
                    Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    mIntent.setData(Uri.parse("package:" + strPackageName));
                    startActivity(mIntent);

                } catch (ActivityNotFoundException e) {

                    Intent mIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

                    startActivity(mIntent);

                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
