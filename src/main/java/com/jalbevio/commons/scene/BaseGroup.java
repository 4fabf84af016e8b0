/*
 * A scene2d group base that sizes and places itself from fractions of its parent, or of the screen
 * when it has no parent, and draws a hook background followed by its visible children. The size
 * and position setters first turn small fractional arguments into pixels and then pass them to the
 * normal scene2d setters. draw chooses the coordinate frame, calls drawBackground in it, then
 * drawChildren, which applies this group's alpha, an optional culling rectangle and per-child
 * alpha overrides. reset restores the defaults listed in it, ready for the group to be taken from
 * a pool again.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;

public class BaseGroup extends Group implements Localizable, SceneObject, Pool.Poolable {
    protected AppSkin skin = AppSkin.getInstance();
    private Rectangle cullingArea;
    /**
     * When set, draw uses an alpha of 1 instead of the incoming parent alpha, so a fading parent
     * does not fade this group.
     */
    boolean ignoresParentAlpha;

    public BaseGroup() {
        setTransform(false);
    }

    @Override
    public void setX(float x, int align) {
        // Alignment is resolved against this group's own width; for example, with a width of 100,
        // x = 300 centred gives 250, and x = 300 right-aligned gives 200.
        if ((align & Align.right) != 0)
            x -= getWidth();
        else if ((align & Align.left) == 0)
            x -= getWidth() / 2;
        setX(x);
    }

    @Override
    public void setY(float y, int align) {
        // Alignment mirrors setX: top subtracts the full height and anything that is neither top
        // nor bottom subtracts half of it.
        if ((align & Align.top) != 0)
            y -= getHeight();
        else if ((align & Align.bottom) == 0)
            y -= getHeight() / 2;
        setY(y);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        Cell cell;
        // When the parent is a Table holding a cell for this group, that cell gets the same size
        // so that the table's own layout keeps it.
        if (getParent() instanceof Table && (cell = ((Table) getParent()).getCell(this)) != null)
            cell.size(width, height);
    }

    @Override
    public void setSizeX(float w, float h) {
        Group parent = getParent();
        if (parent != null) {
            // Both sizes negative means fill the parent. A value from 0 to 2 is a fraction of the
            // parent, so an absolute size of 2 pixels or less cannot be given this way. For
            // example, with a parent of 800x600, w = 0.5 and h = -1 gives a width of 400.
            if (w < 0 && h < 0) {
                w = parent.getWidth();
                h = parent.getHeight();
            } else {
                if (w >= 0 && w <= 2)
                    w *= parent.getWidth();
                if (h >= 0 && h <= 2)
                    h *= parent.getHeight();
            }
        } else {
            // Without a parent, the screen size reported by Gdx.graphics is used in place of the
            // parent's size.
            if (w < 0 && h < 0) {
                w = Gdx.graphics.getWidth();
                h = Gdx.graphics.getHeight();
            } else {
                if (w >= 0 && w <= 2)
                    w *= Gdx.graphics.getWidth();
                if (h >= 0 && h <= 2)
                    h *= Gdx.graphics.getHeight();
            }
        }
        // A single negative value is derived from the other one, so w = 400 and h = -1 becomes
        // 400x400 here, or follows a subclass's aspect rule.
        if (w < 0)
            w = getAutoWidth(h);
        if (h < 0)
            h = getAutoHeight(w);
        setSize(w, h);
    }

    @Override
    public void setSizeRelative(float mx, float my, Actor a) {
        if (a == null)
            throw new IllegalArgumentException("Argument a cannot be null!");
        setSizeX(mx * a.getWidth(), my * a.getHeight());
    }

    @Override
    public void setPositionX(float x, float y) {
        Group parent = getParent();
        if (parent != null) {
            // Coordinates from -2 to 2 are fractions of the parent's size. With a parent width of
            // 800, x = 0.25 becomes 200, while x = 3 stays 3 pixels.
            if (x >= -2 && x <= 2)
                x *= parent.getWidth();
            if (y >= -2 && y <= 2)
                y *= parent.getHeight();
        } else {
            if (x >= -2 && x <= 2)
                x *= Gdx.graphics.getWidth();
            if (y >= -2 && y <= 2)
                y *= Gdx.graphics.getHeight();
        }
        setPosition(x, y);
    }

    @Override
    public void setPositionX(float x, float y, int align) {
        Group parent = getParent();
        if (parent != null) {
            if (x >= -2 && x <= 2)
                x *= parent.getWidth();
            if (y >= -2 && y <= 2)
                y *= parent.getHeight();
        } else {
            if (x >= -2 && x <= 2)
                x *= Gdx.graphics.getWidth();
            if (y >= -2 && y <= 2)
                y *= Gdx.graphics.getHeight();
        }
        setPosition(x, y, align);
    }

    @Override
    public void setPositionRelative(float mx, float my, Actor a) {
        if (a == null)
            throw new IllegalArgumentException("Argument a cannot be null!");
        // Children are placed in their parent's local space, so when a is the parent the offset
        // starts at 0; any other actor adds its own x and y. For example, with a sibling at x = 50
        // and width 200, mx = 0.5 gives 150.
        setPosition((a != getParent() ? a.getX() : 0) + mx * a.getWidth(), (a != getParent() ? a.getY() : 0) + my * a.getHeight());
    }

    @Override
    public void setPositionRelative(float mx, float my, int align, Actor a) {
        if (a == null)
            throw new IllegalArgumentException("Argument a cannot be null!");
        setPosition((a != getParent() ? a.getX() : 0) + mx * a.getWidth(), (a != getParent() ? a.getY() : 0) + my * a.getHeight(), align);
    }

    /**
     * Default aspect is square; subclasses override this to keep a drawable's proportions.
     */
    public float getAutoWidth(float height) {
        return height;
    }

    public float getAutoHeight(float width) {
        return width;
    }

    public void setAlpha(float alpha) {
        Color c = getColor();
        setColor(c.r, c.g, c.b, alpha);
    }

    public float getAlpha() {
        return getColor().a;
    }

    public void setIgnoresParentAlpha(boolean ignoresParentAlpha) {
        this.ignoresParentAlpha = ignoresParentAlpha;
    }

    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (ignoresParentAlpha)
            parentAlpha = 1;
        // With transform on, the batch is already in this group's local space, so the background
        // goes at 0,0. Without it, the batch stays in the parent's space and the background needs
        // this group's own x and y.
        boolean transform = isTransform();
        if (transform) {
            applyTransform(batch, computeTransform());
            drawBackground(batch, parentAlpha, 0, 0);
        } else
            drawBackground(batch, parentAlpha, getX(), getY());
        drawChildren(batch, parentAlpha);
        if (transform)
            resetTransform(batch);
    }

    @Override
    public void setCullingArea(Rectangle cullingArea) {
        this.cullingArea = cullingArea;
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // This group's alpha multiplies into what its children receive, so 0.5 parent alpha under
        // a 0.5 group gives children 0.25.
        parentAlpha *= getAlpha();
        SnapshotArray<Actor> children = getChildren();
        // Kept paired with children.end() after the loops, so no path may return between them.
        Actor[] actors = children.begin();
        Rectangle cullingArea = this.cullingArea;
        if (cullingArea != null) {
            // Draw children only if inside culling area.
            float cullLeft = cullingArea.x;
            float cullRight = cullLeft + cullingArea.width;
            float cullBottom = cullingArea.y;
            float cullTop = cullBottom + cullingArea.height;
            if (isTransform()) {
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) continue;
                    float cx = child.getX();
                    float cy = child.getY();
                    // The box is tested in this group's local space, and touching edges count as
                    // visible. For example, a child at x = 100 with cullRight = 100 is still
                    // drawn.
                    if (!(cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom))
                        continue;
                    if (child instanceof BaseActor && ((BaseActor) child).ignoresParentAlpha())
                        child.draw(batch, 1);
                    else
                        child.draw(batch, parentAlpha);
                }
            } else {
                // Without a transform, each child is moved by this group's position for its draw
                // call while the group itself sits at 0,0. Both positions are restored afterwards,
                // so leaving the loop early would leave them displaced.
                float offsetX = getX(), offsetY = getY();
                setPosition(0, 0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) continue;
                    float cx = child.getX(), cy = child.getY();
                    if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
                        child.setPosition(cx + offsetX, cy + offsetY);
                        if (child instanceof BaseActor && ((BaseActor) child).ignoresParentAlpha())
                            child.draw(batch, 1);
                        else
                            child.draw(batch, parentAlpha);
                        // Restoring the stored local position keeps layout and hit testing in the
                        // child's normal coordinates.
                        child.setPosition(cx, cy);
                    }
                }
                setPosition(offsetX, offsetY);
            }
        } else {
            // No culling, draw all children.
            if (isTransform()) {
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) continue;
                    if (child instanceof BaseActor && ((BaseActor) child).ignoresParentAlpha())
                        child.draw(batch, 1);
                    else
                        child.draw(batch, parentAlpha);
                }
            } else {
                // No transform for this group, offset each child.
                float offsetX = getX(), offsetY = getY();
                setPosition(0, 0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible()) continue;
                    float cx = child.getX(), cy = child.getY();
                    child.setPosition(cx + offsetX, cy + offsetY);
                    if (child instanceof BaseActor && ((BaseActor) child).ignoresParentAlpha())
                        child.draw(batch, 1);
                    else
                        child.draw(batch, parentAlpha);
                    child.setPosition(cx, cy);
                }
                setPosition(offsetX, offsetY);
            }
        }
        children.end();
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors)
            addActor(actor);
    }

    @Override
    public void reset() {
        // Each step undoes state a previous user may have set, including detaching from its parent
        // through remove, so a pooled group starts like a new one.
        setColor(Color.WHITE);
        setBounds(0, 0, 0, 0);
        ignoresParentAlpha = false;
        cullingArea = null;
        setName(null);
        remove();
        setTouchable(Touchable.enabled);
        setVisible(true);
        setOrigin(Align.center);
        setScale(1);
        setRotation(0);
        clearActions();
    }

    @Override
    public void onLanguageChanged(Language language) {
        // Only direct children are told, and nested Localizable groups pass the language on to
        // their own children.
        for (Actor actor : getChildren()) {
            if (actor instanceof Localizable)
                ((Localizable) actor).onLanguageChanged(language);
        }
    }
}
