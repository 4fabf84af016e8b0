/*
 * Builds the in-game shop: five credit-pack rows stacked in a table, a separate remove-ads row
 * below them, and buttons for free coins and restoring purchases. Each row holds a ShopProduct,
 * reads its credits and price from ShopManager in update, and starts a purchase when tapped.
 * willShow asks for product data and offerwall rewards, then runs update, which refreshes every
 * table row and lays out the dialog again. Layout follows AdManager's ads-on flag: the remove-ads
 * row shows only while ads are on, and the bottom buttons shrink and move down to make room for
 * it.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import org.robovm.pods.billing.Product;

public class ShopDialog extends LargeDialog {

    private Table container;
    /**
     * Holds only the table rows; the remove-ads row is kept out of this list, so it is sized and
     * placed on its own in layout.
     */
    private Array<Row> rows;
    private FreeCoinsButton freeCoinsButton;
    private RestoreButton restoreButton;
    private Row removeAdsRow;

    @Override
    protected void setup() {
        super.setup();

        rows = new Array<>();
        addActor(container = new Table());
        container.defaults().expand();

        addRow(new Row(ShopProduct.Credits1));
        addRow(new Row(ShopProduct.Credits3));
        addRow(new Row(ShopProduct.Credits5));
        addRow(new Row(ShopProduct.Credits10));
        addRow(new Row(ShopProduct.Credits20));

        addActor(removeAdsRow = new Row(ShopProduct.NoAds));
                
        addActor(freeCoinsButton = new FreeCoinsButton());
        addActor(restoreButton = new RestoreButton());
    }

    /**
     * Keeps the list and the table in step: each row is recorded for update and layout, added as a
     * table cell, and followed by row() so the next one starts a new line.
     */
    private <T extends Row> void addRow(T row) {
        rows.add(row);
        container.add(row);
        container.row();
    }

    @Override
    public void layout() {
        super.layout();

        container.setSizeX(0.90f, 0.67f);
        container.setPositionX(0.5f, 0.6f, Align.center);

        // Gives each row a share of the table height with half a row spare. For five rows that is
        // 1 / 5.5 ≈ 0.18, so the rows fill about 91% of the table.
        float rowHeight = 1f / (rows.size + 0.5f);
        for (Row row : rows) {
            row.setSizeX(1f, rowHeight);
        }

        // Read on every layout, so a change in the ads flag takes effect the next time layout
        // runs, which update triggers.
        boolean areAdsOn = AdManager.getInstance().areAdsOn();
        
        removeAdsRow.setVisible(areAdsOn);
        removeAdsRow.setSizeX(0.9f,0.09f);
        removeAdsRow.setPositionX(0.5f, 0.18f, Align.center);
        
        // With ads on, the buttons are 0.1 high at y 0.08, below the remove-ads row at 0.18. With
        // ads off, they grow to 0.115 and rise to 0.13 into the freed space.
        float buttonHeight = areAdsOn ? 0.1f : 0.115f;
        float buttonPositionY = areAdsOn ? 0.08f : 0.13f;
        
        // Sizes from height first, then widens the result by 15%.
        freeCoinsButton.setSizeX(-1, buttonHeight);
        freeCoinsButton.setWidth(1.15f * freeCoinsButton.getWidth());
        freeCoinsButton.setPositionX(0.3f, buttonPositionY, Align.center);

        restoreButton.setSizeX(-1, buttonHeight);
        restoreButton.setWidth(1.15f * restoreButton.getWidth());
        restoreButton.setPositionX(0.7f, buttonPositionY, Align.center);
    }

    @Override
    protected void willShow() {
        super.willShow();
        ShopManager.getInstance().requestProductData();
        AdManager.getInstance().requestOfferwallRewards();
        
        // update runs right after the two requests and reads product data from ShopManager at that
        // moment.
        update();
        endLoading();
    }
    
    @Override
    protected void didHide() {
        super.didHide();
        // Offerwall rewards are requested again on hide as well as on show.
        AdManager.getInstance().requestOfferwallRewards();
    }

    public void update() {
        for (Row row : rows) {
            row.update();
        }
        
        // Lays out after the row refresh so visibility and sizes follow the current ads flag and
        // the new texts.
        layout();
    }

    @Override
    String getTitleDrawable() {
        return "shop-title";
    }

    class Row extends BaseWidgetGroup {

        private Image icon;
        private Label creditsAmount;
        private Label freeAmount;
        private TextButton buyButton;
        /**
         * Fraction of the row height used for the icon; the switch lowers it for the default case
         * and for NoAds.
         */
        private float iconHeight = 0.92f;
        private ShopProduct product;

        public Row(ShopProduct product) {
            this.product = product;

            setBackground(product == ShopProduct.NoAds ? "dialog-row-dark" : "dialog-row");

            String iconName = null;
            String labelStyleName = "letter";

            // Credits1 has no case, so it takes the default small icon with height 0.6. NoAds also
            // switches to the default label style.
            switch (product) {
                case Credits3:
                    iconName = "credits-icon-m";
                    break;
                case Credits5:
                    iconName = "credits-icon-l";
                    break;
                case Credits10:
                    iconName = "credits-icon-xl";
                    break;
                case Credits20:
                    iconName = "credits-icon-xxl";
                    break;
                case Credits50:
                    iconName = "credits-icon-xxxl";
                    break;
                case NoAds:
                    iconName = "remove-ads-icon";
                    iconHeight = 0.8f;
                    labelStyleName = "default";
                    break;
                default:
                    iconName = "credits-icon-s";
                    iconHeight = 0.6f;
                    break;
            }

            icon = new Image(iconName);
            addActor(icon);
            
            // NoAds rows use a darker text and shadow pair to go with their dark background.
            Color textColor = product == ShopProduct.NoAds ? new Color(0x2E1901FF) : new Color(0x643800FF);
            Color shadowColor = product == ShopProduct.NoAds ? new Color(0xD7A161FF) : new Color(0xD9C38FFF);

            creditsAmount = new Label(null, 8,
                                      textColor,
                                      labelStyleName);

            addActor(creditsAmount);
            creditsAmount.setShadowStyle(new Label.ShadowStyle(shadowColor, 0, -0.04f));

            freeAmount = new Label(null, 8, new Color(0xCC0022FF));
            addActor(freeAmount);
            freeAmount.setShadowStyle(new Label.ShadowStyle(new Color(0xD9C38FFF), 0, -0.04f));

            buyButton = new TextButton(null,
                    "green");
            addActor(buyButton);
            
            // Builds a style from the button's current one, changes its font and shadow offset,
            // then applies it to this button.
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                    (TextButton.TextButtonStyle) buyButton.getStyle());
            style.labelStyle.font = "letter-font";
            style.labelStyle.shadowStyle.offsetY = -0.05f;
            
            buyButton.setStyle(style);
            
            // touchDown returns true so the row keeps receiving this touch and gets touchUp. onTap
            // and the click sound fire only when the finger lifts inside the row's bounds, so
            // dragging off cancels the tap.
            setTouchable(Touchable.enabled);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (x >= 0 && x < getWidth()
                            && y >= 0 && y < getHeight()) {
                        onTap();
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                    }
                }
            });
            // Called in the constructor so texts and price are filled as soon as the row exists.
            update();
        }

        public void update() {
            // Looked up on every call so the price text follows ShopManager's current data.
            Product billingProduct = ShopManager.getInstance().getProduct(product);
             
            if (product != ShopProduct.NoAds) {
            
                creditsAmount.setText(product.getCredits());

                // bonus percentage compared to the price per credit of the smallest pack
                double creditsOnePrice = ShopManager.getInstance().getProduct(ShopProduct.Credits1).getPrice();
                double productPrice = billingProduct.getPrice();
                
                // Bonus percent, rounded to the nearest 10: credits per unit price of the smallest
                // pack, times this pack's price, gives the credits expected at that rate, and the
                // ratio above 1 is the bonus. If the smallest pack gives 100 credits for 1.00 and
                // this one 330 for 3.00, then expected is 300, the ratio is 1.1, (1.1 − 1)·10 = 1
                // rounds to 1, and times 10 gives 10.
                double discount = Math.round(((product.getCredits() / ((ShopProduct.Credits1.getCredits() / creditsOnePrice) * productPrice)) - 1) * 10) * 10;

                // Bonuses under 10 write nothing, so the smallest pack, whose ratio is exactly 1,
                // shows no free label.
                if (discount >= 10) {
                    freeAmount.setText(L.loc("dialog.shop.free", discount).toLowerCase(Locale.ENGLISH));
                }
            }
            
            // Store-formatted price string, set for every product including NoAds.
            buyButton.setText(billingProduct.getFormattedPrice());
        }

        @Override
        public void layout() {
            super.layout();
            // NoAds rows place the icon further left and give the label a wrapping box spanning
            // most of the row, in place of the credit count and bonus lines.
            boolean hasCredits = product != ShopProduct.NoAds;
            
            icon.setSizeX((hasCredits ? hasCredits : true) ? -1 : -1, iconHeight);
            icon.setPositionX(hasCredits ? 0.13f : 0.08f, 0.48f, Align.center);
            
            if( hasCredits ) {
                creditsAmount.setSizeX(0.32f, 0.35f);
                creditsAmount.setPositionX(0.28f, 0.5f, Align.left);
            } else {
                creditsAmount.setWrap(true);
                creditsAmount.setSizeX(0.55f, 0.8f);
                creditsAmount.setLineHeight(0.5f);
                creditsAmount.setPositionX(0.16f, 0.5f, Align.left);
            }
            
            // The bonus label sits under the credit count and is hidden for NoAds.
            freeAmount.setVisible(hasCredits);
            freeAmount.setSizeX(0.32f, 0.18f);
            freeAmount.setPositionX(0.28f, 0.16f, Align.left);

            buyButton.setSizeX(-1, 0.9f);
            // The buy button hugs the right edge, at 99% of the row width.
            buyButton.setPositionX(0.99f, 0.5f, Align.right);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            // Only the NoAds row carries translated text; credit rows show numbers and prices.
            if( product == ShopProduct.NoAds ) {
                creditsAmount.setText(L.loc("dialog.shop.removeads"));
            }
        }
        
        protected void onTap() {
            // Loading stays on until the purchase callback, which then refreshes only this row's
            // texts.
            ShopDialog.this.startLoading();

            ShopManager.getInstance().purchaseProduct(product, () -> {
                ShopDialog.this.endLoading();
                update();
            });
        }
    }

    class RestoreButton extends TextButton {

        public RestoreButton() {
            super(L.loc("dialog.shop.restore"), "red");

            TextButtonStyle style = new TextButtonStyle(
                    (TextButtonStyle) getStyle());
            style.fontWidth = 0.95f;
            style.fontHeight = 0.7f;
            setStyle(style);
            getLabel().setWrap(true);

            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ShopDialog.this.startLoading();
                    // Unlike a single purchase, a restore refreshes every table row through the
                    // dialog's update before clearing loading.
                    ShopManager.getInstance().restoreTransactions(() -> {
                        ShopDialog.this.update();
                        ShopDialog.this.endLoading();
                    });
                }
            });
        }

        @Override
        public void layout() {
            super.layout();
            getLabel().setLineHeight(0.45f);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            // The caption is rebuilt from its localized key whenever the language changes.
            setText(L.loc("dialog.shop.restore"));
        }
    }

    private static class FreeCoinsButton extends TextButton {

        private Image icon;

        public FreeCoinsButton() {
            super(L.loc("dialog.shop.switch.free"), "blue");

            icon = new Image("credits-icon");
            addActor(icon);

            TextButtonStyle style = new TextButtonStyle(
                    (TextButtonStyle) getStyle());
            style.fontWidth = 0.72f;
            style.fontHeight = 0.7f;
            style.left = 0.13f;
            style.bottom = 0.02f;
            setStyle(style);
            getLabel().setWrap(true);

            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Only opens FreeCoinsDialog; being static, this button uses no state of the
                    // shop dialog.
                    DialogManager.getInstance().showDialog(FreeCoinsDialog.class);
                }
            });
        }

        @Override
        public void layout() {
            super.layout();
            getLabel().setLineHeight(0.45f);
            // Treats the text bounds' x as the caption width and centres the icon at 60% of the
            // caption's left edge. With the label centre at 100 and a width of 80, the left edge
            // is 60 and the icon centre lands at 36.
            float textWidth = getLabel().getTextBounds().x;

            icon.setSizeX(-1f, 0.58f);
            icon.setPositionX((getLabel().getX(Align.center) - textWidth / 2) * 0.60f, 0.49f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            setText(L.loc("dialog.shop.switch.free"));
        }
    }
}
