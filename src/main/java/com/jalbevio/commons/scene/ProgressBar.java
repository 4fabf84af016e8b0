/*
 * Draws a horizontal bar from a style of up to three drawables, filling the middle one in
 * proportion to a progress value from 0 to 1. Callers set the value either at once or as a target.
 * When it is a target, act moves the drawn value toward it each frame. layout works out a minimum
 * fill width from a scaled nine-patch, and draw stretches the fill between that width and the full
 * inner width.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatch;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatchDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ProgressBar extends BaseWidgetGroup {
    /**
     * Set only through setStyle, so it and its progress drawable are never null.
     */
    protected ProgressBarStyle style;

    /**
     * Width the fill keeps even at small progress. layout sets it only for a
     * ScaledNinePatchDrawable; otherwise it stays 0 or keeps its earlier value.
     */
    private float minWidth;
    /**
     * progress is the value drawn, and targetProgress is the value act moves it toward. Both stay
     * within 0 to 1.
     */
    private float progress, targetProgress;
    /**
     * Linear step in progress units per second, applied on top of the interpolation in act.
     */
    private float progressAnimationSpeed = 0.2f;

    public ProgressBar(ProgressBarStyle style) {
        setStyle(style);
    }

    public ProgressBar() {
        // Looks up the skin entry named "default".
        this("default");
    }

    public ProgressBar(String style) {
        this(AppSkin.getInstance().get(style, ProgressBarStyle.class));
    }

    /**
     * Immediately sets progress, no animation applied
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * Sets progress from last value
     *
     * @param animate - Enable or disable animation of progress bar on action
     */
    public void setProgress(float progress, boolean animate) {
        // Values clamp to 0 and 1.
        if (progress < 0) progress = 0;
        // Clamping here keeps the fill inside the bar, since draw scales width by progress
        // directly.
        if (progress > 1) progress = 1;

        // When animating, only the target moves and act closes the gap over later frames.
        // Otherwise both values are set so act has nothing left to do.
        if (animate) {
            targetProgress = progress;
        } else {
            this.progress = progress;
            this.targetProgress = progress;
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setStyle(ProgressBarStyle style) {
        if (style == null) throw new NullPointerException("style");
        if (style.progress == null) throw new NullPointerException("progress");
        this.style = style;
        invalidateHierarchy();
    }

    public ProgressBarStyle getStyle() {
        return style;
    }

    public void setProgressAnimationSpeed(float progressAnimationSpeed) {
        this.progressAnimationSpeed = progressAnimationSpeed;
    }

    @Override
    public void act(float delta) {
        // Uses the MathUtils tolerance, so tiny gaps are treated as done.
        if (!MathUtils.isEqual(progress, targetProgress)) {
            // Moves part of the way to the target by the circleOut curve evaluated at delta, so a
            // larger frame time takes a bigger share of the gap.
            progress = Interpolation.circleOut.apply(progress, targetProgress, delta);
            // step towards the target without overshooting it
            if (targetProgress - progress > 0f) {
                progress += progressAnimationSpeed * delta;
                if (progress > targetProgress) {
                    progress = targetProgress;
                }
            } else {
                // Same clamped step downward, so a falling target is reached without going below
                // it.
                progress -= progressAnimationSpeed * delta;
                if (progress < targetProgress) {
                    progress = targetProgress;
                }
            }
        }
        super.act(delta);
    }

    @Override
    public void layout() {
        super.layout();
        if (style.progress instanceof ScaledNinePatchDrawable) {
            ScaledNinePatch patch = ((ScaledNinePatchDrawable) style.progress).getPatch();
            // Left plus right patch edges times scale. For example, edges of 6 and 4 at scale 1.5
            // give a minWidth of 15.
            minWidth = (patch.getLeftWidth() + patch.getRightWidth()) * patch.getScale();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        if (style.background != null) {
            // Tinted by the actor colour, with alpha multiplied by the parent alpha unless
            // ignoresParentAlpha is set.
            batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
        // Insets are fractions of the bar height, not pixels. A height of 20 with left 0.1 gives a
        // 2-pixel left inset.
        float leftWidth = getHeight() * style.left, topHeight = getHeight() * style.top,
                rightWidth = getHeight() * style.right, bottomHeight = getHeight() * style.bottom;

        // At zero nothing is drawn, so minWidth never shows on an empty bar.
        if (progress > 0f) {
            Drawable progress = style.progress;
            // Fill width is minWidth plus the remaining inner width times progress. For width 200,
            // insets 2 and 2, minWidth 10 and progress 0.5, that is 10 + 186 × 0.5 = 103.
            progress.draw(batch, getX() + leftWidth, getY() + bottomHeight, minWidth + (getWidth() - rightWidth - leftWidth - minWidth) * this.progress, getHeight() - topHeight - bottomHeight);
        }

        if (style.foreground != null) {
            batch.setColor(color.r, color.g, color.b, color.a * (ignoresParentAlpha ? 1 : parentAlpha));
            style.foreground.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        // Child actors are drawn over the foreground.
        super.draw(batch, parentAlpha);
    }


    public static class ProgressBarStyle {

        public Drawable background, progress, foreground;

        public float top, right, bottom, left;

        public ProgressBarStyle() {
        }

        public ProgressBarStyle(Drawable background, Drawable progress, Drawable foreground) {
            this.background = background;
            this.progress = progress;
            this.foreground = foreground;
        }

        /**
         * Copies field by field, and the drawables are shared, not duplicated.
         */
        public ProgressBarStyle(ProgressBarStyle style) {
            this.background = style.background;
            this.progress = style.progress;
            this.foreground = style.foreground;
            this.top = style.top;
            this.right = style.right;
            this.bottom = style.bottom;
            this.left = style.left;
        }
    }
}
