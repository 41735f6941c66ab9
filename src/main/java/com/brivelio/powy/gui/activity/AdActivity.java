package com.brivelio.powy.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.database.InternalSettingsTable;
import com.brivelio.powy.util.ServiceIntents;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.b.gf;
import com.google.android.gms.b.gf$5;
import com.google.android.gms.b.gg;
import com.google.android.gms.b.hb;
import com.google.android.gms.b.sd;
import com.jirbo.adcolony.AdColonyAdapter;

import java.text.MessageFormat;

/**
 * Activity that loads and shows a rewarded ad
 */
public class AdActivity
        extends AppCompatActivity
        implements RewardedVideoAdListener{
    private final Object lock = new Object();
    private RewardedVideoAd rewardedAd;
    private ProgressBar progressBar;
    private View retryContainer;

    // AdMob ad unit id
    private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    public void onClick(View v){
        switch(v.getId()){
            case R.id.b_retry:
                loadAd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        // Set before anything loads, so leaving stays RESULT_CANCELED unless a later callback sets
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        this.progressBar = (ProgressBar) this.findViewById(R.id.pb_load);
        this.retryContainer = this.findViewById(R.id.ll_container);

        // Get the rewarded ad instance
        this.rewardedAd = hb.a().a(this);

        // Initialize the mobile ads settings with the application id
        hb mobileAds = hb.a();
        // Synchronized on hb.a, and the setup runs only while mobileAds.b is null. A
        // RemoteException is logged and the activity carries on.
        synchronized(hb.a){
            if (mobileAds.b == null){
                try {
                    gf client = gg.b();
                    mobileAds.b = gf.a(this, false, new gf$5(client, this));
                    mobileAds.b.b();
                    mobileAds.b.a("ca-app-pub-0000000000000000~0000000000");
                } catch (RemoteException e){
                    sd.c("Fail to initialize or set applicationCode on mobile ads setting manager", e);
                }
            }
        }

        // Listen to the ad events
        this.rewardedAd.setRewardedVideoAdListener(this);

        // Load the ad
        this.loadAd();

        this.progressBar.setVisibility(View.VISIBLE);
    }

    // Requests an ad from AdColony and AdMob with refreshing turned off
    private void loadAd(){
        // lock keeps a load request and the show in onRewardedVideoAdLoaded from running at the
        // same time.
        synchronized(this.lock){
            Bundle bundle = new Bundle();
            // The same extras bundle, with refresh disabled, goes to both the AdColony and AdMob
            // adapters.
            bundle.putBoolean("_noRefresh", true);

            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdColonyAdapter.class, bundle).addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            this.rewardedAd.loadAd(this.adUnitId, request);

            this.progressBar.setVisibility(View.VISIBLE);
            // The retry container stays hidden while a request is pending, and
            // onRewardedVideoAdFailedToLoad shows it again.
            this.retryContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onRewarded(RewardItem reward){
        PowyApplication app = (PowyApplication) getApplicationContext();
        InternalSettingsTable table = app.getDatabase().stateTable;

        // Current credit, plus the rewarded amount
        int newCredit = table.getCredit() + reward.getAmount();

        // Bonus when the new credit is a multiple of five
        int messageId = R.string.ad_rewarded;
        // The bonus checks the total credit, not the reward. Credit 3 plus a reward of 2 gives 5,
        // which becomes 8. A zero reward earns no bonus.
        if (reward.getAmount() > 0 && newCredit > 0 && newCredit % 5 == 0){
            newCredit += 3;
            messageId = R.string.ad_rewarded_bonus;
        }

        table.setCredit(newCredit);

        // If this was called from a notification...
        if (this.getIntent().getBooleanExtra("com.brivelio.powy.ad.extra.from_notification", false)){
            // Turn the notification preference on and restart the service
            app.getDatabase().optionTable.setState("p_notification", true);

            // The notification path shows no toast. It only enables the notification preference
            // and restarts the service.
            Intent intent = ServiceIntents.powyServiceIntent(this.getApplicationContext());
            intent.setAction("com.brivelio.powy.action.restart_powy");
            this.startService(intent);

        // ...show a toast instead
        } else {
            // Tell the user about the new credit
            MessageFormat format = new MessageFormat(app.getString(messageId));
            // newCredit fills argument {0} of the message pattern.
            Toast.makeText(this, format.format(new Object[]{newCredit}), Toast.LENGTH_LONG).show();
        }

        // RESULT_OK replaces the cancelled result set in onCreate.
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public final void onRewardedVideoAdClosed(){
        // Finishes without touching the result, so it stays as last set.
        this.finish();
    }

    @Override
    public final void onRewardedVideoAdLeftApplication(){
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public final void onRewardedVideoAdLoaded(){
        synchronized(this.lock){
            this.rewardedAd.show();
        }
    }

    @Override
    public final void onRewardedVideoAdOpened(){
        this.progressBar.setVisibility(View.GONE);
        this.retryContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode){
        this.progressBar.setVisibility(View.GONE);
        this.retryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onRewardedVideoStarted(){
    }
}
