/*
 * Shows the letters the player is currently entering as a centred row of pooled letters on a
 * stretchable three-part background. The first addLetter shows the display; each added or removed
 * letter resizes the background with a short tween and lays out the row again. hide fades the
 * display out, shaking it first when animated. animateExtraWord flies the letters to the
 * extra-words button instead, and while that runs, hide is ignored until endExtraWordAnimation
 * clears the flag. Letter labels are drawn by this group's own label layer, which is moved to the
 * front after each layout.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class WordDisplay extends BaseWidgetGroup {

    private final Array<Letter> letters;
    private final Vector2 letterSize;

    private final Pool<Letter> letterPool;
    /**
     * True from the first addLetter until hide, animateExtraWord or reset; while false, the next
     * addLetter calls show().
     */
    private boolean displaying;

    /**
     * While true, hide() does nothing; endExtraWordAnimation resets it.
     */
    private boolean animatingExtraWord;

    private final Background background;
    private final LabelDrawLayer labelDrawLayer;

    public WordDisplay(Pool<Letter> letterPool) {
        this.letters = new Array<Letter>();
        this.letterSize = new Vector2();

        this.letterPool = letterPool;

        // Starts hidden and fully transparent; touch is disabled so the display never takes input
        // from what is under it.
        setTouchable(Touchable.disabled);
        setAlpha(0.0f);
        setVisible(false);

        background = new Background();
        addActor(background);

        // Added after the background so labels draw over it.
        labelDrawLayer = new LabelDrawLayer();
        addActor(labelDrawLayer);
    }

    public void addLetter(char ch) {
        if(!displaying) {
            displaying = true;
            show();
        }

        Letter letter = letterPool.obtain();
        letter.setCharacter(ch);

        addActor(letter);

        letters.add(letter);

        // Example: height 100 and letter width 48 with 3 letters give max(minWidth, 144+100) =
        // 244.
        float width = calculateWidth();

        background.setPositionX(0.5f, 0.5f, Align.center);
        background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center, 0.1f, Interpolation.circleOut));

        layoutLetters();

        labelDrawLayer.addLabel(letter.getLabel());
    }

    /**
     * Does nothing when empty. The display stays visible even after the last letter is removed.
     */
    public void removeLastLetter() {
        if(letters.size > 0) {
            Letter letter = letters.pop();

            letter.remove();

            labelDrawLayer.removeLabel(letter.getLabel());
            letterPool.free(letter);

            float width = calculateWidth();

            background.setPositionX(0.5f, 0.5f, Align.center);
            background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center, 0.1f, Interpolation.circleOut));

            layoutLetters();
        }
    }

    /**
     * wasVisible is read before setVisible. If the display is still up, for example mid fade-out,
     * the background tweens back to its minimum width; otherwise it snaps there.
     */
    private void show() {
        boolean wasVisible = isVisible();

        setVisible(true);
        toFront();
        // Cancels any pending hide sequence, whose hideEnd would otherwise hide the display and
        // clear the new letters.
        clearActions();
        clearLetters();

        background.clearActions();
        background.setAlpha(1.0f);

        if(wasVisible)
            background.addAction(Actions.sizeToAligned(background.getMinWidth(), getHeight(), Align.center, 0.1f, Interpolation.circleOut));
        else
            background.setSizeX(background.getMinWidth(), getHeight());



        // Letter size is computed once here if layout() has not run yet.
        if(letterSize.x == 0.0f)
            calculateLetterSize();

        addAction(Actions.fadeIn(0.2f));
    }

    /**
     * Ignored during the extra-word animation; that animation decides visibility itself in
     * endExtraWordAnimation.
     */
    public void hide(boolean animated) {
        if(!animatingExtraWord) {
            displaying = false;

            clearActions();

            // A word hidden without animation (a correct one), or one with a single letter or none,
            // just fades. A longer animated (wrong) word first shakes horizontally in shrinking
            // steps: -0.3, +0.55, -0.45, +0.3, -0.15 and +0.05 times the height, which adds up to 0.
            if(!animated || letters.size <= 1) {
                addAction(
                        Actions.sequence(
                                Actions.delay(0.1f),
                                Actions.fadeOut(0.3f),
                                Actions.run(() -> hideEnd())
                        )
                );
            }
            else {
                // The shake steps scale with the group height, so they look the same at any screen
                // size.
                float h = getHeight() * 1.0f;

                addAction(
                        Actions.sequence(
                                Actions.moveBy(-h * 0.3f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.moveBy(h * 0.55f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.moveBy(-h * 0.45f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.moveBy(h * 0.3f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.moveBy(-h * 0.15f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.moveBy(h * 0.05f, 0.0f, 0.1f, Interpolation.sine),
                                Actions.fadeOut(0.3f),
                                Actions.run(() -> hideEnd())
                        )
                );
            }
        }
    }

    /**
     * Final step of both hide sequences; returns the remaining letters to the pool.
     */
    final void hideEnd() {
        this.setVisible(false);
        this.clearLetters();
    }

    /**
     * Clears displaying so a word started during the flight calls show() again. Each letter starts
     * 0.03 s after the previous one; with 4 letters, the last starts at 0.09 s and lands at 0.49
     * s, before the 0.6 s end callback.
     */
    public void animateExtraWord() {
        animatingExtraWord = true;
        displaying = false;
        background.clearActions();
        background.addAction(Actions.delay(0.1f, Actions.fadeOut(0.3f)));

        GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
        ExtraWordsButton button = gameScreen.getExtraWordsButton();
        // Button centre is converted from stage to local coordinates, because moveToAligned works
        // in this group's space.
        Vector2 pos = stageToLocalCoordinates(new Vector2(button.getX(Align.center), button.getY(Align.center)));

        float delay = 0.0f;
        float letterDelay = 0.03f;
        float duration = 0.4f;

        for(int i = 0; i < letters.size; i++) {
            Letter letter = letters.get(i);
            labelDrawLayer.removeLabel(letter.getLabel());
            letter.setTransform(true);
            letter.addAction(Actions.sequence(
                    Actions.delay(delay + i * letterDelay),
                    Actions.parallel(
                            Actions.moveToAligned(pos.x, pos.y, Align.center, duration, Interpolation.sine),
                            Actions.rotateBy(-180.0f, duration, Interpolation.sine)
                    ),
                    Actions.transform(false),
                    Actions.removeActor(),
                    Actions.freePool(letterPool)
            ));
        }

        // Drops any pending group actions, such as a hide fade, before scheduling the button shake
        // at 0.3 s and the end callback at 0.6 s.
        clearActions();
        addAction(
                Actions.delay(0.3f,
                        Actions.run(() -> {
                            GameScreen gs = ScreenManager.getInstance().getScreen(GameScreen.class);
                            ExtraWordsButton b = gs.getExtraWordsButton();
                            b.shake();
                        })
                )
        );
        addAction(Actions.delay(0.6f, Actions.run(() -> endExtraWordAnimation())));

        letters.clear();
    }

    /**
     * If a new word began during the flight, displaying is true and the display is left visible.
     */
    final void endExtraWordAnimation() {
        if(!displaying) {
            setAlpha(0.0f);
            setVisible(false);
            labelDrawLayer.clearLabels();
        }

        animatingExtraWord = false;
    }

    public boolean isAnimatingExtraWord() {
        return animatingExtraWord;
    }

    /**
     * Letter size follows the group height on every layout, and the background is recentred.
     */
    @Override
    public void layout() {
        super.layout();

        calculateLetterSize();
        background.setPositionX(0.5f, 0.5f, Align.center);
    }

    private void layoutLetters() {
        // The row is centred with no gaps between letters. posY is 64% of the free vertical space;
        // for example, height 100 with letter height 58 gives 42*0.64 = 26.88.
        float posX = (getWidth() - letterSize.x * letters.size) / 2.0f;
        float posY = (getHeight() - letterSize.y) * 0.64f;

        for(int i = 0; i < letters.size; i++) {
            Letter letter = letters.get(i);

            letter.setSize(letterSize.x, letterSize.y);
            letter.setOrigin(Align.center);
            letter.setPosition(posX, posY);

            posX += letterSize.x;
        }

        labelDrawLayer.toFront();
    }

    /**
     * Letters plus one group height of padding, but never narrower than the background's minimum.
     */
    private float calculateWidth() {
        float minBackgroundWidth = background.getMinWidth();
        float width = letterSize.x * letters.size;
        return Math.max(minBackgroundWidth, width + getHeight());
    }

    /**
     * Height is 58% of the group height, and width keeps the letter drawable's aspect ratio.
     */
    private void calculateLetterSize() {
        final float ratio = 0.58f;

        float height = getHeight() * ratio;
        float width = height / Letter.DRAWABLE_FIXED.getMinHeight() * Letter.DRAWABLE_FIXED.getMinWidth();
        letterSize.set(width, height);
    }

    /**
     * Returns the display to its constructed state: hidden, transparent, with no letters or
     * labels.
     */
    @Override
    public void reset() {
        displaying = false;
        clearActions();
        setAlpha(0.0f);
        setVisible(false);
        clearLetters();
    }

    /**
     * Each letter is detached from the group before it goes back to the pool, then all labels are
     * cleared.
     */
    private void clearLetters() {
        for(Letter letter : letters) {
            letter.remove();
            letterPool.free(letter);
        }

        letters.clear();

        labelDrawLayer.clearLabels();
    }

    /**
     * Three-slice bar: fixed-aspect left and right caps at the current height, with the centre
     * stretched between them.
     */
    private static class Background extends BaseWidget {

        private float leftWidth, rightWidth, minWidth;
        private Sprite[] sprites;

        public Background() {
            sprites = new Sprite[3];
            sprites[0] = new Sprite(getRegion("current-letters-left"));
            sprites[1] = new Sprite(getRegion("current-letters-center"));
            sprites[2] = new Sprite(getRegion("current-letters-right"));
        }

        private static TextureRegion getRegion(String name) {
            return AppSkin.getInstance().getRegion(name);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Drawing is skipped while the parent is hidden.
            if(getParent().isVisible()) {
                float x = getX();
                float y = getY();

                sprites[0].setBounds(x, y, leftWidth, getHeight());
                // The centre overlaps each cap by one unit, starting 1 earlier and 2 wider, so no
                // gap shows at the joins.
                sprites[1].setBounds(x + leftWidth - 1.0f, y, getWidth() - leftWidth - rightWidth + 2.0f, getHeight());
                sprites[2].setBounds(x + getWidth() - rightWidth, y, rightWidth, getHeight());

                float a = getAlpha();
                sprites[0].draw(batch, parentAlpha * a);
                sprites[1].draw(batch, parentAlpha * a);
                sprites[2].draw(batch, parentAlpha * a);
            }
        }

        @Override
        public void layout() {
            super.layout();
            calculateWidths();
        }

        /**
         * Example: height 60 with 30x60 cap regions gives 30 per cap and a minimum width of 66.
         */
        private void calculateWidths() {
            leftWidth = getHeight() / sprites[0].getRegionHeight() * sprites[0].getRegionWidth();
            rightWidth = getHeight() / sprites[2].getRegionHeight() * sprites[2].getRegionWidth();
            minWidth = (leftWidth + rightWidth) * 1.1f;
        }

        @Override
        public float getMinWidth() {
            if(minWidth == 0.0f)
                calculateWidths();

            return minWidth;
        }
    }
}
