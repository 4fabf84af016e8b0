/*
 * Builds a dialog that lists ways to earn free coins: a rewarded video, a social share and an
 * offer wall. Each way is a Row with an icon, a localized description and a reward button. The
 * rows are rebuilt each time the dialog is about to show (willShow, then fillContents, then addRow
 * for each row, then layout). Pressing a row's button starts the matching flow through AdManager
 * or SocialManager and wraps it in the dialog's startLoading and endLoading calls. The row's
 * incentivizing flag makes later presses do nothing until that flow's callback fires.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.mobile.SocialNetwork;

public class FreeCoinsDialog extends DefaultDialog {
    /**
     * Kept in step with the container's children so layout can size each Row without walking the
     * table.
     */
    private Array<Row> rows;
    private Table container;

    @Override
    protected void setup() {
        super.setup();

        // Created here so that later fillContents and layout calls iterate a non-null list.
        rows=new Array<Row>();

        addActor(container=new Table());
        // Every cell added to the container afterwards takes this expand default.
        container.defaults().expand();
    }

    final void fillContents()
    {
        // Both collections are cleared before rows are added, so repeated shows do not stack
        // duplicate rows.
        rows.clear();
        container.clearChildren();

        addRow(new Row(Earnable.Video));
        addRow(new Row(Earnable.Share));
        addRow(new Row(Earnable.OfferWall));

        // Laid out at once so the new rows get their sizes and reward text before they are drawn.
        layout();
    }

    private void addRow(Row row)
    {
        rows.add(row);
        container.add(row);
        // Ends the table row, so each Row sits on its own line and the rows stack vertically.
        container.row();
    }

    @Override
    public void layout() {
        super.layout();

        container.setSizeX(0.9f,0.82f);
        container.setPositionX(0.5f,0.51f, Align.center);

        // Runs after the container is sized, and gives every row the same values (1 and 0.22).
        for(Row row:rows)
            row.setSizeX(1f,0.22f);
    }

    @Override
    protected void willShow()
    {
        super.willShow();

        // Rebuilding on every show refreshes rewards and row state, including each row's
        // incentivizing flag.
        fillContents();
    }

    @Override
    String getTitleDrawable() {
        return "free-coins-title";
    }

    /**
     * A green TextButton that shows a reward such as "+50" and places a coin icon after the text
     * when there is room.
     */
    private static class RewardButton extends TextButton
    {
        private Image icon;

        public RewardButton()
        {
            super(null,"green");

            // Builds a new style from the button's current one and changes only this copy's font
            // and padding values, then applies it to this button.
            TextButton.TextButtonStyle style=new TextButton.TextButtonStyle((TextButtonStyle) getStyle());

            style.fontHeight=0.3f;
            style.fontWidth=0.6f;
            style.padding=true;
            style.right=0.1f;
            style.bottom=0.04f;

            setStyle(style);

            icon=new Image("credits-icon");
            addActor(icon);
        }

        public void setReward(int reward)
        {
            // An integer reward is turned into text with a plus sign, so 50 becomes "+50".
            setReward("+"+reward);
        }

        public void setReward(String reward)
        {
            setText(reward);

            // Laying out again makes the icon's visibility and position follow the width of the
            // new text.
            layout();
        }

        @Override
        public void layout() {
            super.layout();

            float textWidth=getLabel().getTextBounds().x;

            // The icon shows only while the text is narrower than 68% of the button. For a width
            // of 200 the limit is 136: text 80 wide keeps the icon, and text 150 wide hides it.
            if(textWidth<getWidth()*0.68f)
            {
                icon.setVisible(true);

                icon.setSizeX(0.2f,-1f);
                // The x argument is (textWidth + width) × 0.47, so text 80 wide on a button 200
                // wide gives 131.6. Longer text pushes the icon further right.
                icon.setPositionX((textWidth+getWidth())*0.47f, 0.52f, Align.left);
            }
            else
            {
                icon.setVisible(false);
            }
        }
    }

    class Row extends BaseWidgetGroup
    {
        /**
         * Set when a video, share, invite or offer wall flow starts and cleared in that flow's
         * callback. While it is true, presses on this row start nothing new.
         */
        boolean incentivizing;

        private Image icon;
        private Label description;

        private RewardButton rewardButton;

        private Earnable earnable;
        private String descriptionKey;

        /**
         * These are the default icon height and offset. Share and Invite replace them with 1.07
         * and -0.02.
         */
        private float iconHeight=1.05f;
        private float iconX=-0.01f;

        public Row(Earnable earnable)
        {
            this.earnable=earnable;

            setBackground("dialog-row");

            String iconName;
            // Picks the icon and description key for the earnable. Any other constant reaches
            // default and throws, so a Row exists only for these four cases.
            switch (earnable)
            {
                case OfferWall:
                    iconName="icon-offer";
                    descriptionKey="dialog.shop.earn.offerwall";
                    break;

                case Video:
                    iconName="icon-video";
                    descriptionKey="dialog.shop.earn.video";
                    break;

                case Share:
                    iconName="icon-share";
                    descriptionKey="dialog.shop.earn.share";
                    iconHeight=1.07f;
                    iconX=-0.02f;
                    break;

                case Invite:
                    iconName="icon-invite";
                    descriptionKey="dialog.shop.earn.invite_friends";
                    iconHeight=1.07f;
                    iconX=-0.02f;
                    break;

                default:
                    throw new IllegalArgumentException("We do not support this earnable in free coins dialog: "+earnable);
            }

            icon=new Image(iconName);
            addActor(icon);

            // Only the key is kept alongside the label, so onLanguageChanged can reload the text
            // later.
            description=new Label(L.loc(descriptionKey),new Color(0x8D4F00FF));
            addActor(description);
            description.setShadowStyle(new Label.ShadowStyle(new Color(0xD9C38FFF), 0, -0.07f));
            description.setWrap(true);

            rewardButton=new RewardButton();
            addActor(rewardButton);

            rewardButton.addListener(new ChangeListener(){

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    AdManager adManager=AdManager.getInstance();

                    switch (earnable)
                    {
                        case Video:
                            // A video needs no flow in progress and a set-up Heyzap network.
                            // Otherwise the press does nothing.
                            if(!incentivizing && adManager.isNetworkSetup(AdNetwork.Heyzap))
                            {
                                // Past the waiting period, or for a super user, loading starts.
                                // Otherwise an info notice shows the daily watch limit.
                                if(adManager.isVideoWaitingOver() || Debug.isSuperUser())
                                {
                                    FreeCoinsDialog.this.startLoading();
                                    if(adManager.isRewardedVideoAvailable())
                                    {
                                        // Set just before the video is shown. The callback clears
                                        // it and ends the loading started above.
                                        incentivizing=true;
                                        adManager.showRewardedVideo(new Callback1() {
                                            @Override
                                            public void invoke(Object b) {
                                                incentivizing=false;

                                                FreeCoinsDialog.this.endLoading();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // no video loaded yet: check once more after a short wait
                                        Row.this.addAction(Actions.delay(4f, Actions.run(() -> {
                                            // A single retry after 4 seconds. If a video is still
                                            // not available, loading ends and a warning
                                            // notification appears.
                                            if (adManager.isRewardedVideoAvailable()) {

                                                incentivizing = true;
                                                adManager.showRewardedVideo(new Callback1() {
                                                    @Override
                                                    public void invoke(Object b) {
                                                        incentivizing = false;

                                                        FreeCoinsDialog.this.endLoading();
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                FreeCoinsDialog.this.endLoading();

                                                NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
                                            }
                                        })));
                                    }
                                }
                                else
                                    NotificationUtils.showNotification(AppNotification.NotificationType.Info,
                                            L.loc("notification.shop.incentive.video.max", AppConfig.getInstance().getMaxVideoWatchesPerDay()));
                            }
                            break;

                        case Share:
                            if(!incentivizing)
                            {
                                // Raised before the share call so repeat presses are ignored until
                                // the share callback clears it.
                                incentivizing=true;

                                FreeCoinsDialog.this.startLoading();

                                String message= L.loc("share.message");
                                SocialManager.getInstance().share(SocialNetwork.Facebook, message, true, new Callback1() {
                                    @Override
                                    public void invoke(Object b) {
                                        incentivizing=false;

                                        FreeCoinsDialog.this.endLoading();
                                    }
                                });
                            }
                            break;

                        case Invite:
                            if(!incentivizing)
                            {
                                incentivizing=true;
                                FreeCoinsDialog.this.startLoading();

                                SocialManager.getInstance().invite(new Runnable() {
                                    @Override
                                    public void run() {
                                        incentivizing=false;
                                        FreeCoinsDialog.this.endLoading();

                                        // Once the invite finishes, the whole list is rebuilt.
                                        fillContents();
                                    }
                                });
                            }
                            break;

                        case OfferWall:
                            if(!incentivizing)
                            {
                                // Networks are tried in the configured priority order, and the
                                // first one with an available ad is shown. If none is available,
                                // nothing happens and loading is never started.
                                for(AdNetwork network: AppConfig.getInstance().getOfferwallPriority())
                                {
                                    if(adManager.isIncentiveAdAvailable(network))
                                    {
                                        incentivizing=true;
                                        FreeCoinsDialog.this.startLoading();

                                        adManager.showIncentiveAd(network, new Callback1() {
                                            @Override
                                            public void invoke(Object b) {
                                                incentivizing=false;
                                                FreeCoinsDialog.this.endLoading();
                                            }
                                        });

                                        // Leaves the network loop after the first ad is shown, so
                                        // at most one offer wall opens per press.
                                        break;
                                    }
                                }
                            }
                            break;

                    }
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            int reward;

            // The offer wall always shows a fixed 100. Every other earnable shows its own
            // getReward value.
            if(earnable==Earnable.OfferWall)
                reward=100;
            else
                reward=earnable.getReward();

            if(earnable==Earnable.Invite)
            {
                // Invite fills a localized template with the reward and adds a plus sign itself,
                // so it goes through the string overload.
                rewardButton.setReward("+"+L.loc("dialog.shop.earn.invite_friends.reward", reward));
            }
            else
            {
                rewardButton.setReward(reward);
            }


            // The icon is sized by height only, with -1 passed for the width.
            icon.setSizeX(-1f, iconHeight);
            icon.setPositionX(iconX, 0.48f, Align.left);

            description.setSizeX(0.4f,0.7f);
            description.setLineHeight(0.5f);

            // The description starts 20% beyond the icon's right edge, so an edge at 50 puts it at
            // 60.
            description.setPositionX(icon.getX(Align.right)*1.2f,0.5f, Align.left);


            rewardButton.setSizeX(0.35f,0.95f);
            // The button is aligned to the row's right edge.
            rewardButton.setPositionX(1f,0.5f, Align.right);
        }

        @Override
        public void onLanguageChanged(Language newLanguage) {
            super.onLanguageChanged(newLanguage);

            // Only the description is reloaded here. The reward text is set again on each layout.
            description.setText(L.loc(descriptionKey));
        }
    }
}
