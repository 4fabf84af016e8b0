/*
 * Routes the game's social actions: text and screenshot shares, Facebook invites, a share prompt
 * dialog and a fan page visit, with credit rewards for some of them. A public share call can first
 * check a per-network cooldown, then log the player into Facebook if needed, then build a
 * ShareItem and hand it to the ItemSharer or the ScreenshotSharer. The result callback records the
 * share in the reward status, grants credits and logs an event before the caller's callback runs.
 * One lazily created instance holds both sharers, and the sharer's Facebook fallback callback
 * feeds back into the same share paths.
 */
package com.jalbevio.wordsnack.social;

import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.facebook.invite.FacebookInviteListener;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ScreenshotSharer;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.commons.util.TimeFormatUtils;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.ShareDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Set;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public final class SocialManager {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static SocialManager instance;

    private static final String TAG = SocialManager.class.getSimpleName();

    /**
     * Shared by both share paths; the constructor also installs the Facebook fallback callback on
     * it.
     */
    private ItemSharer sharer = new ItemSharer();
    /**
     * Wraps the same ItemSharer, so screenshot shares also reach the fallback callback installed
     * in the constructor.
     */
    private ScreenshotSharer screenshotSharer;

    private SocialManager(){
        // Runs before the ScreenshotSharer is built, so the sharer it wraps already has the
        // callback in place.
        setupOtherFacebookCallback(sharer);

        screenshotSharer = new ScreenshotSharer(sharer);
    }

    public static SocialManager getInstance(){
        if(instance == null) instance = new SocialManager();
        return instance;
    }

    /**
     * Either cancels, logs into Facebook first, or shares at once; the completion is called once
     * with the result on each path.
     */
    public void share(final SocialNetwork network, final String text, final boolean incentivized, final Callback1<ShareResult> completion){

        // An incentivized share still in cooldown ends here as Cancelled; canShareIncentivized has
        // already shown the wait-time notice.
        if(incentivized && !canShareIncentivized(network)){
            completion.invoke(ShareResult.Cancelled);
        }else if(network == SocialNetwork.Facebook &&! FacebookManager.getInstance().isLoggedIn()){
            // Declined permissions are ignored; any successful login goes on to the share.
            FacebookManager.getInstance().login(new FacebookLoginListener() {

                @Override
                public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
                    doShare(network, text, incentivized, completion);
                }

                @Override
                public void onCancel() {
                    completion.invoke(ShareResult.Cancelled);
                }

                @Override
                public void onError() {
                    completion.invoke(ShareResult.Failed);
                }
            });
        }else{
            doShare(network, text, incentivized, completion);
        }
    }

    /**
     * Follows the same cooldown and Facebook login steps as share, but ends in a screenshot share.
     */
    public void shareScreenshot(final SocialNetwork network, final String text, final boolean incentivized, final Callback1<ShareResult> completion){

        if(incentivized && !canShareIncentivized(network)){
            completion.invoke(ShareResult.Cancelled);
        }else if(network == SocialNetwork.Facebook &&! FacebookManager.getInstance().isLoggedIn()){
            FacebookManager.getInstance().login(new FacebookLoginListener() {

                @Override
                public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
                    doShareScreenshot(network, text, incentivized, completion);
                }

                @Override
                public void onCancel() {
                    completion.invoke(ShareResult.Cancelled);
                }

                @Override
                public void onError() {
                    completion.invoke(ShareResult.Failed);
                }
            });
        }else{
            doShareScreenshot(network, text, incentivized, completion);
        }
    }

    /**
     * Reads the cooldown for this network from the reward status and, when it blocks, shows the
     * remaining wait time to the player.
     */
    private boolean canShareIncentivized(SocialNetwork network){
        boolean canShare = PlayerStatus.getInstance().getRewardStatus().getShareTimes().canShare(network);

        if(!canShare){
            NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.error.share", TimeFormatUtils.formatTime(PlayerStatus.getInstance().getRewardStatus().getShareTimes().getRemainingWaitTime(network), 3)));
        }

        return canShare;
    }

    /**
     * Wraps the plain text in a ShareItem with the localized app name as subject and the app URL
     * attached.
     */
    private void doShare(SocialNetwork network, String text, boolean incentivized, Callback1<ShareResult> callback){
        doShare(network, new ShareItem().setSubject(L.loc("app.name")).setMessage(text).setUrl(AppUtils.getAppUrl()), incentivized, callback);
    }

    /**
     * Only a Done result with incentivized set records the share time and grants the share
     * credits, which starts the next cooldown. A Failed result shows a generic warning, and
     * Cancelled shows nothing.
     */
    private void doShare(final SocialNetwork network, ShareItem shareItem, final boolean incentivized, final Callback1<ShareResult> callback){

        sharer.share(shareItem, network, new Callback1<ShareResult>() {
            @Override
            public void invoke(final ShareResult result) {
                // The sharer's result is handed to ThreadUtils.postRunnable, so the state changes,
                // notifications and caller callback run in the posted runnable rather than
                // directly in the sharer's callback.
                ThreadUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(result == ShareResult.Done){
                            if(incentivized){
                                PlayerStatus.getInstance().getRewardStatus().getShareTimes().share(network);
                                NotificationUtils.showCreditsNotification(Earnable.Share.earn());
                            }
                            Events.shared(network);
                        }else if(result == ShareResult.Failed){
                            NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
                        }

                        Debug.log(TAG, "Did share with result: " + result);

                        // The callback may be null, as it is for the non-incentivized shares
                        // started from the Facebook fallback callback.
                        if(callback != null) callback.invoke(result);
                    }
                });
            }
        });
    }

    private void doShareScreenshot(final SocialNetwork network, String text, boolean incentivized, Callback1<ShareResult> callback){

        doShareScreenshot(network, new ShareItem().setSubject(L.loc("app.name")).setMessage(text).setUrl(AppUtils.getAppUrl()), incentivized, callback);
    }

    /**
     * Handles the result like the text path, but runs it directly in the ScreenshotSharer callback
     * without posting a runnable.
     */
    private void doShareScreenshot(final SocialNetwork network, ShareItem shareItem, final boolean incentivized, final Callback1<ShareResult> callback){

        // Screens 1500 units or wider in Gdx.graphics.getHeight() capture at half scale, and smaller ones at
        // full scale. A width of 1499 keeps scale 1.0, while 1500 drops it to 0.5.
        float scale = Gdx.graphics.getHeight() < 1500 ? 1.0f : 0.5f;

        // The screenshot is captured at the scale chosen above, so at a height of 1500 or more it
        // is half size.
        screenshotSharer.share(network, shareItem, scale, new Callback1<ShareResult>() {
            @Override
            public void invoke(ShareResult result) {

                if(result == ShareResult.Done){
                    if(incentivized){
                        PlayerStatus.getInstance().getRewardStatus().getShareTimes().share(network);
                        NotificationUtils.showCreditsNotification(Earnable.Share.earn());
                    }
                    Events.shared(network);

                }else if(result == ShareResult.Failed){
                    NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
                }

                Debug.log(TAG, "Did share screenshot with result: " + result);

                if(callback != null) callback.invoke(result);
            }
        });
    }

    /**
     * The completion runs after success, error or cancel alike; only success grants credits and
     * logs the invite event.
     */
    public void invite(final Runnable completion){
        FacebookManager.getInstance().getInviteManager().invite(L.loc("invite.title"), L.loc("invite.message"), new FacebookInviteListener() {

            @Override
            public void onSuccess(int sent, int selected) {

                Events.invite(SocialNetwork.Facebook, sent, selected);

                // Credits scale with the friends selected, not the invites sent. For example, a
                // reward of 10 per invite and 3 selected friends gives 30 credits.
                int earnedCredits = Earnable.Invite.getReward() * selected;

                // Add credits
                PlayerStatus.getInstance().addCredits(earnedCredits);

                NotificationUtils.showNotification(AppNotification.NotificationType.Credits, L.loc("notification.invite.success", selected, earnedCredits));

                if(completion != null) completion.run();
            }

            @Override
            public void onError() {
                if(completion != null) completion.run();
            }

            @Override
            public void onCancel() {
                if(completion != null) completion.run();
            }
        });
    }

    /**
     * Shows the ShareDialog only when every condition in shouldAskShare holds.
     */
    public void askShare(){
        if(shouldAskShare()){
            DialogManager.getInstance().showDialog(ShareDialog.class);
        }
    }

    /**
     * All conditions must hold: the config enables the dialog, the Facebook share cooldown has
     * passed, the account has no purchases, credits are below 500, and the level is between 14 and
     * 200 with a remainder of 15 when divided by 20. Only levels 15, 35, 55 and so on up to 195
     * pass. Level 14 clears the lower bound but has a remainder of 14, so it is excluded.
     */
    private boolean shouldAskShare(){
        return AppConfig.getInstance().shouldShowShareDialog() &&
               PlayerStatus.getInstance().getRewardStatus().getShareTimes().canShare(SocialNetwork.Facebook) &&
               AccountData.getInstance().getPurchases() <= 0 &&
               PlayerStatus.getInstance().getLevelProgress().level() >= 14 &&
               PlayerStatus.getInstance().getAvailableCredits() < 500 &&
               PlayerStatus.getInstance().getLevelProgress().level() <= 200 &&
               PlayerStatus.getInstance().getLevelProgress().level() % 20 == 15;
    }

    /**
     * Picks a page name by the current language, with several languages sharing one page and any
     * other language falling back to the default page.
     */
    public static String getFacebookFanpageLink(){
        String pageName;

        switch (Localization.getInstance().getLanguage()){
        case CS:
        case SK:
            pageName = "piknikslovo"; break;
        case DA:
            pageName = "Ordguf-430540054012474"; break;
        case DE:
            pageName = "Wort-Snack-108122809865542"; break;
        case NL:
            pageName = "Woord-Snack-1425703974186036"; break;
        case PL:
            pageName = "Piknik-S\u0142owo-1276412449148471"; break;
        case SV:
            pageName = "Ord-Snack-1951268025086056"; break;
        case HU:
        case RO:
            pageName = "Sz\u00f3-Piknik-266760313807586"; break;
        default:
            pageName = "wordpicnic";
        }

        String result;

        try {
            // URL encoding turns the non-ASCII characters in some page names into percent escapes
            // and leaves letters, digits and hyphens as they are. UTF-8 must be supported on every
            // Java platform, so the catch branch only keeps the raw name as a fallback.
            String pageNameUrl = URLEncoder.encode(pageName, "UTF-8");
            result = "https://www.facebook.com/" + pageNameUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "https://www.facebook.com/" + pageName;
        }

        return result;
    }

    /**
     * True until likeFacebookFanpage has been called once, since the liked flag is only ever set
     * here.
     */
    public boolean canLikeFacebookFanPage(){
        return !PlayerStatus.getInstance().getRewardStatus().isFacebookFanPageLiked();
    }

    /**
     * Marks the page as liked, registers a one-time resume listener that rewards the player, logs
     * the event and then opens the page in the browser or Facebook app.
     */
    public void likeFacebookFanpage(final Runnable completion){
        // Set before the page opens, so the like is recorded even if the player never comes back
        // to the app.
        PlayerStatus.getInstance().getRewardStatus().setFacebookFanPageLiked();

        // Reward the player once the app resumes
        Gdx.app.addLifecycleListener(new LifecycleListener() {

            @Override
            public void dispose() {}

            @Override
            public void resume() {

                if(completion != null) completion.run();

                NotificationUtils.showCreditsNotification(Earnable.Fanpage.earn());

                // Removing itself keeps the reward from being granted again on later resumes.
                Gdx.app.removeLifecycleListener(this);
            }

            @Override
            public void pause() {}
        });

        // The listener is already registered at this point, so a resume after the page opens
        // triggers the reward.
        Events.likedFacebookFanpage();

        // Open Facebook fan page
        Gdx.net.openURI(getFacebookFanpageLink());
    }

    /**
     * The sharer gives back the ShareItem it could not send. The callback logs into Facebook if
     * needed and then retries as a non-incentivized share with no callback.
     */
    private void setupOtherFacebookCallback(ItemSharer sharer){
        sharer.setOtherFacebookCallback(new Callback1<ShareItem>() {
            @Override
            public void invoke(final ShareItem item) {

                // On a failed or cancelled login the item is dropped without notice.
                if(!FacebookManager.getInstance().isLoggedIn()){
                    // Try log in again
                    FacebookManager.getInstance().login(new FacebookLoginListener() {

                        @Override
                        public void onSuccess(FacebookUserProfile userProfile, Set<String> declinedPermissions){
                            // With the Facebook app available on iOS, the retry reuses the item as
                            // a screenshot share; otherwise it goes through share, which keeps
                            // only the message and rebuilds the subject and URL.
                            if(isIOSFacebookAppInstalled()){
                                doShareScreenshot(SocialNetwork.Facebook, item, false, null);
                            }else{
                                share(SocialNetwork.Facebook, item.getMessage(), false, null);
                            }
                        }

                        @Override
                        public void onCancel() {}

                        @Override
                        public void onError() {}}
                    );
                }else if(isIOSFacebookAppInstalled()){
                    doShareScreenshot(SocialNetwork.Facebook, item, false, null);

                }else{
                    share(SocialNetwork.Facebook, item.getMessage(), false, null);
                }
            }
        });
    }

    /**
     * Returns false on every platform but iOS and whenever any reflective step throws.
     */
    final boolean isIOSFacebookAppInstalled(){

        // Checks via reflection whether the "fb://" scheme can be opened
        boolean result = false;

        // The UIKit classes are only looked up on iOS, so this code builds without a compile-time
        // dependency on them.
        if(Gdx.app.getType() == Application.ApplicationType.iOS){
            try{
                Class<?> uiApplicationClass = Class.forName("org.robovm.apple.uikit.UIApplication");
                Class<?> nsUrlClass = Class.forName("org.robovm.apple.foundation.NSURL");
                Method getSharedApplicationMethod = uiApplicationClass.getDeclaredMethod("getSharedApplication");

                Object uiApplication = getSharedApplicationMethod.invoke(null); // Static method
                Object appUrl = nsUrlClass.getDeclaredConstructor(String.class).newInstance("fb://");

                Method canOpenUrlMethod = uiApplicationClass.getDeclaredMethod("canOpenURL", nsUrlClass);
                // canOpenURL returns a boxed Boolean through invoke, which is unboxed into the
                // result here.
                result = (Boolean) canOpenUrlMethod.invoke(uiApplication, appUrl);
                
            }catch (Throwable e){
                // Any failure, such as a missing class or method, is printed and leaves the result
                // false.
                e.printStackTrace();
            }
        }

        return result;
    }
}
