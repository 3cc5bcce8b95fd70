/*
 * Splash screen that moves on to MainActivity only once a network connection is present. When
 * offline, it shows a dialog that cannot be dismissed, and each Retry checks again.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!isOnline(this)) {
            showNoInternetDialog();
        } else {
            skip();
        }
    }

    /**
     * Finishing first takes the splash screen off the back stack, so Back from MainActivity does
     * not return here.
     */
    private void skip() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Not cancelable, so Retry is the only way out. While still offline, each Retry opens a new
     * copy of this dialog.
     */
    private void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Internet Connection Not Unavailable")
                .setMessage("Please Connect to Internet using WIFI/Mobile Data and Click Retry Button to Proceed")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOnline(SplashActivity.this)) {
                            skip();
                        } else {
                            showNoInternetDialog();
                        }
                    }
                })
                .show();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and this method treats
        // that as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }
}
