/*
 * Adapts the promotion module's hit-top rewarded video to BaseAdProvider. canShow and show
 * delegate to InternalPushHelper, using the current activity. show forwards the module's video
 * start and completion callbacks to the listener that was set last. setInnerPush2LoadData switches
 * preloading of the promotion data on and off.
 */
package com.ixvotec.ad.innerpush;

import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.internalpush.InternalPushHelper;
import com.ixvotec.internalpush.InternalPushScreen;
import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.tile2.ui.AppActivity;

/**
 * Ad id 1009: the in-house "hit-top" rewarded video of the promotion module. It reports to its
 * listener like the SDK providers: onVideoStarted, then onVideoCompleted(skipped).
 */
public class InnerPushAds extends BaseAdProvider {
    private static final InnerPushAds instance = new InnerPushAds();

    private AdListener2 listener;
    private boolean loadData;

    private InnerPushAds() {
    }

    public static InnerPushAds getInstance() {
        return instance;
    }

    /**
     * Called when the cloud ad list names 1009: (re)starts preloading the promotion data and its
     * video.
     */
    public void setInnerPush2LoadData(boolean load) {
        // Reloads only on a change from false to true, so repeated calls with true do not restart
        // loading.
        if (load && !loadData) {
            ImageLoadManager.getInstance().reloadAll();
        }
        loadData = load;
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean canShow(int entrance) {
        // AdManager.mIsClicked is handed unchanged to the module's decision.
        return InternalPushHelper.canShowHitTopRewardedVideo(entrance, AdManager.mIsClicked);
    }

    @Override
    public boolean show(int entrance) {
        // The listener is captured when show is called, so a later setListener does not redirect
        // the callbacks of a video already playing.
        final AdListener2 l = listener;
        return InternalPushHelper.showHitTopRewardedVideo(AppActivity.getActivityRef(), entrance,
                new InternalPushScreen.InternalPushListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onVideoStarted() {
                        if (l != null) {
                            l.onVideoStarted();
                        }
                    }

                    @Override
                    public void onVideoCompleted(boolean skip) {
                        if (l != null) {
                            l.onVideoCompleted(skip);
                        }
                    }
                });
    }
}
