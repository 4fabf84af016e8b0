/*
 * A layout-aware group built on BaseGroup that keeps a needsLayout flag, runs layout lazily
 * through validate, and can stretch itself to its parent or to the stage. Invalidation travels up
 * through Layout parents, while enabling or disabling layout travels down through children. It can
 * draw an optional skin drawable as its background and use that drawable's minimum size as the
 * aspect ratio for auto sizing. draw always validates first, so a pending layout runs before
 * anything is drawn.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.SnapshotArray;

public class BaseWidgetGroup extends BaseGroup implements Layout {
    private Drawable background;
    private boolean needsLayout = true;
    private boolean fillParent;
    private boolean layoutEnabled = true;

    public BaseWidgetGroup() {
    }


    @Override
    public float getMinWidth() {
        // Minimum size falls back to preferred size, which is 0 here until a subclass overrides
        // getPrefWidth and getPrefHeight.
        return getPrefWidth();
    }

    @Override
    public float getMinHeight() {
        return getPrefHeight();
    }

    @Override
    public float getPrefWidth() {
        return 0;
    }

    @Override
    public float getPrefHeight() {
        return 0;
    }

    @Override
    public float getMaxWidth() {
        return 0;
    }

    @Override
    public float getMaxHeight() {
        return 0;
    }


    @Override
    public void setLayoutEnabled(boolean enabled) {
        // Returning on an unchanged value avoids walking the whole subtree again.
        if (layoutEnabled == enabled)
            return;
        layoutEnabled = enabled;
        setLayoutEnabled(this, enabled);
    }

    private void setLayoutEnabled(Group parent, boolean enabled) {
        SnapshotArray<Actor> children = parent.getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            // Layout children handle their own subtrees; plain Groups are walked here so that
            // Layout actors nested under them are still reached.
            if (child instanceof Layout)
                ((Layout) child).setLayoutEnabled(enabled);
            else if (child instanceof Group)
                setLayoutEnabled((Group) child, enabled);
        }
    }

    @Override
    public void validate() {
        if (!layoutEnabled)
            return;
        Group parent = getParent();
        if (fillParent && parent != null) {
            float parentWidth, parentHeight;
            Stage stage = getStage();
            // Under the stage root, the stage's size is used rather than the root group's size.
            if (stage != null && parent == stage.getRoot()) {
                parentWidth = stage.getWidth();
                parentHeight = stage.getHeight();
            } else {
                parentWidth = parent.getWidth();
                parentHeight = parent.getHeight();
            }
            if (getWidth() != parentWidth || getHeight() != parentHeight) {
                setWidth(parentWidth);
                setHeight(parentHeight);
                invalidate();
            }
        }

        if (needsLayout) {
            // The flag is cleared before layout runs, so a layout that invalidates itself leaves
            // it set for the next validation.
            needsLayout = false;
            layout();
        }
    }

    public boolean needsLayout() {
        return needsLayout;
    }

    public void invalidate() {
        needsLayout = true;
    }

    @Override
    public void invalidateHierarchy() {
        invalidate();
        Group parent = getParent();
        if (parent instanceof Layout)
            ((Layout) parent).invalidateHierarchy();
    }

    @Override
    protected void childrenChanged() {
        invalidateHierarchy();
    }

    @Override
    protected void sizeChanged() {
        invalidate();
    }

    public void pack() {
        setSize(getPrefWidth(), getPrefHeight());
        validate();
        // Validate once more if the layout invalidated itself again.
        if (needsLayout) {
            setSize(getPrefWidth(), getPrefHeight());
            validate();
        }
    }

    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
    }

    @Override
    public void layout() {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(String drawable) {
        this.background = skin.getDrawable(drawable);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        if (background != null) {
            Color color = getColor();
            // The background takes this group's tint, with its alpha scaled by the parent alpha
            // passed in.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            background.draw(batch, x, y, getWidth(), getHeight());
        }
    }

    @Override
    public float getAutoWidth(float height) {
        if (background != null)
            height = height / background.getMinHeight() * background.getMinWidth();
        return height;
    }

    @Override
    public float getAutoHeight(float width) {
        if (background != null)
            width = width / background.getMinWidth() * background.getMinHeight();
        return width;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Validating here makes sure any size change or invalidation since the last frame is laid
        // out before the background and children are drawn.
        validate();
        super.draw(batch, parentAlpha);
    }
}
