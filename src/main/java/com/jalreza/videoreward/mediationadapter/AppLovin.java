/*
 * Bridges the AppLovin incentivized-interstitial SDK to the adapter base class. The static init
 * stores the media user ID and maps each spot of the "AppLovin" config entries to its SDK key.
 * fetch records the spot and calls load. On the UI thread, load builds an SDK instance for that
 * spot's key, creates the rewarded ad and preloads it. A received ad is accepted only if it is
 * ready, a distribution response exists and the adapter's sdkKey parameter still equals the
 * registered key. show then wires up reward, playback, display and click listeners, whose shared
 * success and isReward flags decide at adHidden whether onReward fires.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppLovin extends AdapterBase {
    final private static String NAME = "AppLovin";
    /**
     * Spot of the latest fetch; load and its callbacks read this field rather than a parameter.
     */
    private int spot_no;
    private String sdkKey;
    private BellevioVideoRewardResult result;
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> sdkKeys = new HashMap<Integer, String>();
    private static String mediaUserId;
    /**
     * Written by every reward callback and recomputed when playback ends; adHidden reads it to
     * decide on onReward.
     */
    boolean success=false;
    /**
     * Only userRewardVerified sets it, and show clears it.
     */
    boolean isReward=false;

    @Override
    public void fetch(int spot_no)
    {
        this.spot_no = spot_no;
        Log.d("AppLovin fetch " + spot_no);
        load(activity);
    }

    public static void init(Activity activity, ArrayList<BellevioVideoRewardConfig> configs, String mediaUserId)
    {
        try {
            synchronized (sdkKeys) {
                // One user ID is shared by every spot, and the last init call wins.
                AppLovin.mediaUserId = mediaUserId;
                for (Iterator<BellevioVideoRewardConfig> c = configs.iterator(); c.hasNext(); ) {
                    BellevioVideoRewardConfig config = c.next();
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (Iterator<BellevioVideoRewardSpot> s = spots.iterator(); s.hasNext(); ) {
                            BellevioVideoRewardSpot spot = s.next();
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            // A spot listed twice keeps the key from the later entry.
                            sdkKeys.put(spot_no, param.getParameter("sdkKey"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    protected AppLovinIncentivizedInterstitial rewardedAd;
    private void load(Activity activity) {
        Log.d("AppLovin::load::Start");
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.d("AppLovin::load::Run");
                final String sdkKey = sdkKeys.get(spot_no);
                AppLovinSdkSettings settings = new AppLovinSdkSettings();
                // A spot with no registered key fails at once, before any SDK instance is made.
                if(sdkKey == null){
                    onFailed(spot_no);
                    return;
                }
                // The SDK instance is looked up by key and bound to the application context.
                final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey,settings, activity.getApplicationContext());
                // Replaces any earlier ad, so show uses the most recently loaded one.
                rewardedAd = AppLovinIncentivizedInterstitial.create(sdk);
                Log.d("mediaUserId::"+ mediaUserId);
                if(mediaUserId!=null) {
                    rewardedAd.setUserIdentifier(mediaUserId);
                }
                rewardedAd.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        Log.d("AppLovin::load::failed::errorCode->"+errorCode);
                        onFailed(spot_no);
                    }

                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        // getDistResponse comes from the base class; a null response fails the
                        // load even when the ad is ready.
                        if (!rewardedAd.isAdReadyToDisplay() || getDistResponse() == null) {
                            //値がなければ失敗
                            Log.d("AppLovin::adReceived::failed");
                            onFailed(spot_no);
                            return;
                        }
                        //読み込み成功
                        Log.d("AppLovin::adReceived::success");

                        //動的に変わってないかチェック
                        AppLovin.this.sdkKey = (String) getParameters().get("sdkKey");
                        // Example: with registered key "k1" and parameter "k1" the ad loads; a
                        // null parameter or "k2" fails it.
                        final String sdkKey = sdkKeys.get(spot_no);
                        if (sdkKey != null) {
                            if (AppLovin.this.sdkKey != null) {
                                if (AppLovin.this.sdkKey.equals(sdkKey)) {
                                    onLoad(spot_no);
                                    return;
                                }
                            }
                        }
                        onFailed(spot_no);
                    }
                });
            }
        });
    }
    /**
     * Formats the current local time as year/month/day with 24-hour time for the log lines below,
     * creating a new formatter on each call.
     */
    public static String getNowDate(){
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }
    @Override
    public void show(int spot_no) {
        Log.d("AppLovin Show:" + spot_no);
        // success starts false for each show only if the last show left it false. isReward is
        // reset, so only this show's verified reward makes it eligible.
        isReward=false;
        // rewardedAd comes from the last load, so show needs a completed fetch first.
        rewardedAd.show(activity,new AppLovinAdRewardListener() {
            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                // Each failure callback clears success and reports the cancel at once, without
                // waiting for playback to end.
                success=false;
                Log.d("AppLovin::validationRequestFailed");
                onRewardCanceled();
            }

            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                isReward=true;
                // videoPlaybackEnded recomputes success from isReward and whether the video was
                // fully watched.
                success=true;
                Log.d("リワード承認：：：："+getNowDate());
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                success=false;
                Log.d("AppLovin::userRewardRejected");
                onRewardCanceled();
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                success=false;
                Log.d("AppLovin::userOverQuota");
                onRewardCanceled();
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                success=false;
                Log.d("AppLovin::userDeclinedToViewAd");
                onRewardCanceled();
            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean wasFullyWatched) {
                Log.d("AppLovin::videoPlaybackEnded");
                Log.d("動画再生終了：：：："+getNowDate());
                //報酬承認済みかつ最後まで視聴した場合のみ成功
                success=wasFullyWatched && isReward;
                // A fresh result, with no status set here, is passed on at each playback end.
                result = new BellevioVideoRewardResult();
                onFinished(result);
            }

            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                Log.d("AppLovin::videoPlaybackBegan");
                // onStart fires when playback begins, not when the ad is displayed.
                onStart();
            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.d("AppLovin::adHidden");
                //リワードになったかも
                if (success) {
                    // Example: a verified reward plus a full watch leaves success true, so
                    // onReward runs before onClose; a partial watch sets it false and only onClose
                    // runs.
                    onReward();
                }
                onClose();
            }

            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.d("AppLovin::adDisplayed");
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Log.d("AppLovin::adClicked");
                onClicked();
            }
        });
    }
    /**
     * Pausing does nothing for this network.
     */
    @Override
    public void pause() {
    }
    @Override
    public void resume(Activity activity) {
        Log.d("AppLovin::resume");
        // Resuming preloads a fresh ad for the spot of the last fetch.
        load(activity);
    }
    /**
     * Nothing is released here; the loaded ad stays in rewardedAd.
     */
    @Override
    public void destroy()
    {

    }
}
