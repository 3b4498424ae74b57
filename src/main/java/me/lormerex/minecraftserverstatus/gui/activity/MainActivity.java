/*
 * Adds a banner ad and an upgrade menu entry on top of the shared main activity. onCreate reveals
 * the ad layout and loads an ad, and each later lifecycle callback forwards pause, resume and
 * destroy to the same AdView, which is why adView must be set during onCreate before any of them
 * run.
 */
package me.lormerex.minecraftserverstatus.gui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mc.boxi.yz.R;

import me.lormerex.minecraftserverstatuslib.gui.activity.MainActivityLib;

public final class MainActivity extends MainActivityLib {

    private AdView adView;

    private void initAdView() {
        adView = findViewById(R.id.ad_view);
        ((LinearLayout) findViewById(R.id.layout_ad)).setVisibility(View.VISIBLE);  // Show the ad layout
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();  // New AdRequest
        adView.loadAd(adRequest);  // Load ad
    }

    /**
     * Tries the store app's market scheme first; when no activity handles it,
     * ActivityNotFoundException switches to the web listing for the same package.
     */
    private void openUpgradePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=me.appmaker.minecraftserverstatuspremium")));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=me.appmaker.minecraftserverstatuspremium")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate so the views are looked up after the activity is set up, and
        // precede loadAd so adView is not null.
        initAdView();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true for the upgrade item it handles itself; every other item keeps the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_item_upgrade: // Open the upgrading page of Google Play
                openUpgradePage();
                break;
            default:  // Call the other options in the super class
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        adView.pause();  // Pause AdView
        // The ad is paused before the superclass pause, and resumed only after the superclass
        // resume, mirroring the order.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();  // Resume AdView
    }
}
