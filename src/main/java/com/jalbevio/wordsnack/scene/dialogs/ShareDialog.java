/*
 * Shows a dialog offering a credit reward for sharing to Facebook, with a reward row (credits icon
 * and amount) above a share button. Pressing the button shows the loading state and posts a
 * localized message through SocialManager. When the callback arrives, it clears the loading state
 * and closes the dialog only if the result is Done. The reward amount is read from Earnable.Share
 * each time the dialog is about to show.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ShareDialog extends DefaultDialog {

    private RewardSection rewardSection;
    private TextButton shareButton;

    @Override
    protected void setup() {
        super.setup();
        
        addActor(rewardSection = new RewardSection());
        // The button is created without text; its caption comes from onLanguageChanged.
        addActor(shareButton = new TextButton(null, "facebook"));
        
        shareButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startLoading();
                String message = L.loc("share.message");
                
                // Loading ends on every result, but the dialog is hidden only for Done, so a
                // cancelled or failed share leaves it open for another try.
                SocialManager.getInstance().share(SocialNetwork.Facebook, message,true, (ShareResult result)->{
                       endLoading();
                       if( result == ShareResult.Done ) {
                           DialogManager.getInstance().hideDialog(ShareDialog.this);
                       }
                }); 
            }
        });
    }

    @Override
    public void layout() {
        super.layout();

        // Both widgets are centred horizontally, with the reward row at vertical fraction 0.6 and
        // the button below it at 0.3.
        rewardSection.setSizeX(0.36f, 0.2f);
        rewardSection.setPositionX(0.5f, 0.6f, Align.center);
        
        shareButton.setSizeX(0.45f, -1);
        shareButton.setPositionX(0.5f, 0.3f, Align.center);
    }
    
    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        shareButton.setText(L.loc("dialog.shop.earn.share"));
    }

    @Override
    protected void willShow() {
        super.willShow();
        // Read at show time rather than in setup, so the current reward value appears each time
        // the dialog opens.
        rewardSection.setReward(Earnable.Share.getReward());
    }
    
    @Override
    public String getTitle() {
        return L.loc("dialog.earn.login.title");

    }

    @Override
    String getTitleDrawable() {
        return null;
    }

    private static class RewardSection extends BaseWidgetGroup {

        private Image creditsIcon;
        private Label credits;

        public RewardSection() {
            creditsIcon = new Image("credits-icon");
            addActor(creditsIcon);

            credits = new Label(null, 16, new Color(0x643800FF),
                    "letter");
            addActor(credits);
        }

        /**
         * Passes a '+' together with the amount, so the label reads as a gain.
         */
        public void setReward(int reward) {
            credits.setText('+', reward);
        }

        @Override
        public void layout() {
            super.layout();
            // The icon is pinned to the right edge, and the label takes the remaining width. The
            // label is right-aligned at 90% of the icon's x, so an icon at x 100 puts the label's
            // right edge at 90.
            creditsIcon.setSizeX(-1.0f, 1.0f);
            creditsIcon.setPositionX(1f, 0.5f, Align.right);

            credits.setSizeX(getWidth()
                    - creditsIcon.getWidth(), 0.7f);
            credits.setPositionX(creditsIcon.getX() * 0.9f, 0.5f, Align.right);
        }
    }
}
