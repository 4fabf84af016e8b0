package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Scaling;

/** Displays a {@link Drawable}, scaled and aligned within the widget. */
public class Image extends BaseWidget {
	protected Drawable drawable;
	protected Scaling scaling;
	// align bits: 1 center, 2 top, 4 bottom, 8 left, 16 right
	protected int align = 1;
	protected float imageX, imageY, imageWidth, imageHeight;

	/** Creates an image with no drawable, stretch scaling, and center alignment. */
	public Image () {
		this((Drawable)null);
	}

	public Image (NinePatch region) {
		this(new NinePatchDrawable(region), Scaling.stretch, 1);
	}

	public Image (TextureRegion sprite) {
		this(new TextureRegionDrawable(sprite), Scaling.stretch, 1);
	}

	public Image (Texture texture) {
		this(new TextureRegionDrawable(new TextureRegion(texture)));
	}

	public Image (String drawableName) {
		this(AppSkin.getInstance().getDrawable(drawableName));
	}

	/** Creates an image with stretch scaling and center alignment. */
	public Image (Drawable drawable) {
		this(drawable, Scaling.stretch, 1);
	}

	/** Creates an image with the specified scaling and center alignment. */
	public Image (Drawable drawable, Scaling scaling) {
		this(drawable, scaling, 1);
	}

	/** Creates an image with the specified scaling and alignment. */
	public Image (Drawable drawable, Scaling scaling, int align) {
		setDrawable(drawable);
		this.scaling = scaling;
		this.align = align;

		// Starts at the drawable's min size, or 0x0 without one.
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void layout () {
		// With no drawable, imageX/Y/Width/Height keep their last values.
		Drawable drawable = this.drawable;
		if (drawable == null) return;
		float regionWidth = drawable.getMinWidth(), regionHeight = drawable.getMinHeight();
		float width = getWidth(), height = getHeight();
		// Image size comes from the scaling applied to the drawable's min size and the widget
		// size.
		Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
		imageWidth = size.x;
		imageHeight = size.y;

		// Left wins over right and top over bottom. With neither bit set the image is centered.
		// Offsets are truncated to whole pixels: width 100 and image width 30 give imageX 35.
		if ((align & 8) != 0)
			imageX = 0;
		else if ((align & 16) != 0)
			imageX = (int)(width - imageWidth);
		else
			imageX = (int)(width / 2 - imageWidth / 2);

		if ((align & 2) != 0)
			imageY = (int)(height - imageHeight);
		else if ((align & 4) != 0)
			imageY = 0;
		else
			imageY = (int)(height / 2 - imageHeight / 2);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Runs layout first if needed, so the image bounds match the current size and drawable.
		validate();

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		float x = getX(), y = getY();
		float scaleX = getScaleX(), scaleY = getScaleY();
		// Only a TransformDrawable can rotate. It receives the origin relative to the image. Other
		// drawables get the scale folded into their size and ignore rotation.
		if (drawable instanceof TransformDrawable) {
			float rotation = getRotation();
			if (scaleX != 1 || scaleY != 1 || rotation != 0) {
				((TransformDrawable)drawable).draw(batch, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth,
					imageHeight, scaleX, scaleY, rotation);
				return;
			}
		}
		if (drawable != null) drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
	}

	/** Sets the drawable looked up by name in the skin, or no drawable for null. The hierarchy is
	 * {@link #invalidateHierarchy() invalidated} if the pref size changes or the new drawable is null. */
	public void setDrawable(String drawableName) {
		if (drawableName == null)
			setDrawable((Drawable)null);
		else
			setDrawable(AppSkin.getInstance().getDrawable(drawableName));
	}

	public void setDrawable(Drawable drawable) {
		// The comparison runs before the assignment, so getPrefWidth/getPrefHeight still report
		// the old drawable.
		if (this.drawable == drawable) return;
		if (drawable != null) {
			if (getPrefWidth() != drawable.getMinWidth() || getPrefHeight() != drawable.getMinHeight())
				invalidateHierarchy();
		} else
			invalidateHierarchy();
		this.drawable = drawable;
	}

	/** Returns the image's drawable, or null. */
	public Drawable getDrawable() {
		return drawable;
	}

	public void fadeDrawable(String drawableName) {
		fadeDrawable(drawableName, 0.6f);
	}

	public void fadeDrawable(String drawableName, float duration) {
		if (drawableName == null)
			fadeDrawable((Drawable)null, duration);
		else
			fadeDrawable(AppSkin.getInstance().getDrawable(drawableName), duration);
	}

	public void fadeDrawable(Drawable drawable) {
		fadeDrawable(drawable, 0.6f);
	}

	/**
	 * Compared against the drawable at call time. The drawable is swapped halfway through, so 0.6
	 * gives 0.3 to fade out and 0.3 to fade in.
	 */
	public void fadeDrawable(final Drawable newDrawable, float duration) {
		if (drawable != newDrawable) {
			addAction(Actions.sequence(Actions.fadeOut(duration / 2), Actions.run(() -> setDrawable(newDrawable)),
				Actions.fadeIn(duration / 2)));
		}
	}

	public void setScaling (Scaling scaling) {
		// layout calls scaling.apply, so a null scaling is refused here.
		if (scaling == null) throw new IllegalArgumentException("scaling cannot be null.");
		this.scaling = scaling;
	}

	/** Sets the alignment bits of the image within the widget. The default is 1 (center). */
	public void setAlign (int align) {
		this.align = align;
	}

	public int getAlign () {
		return align;
	}

	@Override
	public float getMinWidth () {
		// A min size of 0 lets containers shrink the image below its drawable's size.
		return 0;
	}

	@Override
	public float getMinHeight () {
		return 0;
	}

	@Override
	public float getPrefWidth () {
		if (drawable != null) return drawable.getMinWidth();
		return 0;
	}

	@Override
	public float getPrefHeight () {
		if (drawable != null) return drawable.getMinHeight();
		return 0;
	}

	/** Returns the x position of the image within the widget, taking into account the size of the image and the alignment. */
	public float getImageX () {
		return imageX;
	}

	/** Returns the y position of the image within the widget, taking into account the size of the image and the alignment.
	 * @see #setAlign(int) */
	public float getImageY () {
		return imageY;
	}

	/** Returns the width of the image as scaled within the widget. */
	public float getImageWidth () {
		return imageWidth;
	}

	/** Returns the height of the image as scaled within the widget. */
	public float getImageHeight () {
		return imageHeight;
	}

	@Override
	public float getAutoWidth(float height) {
		// Keeps the drawable's aspect ratio. For example, 64x32 at height 16 gives width 32.
		// Without a drawable the image is square.
		return drawable != null?(height / drawable.getMinHeight()) * drawable.getMinWidth():height;
	}

	@Override
	public float getAutoHeight(float width) {
		return drawable != null?(width / drawable.getMinWidth()) * drawable.getMinHeight():width;
	}
}
