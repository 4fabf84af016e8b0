package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

/**
 * Base actor whose size and position setters take either pixel values or fractions of the parent
 * or screen.
 */
public class BaseActor extends Actor implements SceneObject, Pool.Poolable {

	protected AppSkin skin = AppSkin.getInstance();
	boolean ignoresParentAlpha;

	public BaseActor() {
		setOrigin(Align.center);
	}

	/**
	 * Align converts the given point to the left edge; with neither left nor right set, x is taken
	 * as the centre.
	 */
	@Override
	public void setX(float x, int align) {
		if ((align & Align.right) != 0)
			x -= getWidth();
		else if ((align & Align.left) == 0) x -= getWidth() / 2;
		setX(x);
	}

	@Override
	public void setY(float y, int align) {
		if ((align & Align.top) != 0)
			y -= getHeight();
		else if ((align & Align.bottom) == 0) y -= getHeight() / 2;
		setY(y);
	}

	/**
	 * Keeps the Table cell in step so the next table layout does not undo a direct size change.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (getParent() instanceof Table) {
			Cell cell = ((Table) getParent()).getCell(this);
			if (cell != null) cell.size(width, height);
		}
	}

	/**
	 * @param width  Size in pixels in the X direction or size in percent of the width of the parent if a value >= 0 and <= 2
	 * @param height Size in pixels in the Y direction or size in percent of the height of the parent if a value >= 0 and <=
	 *               2
	 */
	@Override
	public void setSizeX(float width, float height) {
		Group parent = getParent();
		if (parent != null) {
			// Both values negative fill the parent, or the screen with no parent. A value from 0
			// to 2 is a fraction, so 1 means full size and 2 twice the size.
			if (width < 0 && height < 0) {
				width = parent.getWidth();
				height = parent.getHeight();
			} else {
				if (width >= 0 && width <= 2) {
					width *= parent.getWidth();
				}
				if (height >= 0 && height <= 2) {
					height *= parent.getHeight();
				}
			}
		} else {
			if (width < 0 && height < 0) {
				width = Gdx.graphics.getWidth();
				height = Gdx.graphics.getHeight();
			} else {
				if (width >= 0 && width <= 2) {
					width *= Gdx.graphics.getWidth();
				}
				if (height >= 0 && height <= 2) {
					height *= Gdx.graphics.getHeight();
				}
			}
		}
		// A single negative value is derived from the other through getAutoWidth or getAutoHeight,
		// keeping the aspect ratio in subclasses.
		if (width < 0) {
			width = getAutoWidth(height);
		}
		if (height < 0) {
			height = getAutoHeight(width);
		}
		setSize(width, height);
	}

	/**
	 * Sets the size of this actor relative to the given actor.
	 *
	 * @param width  Value between 0 and 1 in percent of the actors width.
	 * @param height Value between 0 and 1 in percent of the actors height.
	 */
	@Override
	public void setSizeRelative(float width, float height, Actor a) {
		if (a == null) {
			throw new IllegalArgumentException("Argument a cannot be null!");
		}
		setSizeX(a.getWidth() * width, a.getHeight() * height);
	}

	/**
	 * @param x Absolute x-position in pixels or relative if the value is >= -2 and <= 2 of the width of the parent
	 * @param y Absolute y-position in pixels or relative if the value is >= -2 and <= 2 of the height of the parent
	 */
	@Override
	public void setPositionX(float x, float y) {
		Group parent = getParent();
		if (parent != null) {
			// Values from -2 to 2 are fractions, so a pixel position of 1 or 2 cannot be set
			// through this method.
			if (x >= -2 && x <= 2) {
				x *= parent.getWidth();
			}
			if (y >= -2 && y <= 2) {
				y *= parent.getHeight();
			}
		} else {
			if (x >= -2 && x <= 2) {
				x *= Gdx.graphics.getWidth();
			}
			if (y >= -2 && y <= 2) {
				y *= Gdx.graphics.getHeight();
			}
		}
		setPosition(x, y);
	}

	/**
	 * @param x Absolute x-position in pixels or relative if the value is >= -2 and <= 2 of the width of the parent
	 * @param y Absolute y-position in pixels or relative if the value is >= -2 and <= 2 of the height of the parent
	 */
	@Override
	public void setPositionX(float x, float y, int align) {
		final Group parent = this.getParent();
		if (parent != null) {
			if (x >= -2 && x <= 2) x *= parent.getWidth();
			if (y >= -2 && y <= 2) y *= parent.getHeight();
		} else {
			if (x >= -2 && x <= 2) x *= Gdx.graphics.getWidth();
			if (y >= -2 && y <= 2) y *= Gdx.graphics.getHeight();
		}

		setPosition(x, y, align);
	}

	/**
	 * Sets the position of this actor relative to the given actor.
	 *
	 * @param x Value between 0 and 1 in percent of the actors width
	 * @param y Value between 0 and 1 in percent of the actors height
	 * @param a The actor this actor is positioned relative to
	 */
	@Override
	public void setPositionRelative(float x, float y, Actor a) {
		if (a == null) {
			throw new IllegalArgumentException("Argument a cannot be null!");
		}
		x *= a.getWidth();
		// Only a non-parent actor's own position is added, since coordinates are already in the
		// parent's space.
		x += a != getParent() ? a.getX() : 0;

		y *= a.getHeight();
		y += a != getParent() ? a.getY() : 0;

		setPosition(x, y);
	}

	/**
	 * Sets the position of this actor relative to the given actor.
	 *
	 * @param x Value between 0 and 1 in percent of the actors width
	 * @param y Value between 0 and 1 in percent of the actors height
	 * @param a The actor this actor is positioned relative to
	 */
	@Override
	public void setPositionRelative(float x, float y, int align, Actor a) {
		if (a == null)
			throw new IllegalArgumentException("Argument a cannot be null!");

		x *= a.getWidth();
		x += a != getParent() ? a.getX() : 0;

		y *= a.getHeight();
		y += a != getParent() ? a.getY() : 0;

		setPosition(x, y, align);
	}

	public float getAutoWidth(float width) {
		return width;
	}

	public float getAutoHeight(float height) {
		return height;
	}

	public void setAlpha(float alpha){
		Color color = getColor();
		setColor(color.r, color.g, color.b, alpha);
	}

	public float getAlpha() {
		return getColor().a;
	}

	public void setIgnoresParentAlpha(boolean ignoresParentAlpha) {
		this.ignoresParentAlpha = ignoresParentAlpha;
	}

	public boolean ignoresParentAlpha() {
		return ignoresParentAlpha;
	}

	/**
	 * Returns the actor to its freshly constructed state for pooling; clear also removes actions
	 * and listeners.
	 */
	@Override
	public void reset() {
		setColor(Color.WHITE);
		setBounds(0, 0, 0, 0);
		ignoresParentAlpha = false;
		setName(null);
		setParent(null);
		setTouchable(Touchable.enabled);
		setVisible(true);
		setOrigin(Align.center);
		setScale(1.0f);
		setRotation(0.0f);
		this.clear();
	}
}
