/*
 * Base for large dialogs. It fits the dialog's background aspect ratio inside the screen, draws
 * decorative strips above and below it, shows a title image that may be localized, and plays open
 * and close sounds. setup computes the size once and creates the title. layout places the decor,
 * title and close button on every pass. onLanguageChanged reloads the title, so a language switch
 * swaps the image. Subclasses decide the title through getTitleDrawable.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class LargeDialog extends Dialog {

    private Image title;
    private Sprite decorTop;
    private Sprite decorBottom;

    private float width;
    private float height;

    public LargeDialog() {
        super("large");
    }

    @Override
    protected void setup() {
        // Starts at 95% of the screen width and derives the height from the background's aspect
        // ratio. If that height exceeds 75% of the screen height, the height is capped and the
        // width recomputed. For example, a 1000x1000 screen with a 500x600 background gives width
        // 950 and height 1140, which is capped to 750, so the width becomes 625.
        width = Gdx.graphics.getWidth() * 0.95f;
        height = width / getBackground().getMinWidth() * getBackground().getMinHeight();
        if(height > Gdx.graphics.getHeight() * 0.75f) {
            height = Gdx.graphics.getHeight() * 0.75f;
            width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
        }

        decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));
        decorBottom = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-bottom"));

        addActor(title = new Image());
        updateTitle();
    }

    private void updateTitle() {
        // A null name falls back to the generic decor image. Otherwise it tries "<name>-<language
        // code>" and uses "<name>-en" when the skin lacks that region. For example, "title" under
        // a language coded "fr" loads "title-fr" if it exists, else "title-en".
        String drawable = getTitleDrawable();
        if(drawable == null) {
            drawable = "dialog-decor-front";
        } else {
            String newDrawable = String.format("%s-%s", drawable, Localization.getInstance().getLanguage().getCode());
            if (!AppSkin.getInstance().has(newDrawable, TextureRegion.class)) {
                newDrawable = drawable + "-en";
            }
            drawable = newDrawable;
        }

        title.setDrawable(drawable);
    }

    @Override
    public void layout() {
        super.layout();

        float decorWidth = getWidth() * 0.99f;
        float decorHeight = getWidth() * 0.99f / decorTop.getRegionWidth() * decorTop.getRegionHeight();
        decorTop.setSize(decorWidth, decorHeight);
        // Centres the top strip around 49% of the width with its bottom edge at 96.5% of the
        // dialog height, so the strip rises above the dialog.
        decorTop.setPosition(getWidth() * 0.49f - decorWidth / 2f, getHeight() * 0.965f);

        decorWidth = getWidth() * 0.8f;
        decorHeight = getWidth() * 0.99f / decorBottom.getRegionWidth() * decorBottom.getRegionHeight();
        decorBottom.setSize(decorWidth, decorHeight);
        // The bottom strip hangs below the dialog, with its top edge at 5% of the height.
        decorBottom.setPosition(getWidth() * 0.5f - decorWidth / 2f, getHeight() * 0.05f - decorHeight);

        // Chooses the title placement by the same null test that updateTitle uses to pick the
        // image.
        if(getTitleDrawable() == null) {
            title.setSizeX(0.45f, -1f);
            title.setPositionX(0.55f, 0.933f, 4);
        } else {
            title.setSizeX(-1f, 0.11f);
            title.setPositionX(0.5f, 1f, 1);
        }

        // Align 18 is libGDX's top|right (2|16). The close button's top-right corner sits at the
        // dialog's right edge, raised by 45% of the button's own height. toFront keeps the button
        // above the title and any subclass content.
        close.setPosition(getWidth(), getHeight() + close.getHeight() * 0.45f, 18);
        close.toFront();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The strips are drawn before the background, so the background covers any part where they
        // overlap it.
        decorTop.draw(batch, parentAlpha);
        decorBottom.draw(batch, parentAlpha);

        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    protected void willShow() {
        super.willShow();
        AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_OPEN);
    }

    @Override
    protected void willHide() {
        super.willHide();
        AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_CLOSE);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Re-applies the dialog's own placement whenever its size changes, so a resize keeps it in
        // place.
        setPositionX(0.5f, 0.47f, 1);
    }

    @Override
    public float getDialogWidth() {
        // Width and height are the values computed in setup and stay 0 until setup has run.
        return width;
    }

    @Override
    public float getDialogHeight() {
        return height;
    }

    @Override
    public String getTitle() {
        // No text title, because the title is shown as an image.
        return null;
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        updateTitle();
    }

    abstract String getTitleDrawable();

}
