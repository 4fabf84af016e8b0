/*
 * Lays out one target word as a centred row of pooled letter tiles, each over a pooled slot
 * marker, sized to fit the group, with one pooled particle effect per letter. setup needs the
 * group to have its final size and stage position, because sizing and effect placement read them;
 * it first returns the previous word's effects, slots and letters to their pools. showHint reveals
 * a single letter, and complete animates every letter and starts the effects, which draw() then
 * advances frame by frame until they finish. Labels of visible letters are handed to the shared
 * label draw layer, which is kept in front of the letters.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.scene.ParticleEffectPool;
import com.jalbevio.wordsnack.status.WordStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class Word extends BaseWidgetGroup {

    /**
     * Shared pool from Pools, not owned by this word; clearLetters returns the slots to it.
     */
    private final Pool<LetterPosition> positionPool;
    private final Array<LetterPosition> positions;
    private final Array<Letter> letters;
    private final Pool<Letter> letterPool;
    private final Vector2 letterSize;
    private final ParticleEffectPool effectPool;

    /**
     * Built with one effect per letter in letter order; draw() removes entries as they finish, so
     * indices only match letters before completion.
     */
    private final Array<ParticleEffectPool.ScaledEffect> effects;

    private LabelDrawLayer labelDrawLayer;
    private WordStatus wordStatus;
    /**
     * Slots from index wordStatus.hints up to, but not including, this value show a star.
     */
    private int stars;
    /**
     * Set by complete() and cleared by draw() once the effects have finished; effects are neither
     * drawn nor advanced while it is false.
     */
    private boolean effectAnimating;

    public Word(Pool<Letter> letterPool, LabelDrawLayer labelDrawLayer, ParticleEffectPool effectPool) {
        this.positionPool = Pools.get(LetterPosition.class);
        this.positions = new Array<LetterPosition>();
        this.letters = new Array<Letter>();
        this.letterSize = new Vector2();
        this.effects = new Array<ParticleEffectPool.ScaledEffect>();

        this.letterPool = letterPool;
        this.labelDrawLayer = labelDrawLayer;
        this.effectPool = effectPool;
    }

    /**
     * Order matters: old effects and letters go back to their pools before setupLetters obtains
     * new ones for this status.
     */
    public void setup(WordStatus wordStatus, int stars) {
        this.wordStatus = wordStatus;
        this.stars = stars;

        this.clearEffects();
        this.clearLetters();
        this.setupLetters();
    }

    private void clearEffects() {
        for(ParticleEffectPool.ScaledEffect effect : effects) {
            effect.free();
        }

        effects.clear();
    }

    /**
     * Null checks skip empty entries; both arrays are emptied afterwards, so a second call frees
     * nothing twice.
     */
    private void clearLetters() {
        for(LetterPosition position: positions) {
            if(position != null) {
                positionPool.free(position);
            }
        }

        positions.clear();

        for(Letter letter : letters) {
            if(letter != null) {
                letterPool.free(letter);
            }
        }

        letters.clear();
    }

    private void setupLetters() {
        int length = wordStatus.word.length();
        Drawable d = Letter.DRAWABLE_FIXED;

        // Letters take the full group height and keep the drawable's aspect; if the row would be
        // too wide, the width is capped and the height scaled to match. Example: group 400x60,
        // drawable 50x60, 10 letters: 50*10=500 > 400, so width becomes 40, scale 0.8, height 48.
        letterSize.y =  getHeight();
        letterSize.x =  (letterSize.y / d.getMinHeight()) * d.getMinWidth();
        if(letterSize.x * length > getWidth()) {
            letterSize.x = getWidth() / (float)length;

            float scale = letterSize.x / d.getMinWidth();
            letterSize.y = d.getMinHeight() * scale;
        }

        // Spacing is 3% of letter width, and posX centres the row including its length-1 gaps.
        // Example: group width 600, letter width 50, 5 letters: spacing 1.5, posX = (600-250-6)/2
        // = 172.
        final float letterSpacing = letterSize.x * 0.03f;
        float posX = (getWidth() - (letterSize.x * length) - ((length - 1) * letterSpacing)) / 2;
        // With Align.left below, posX is each actor's left edge and posY its vertical centre.
        float posY = getHeight() / 2.0f;

        // Particle effects are drawn with stage coordinates, so the group's origin is converted
        // once, outside the loop. The extra half letter width places each effect on its letter's
        // centre.
        Vector2 v = localToStageCoordinates(new Vector2());
        v.add(letterSize.x / 2.0f, 0.0f);

        for(int i = 0; i < length; ++i) {
            char ch = wordStatus.word.charAt(i);

            LetterPosition pos = positionPool.obtain();
            pos.setSize(letterSize.x, letterSize.y * 0.96f);
            pos.setPosition(posX, posY, Align.left);
            addActor(pos);
            positions.add(pos);

            // Example: hints=1, stars=3 puts stars on slots 1 and 2; hinted slots never get one.
            if(i >= wordStatus.hints && i < stars)
                pos.showStar();

            Letter letter = letterPool.obtain();
            letter.setSize(letterSize.x, letterSize.y);
            letter.setOrigin(Align.center);
            letter.setPosition(posX, posY, Align.left);
            letter.setCharacter(ch);
            addActor(letter);
            letters.add(letter);

            // Letters of a completed word skip this branch, so neither their design nor their
            // visibility is set here.
            if(!wordStatus.completed) {
                if(i < wordStatus.hints) {
                    letter.setHintDesign();
                }
                else {
                    letter.setDefaultDesign();
                    letter.setVisible(false);
                }
            }

            ParticleEffectPool.ScaledEffect effect = effectPool.obtain();
            // Scales the effect so the first emitter's largest X scale matches 90% of the letter
            // height. Example: highMax 20 and letter height 48 give 43.2/20 = 2.16.
            float scale = (letterSize.y * 0.9f) / effect.getEmitters().get(0).getXScale().getHighMax();
            effect.scaleEffect(scale);
            // v holds the stage origin plus half a letter width, so adding the slot offset centres
            // the effect horizontally on the letter.
            effect.setPosition(v.x + posX, v.y + posY);
            effects.add(effect);

            posX += letterSize.x + letterSpacing;
        }

        // The newly added letter actors would otherwise be drawn over the labels.
        labelDrawLayer.toFront();
    }

    /**
     * Visible letters' labels leave the draw layer while the completion animation plays; only the
     * last letter's animation gets a callback, which adds the labels back. Every letter uses the
     * same 0.1 s delay.
     */
    public void complete() {
        float delay = 0.1f;
        for(int i = 0; i < letters.size; i++) {
            final Letter letter = letters.get(i);
            if(letter.isVisible()) {
                labelDrawLayer.removeLabel(letter.getLabel());
            }

            Runnable r = null;
            if(i == letters.size - 1) {
                r = () -> addLabelsToDrawLayer();
            }

            letter.animateCompletion(delay, r);
        }

        // Lets draw() start running the effects set up in setupLetters.
        effectAnimating = true;

        AudioManager.getInstance().playSound(GameAudioTrack.WORD_COMPLETE);
    }

    /**
     * An out-of-range index is ignored. The letter grows from scale 0; if its slot shows a star,
     * the star is hidden first and the growth waits 0.3 s.
     */
    public void showHint(int index) {
        if(index < letters.size) {
            Letter letter = letters.get(index);
            letter.setHintDesign();
            // Transform is only needed while scaling and is switched off again by the action
            // sequence.
            letter.setTransform(true);
            letter.setScale(0.0f);
            letter.setVisible(true);

            float delay = 0.0f;
            if(stars > index) {
                positions.get(index).hideStar();
                delay = 0.3f;
            }

            letter.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.scaleTo(1.0f, 1.0f, 0.4f, Interpolation.swingOut),
                    Actions.transform(false),
                    Actions.run(() -> addLabelsToDrawLayer())
            ));
        }
    }

    /**
     * Called from animation callbacks once letters have finished moving, so the labels are added
     * back where the letters ended up.
     */
    final void addLabelsToDrawLayer() {
        for(Letter letter : letters) {
            if(letter.isVisible()) {
                labelDrawLayer.addLabel(letter.getLabel());
            }
        }
        labelDrawLayer.toFront();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(effectAnimating) {
            // Effects advance by the frame's delta time, so their speed does not depend on frame
            // rate.
            float dt = Gdx.graphics.getDeltaTime();

            // Walking backwards keeps removeIndex from skipping the next element. The flag drops
            // only when the effect at index 0 completes, the last one checked each frame.
            for(int i = effects.size - 1; i >= 0; i--) {
                ParticleEffectPool.ScaledEffect effect = effects.get(i);
                effect.draw(batch, dt);

                if(effect.isComplete()) {
                    effect.free();
                    effects.removeIndex(i);

                    if(i == 0)
                        effectAnimating = false;
                }
            }
        }
    }

    public WordStatus getStatus() {
        return wordStatus;
    }

    public int getStars() {
        return stars;
    }

    public Array<Letter> getLetters() {
        return letters;
    }

}
