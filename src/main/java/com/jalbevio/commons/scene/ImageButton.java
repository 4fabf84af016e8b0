/*
 * Builds a button that holds one child Image and, on every draw, sets that image's drawable and
 * color from the ImageButtonStyle according to disabled, pressed, checked and over state.
 * Constructors add the image, apply the style through setStyle and size the button to its
 * preferred size; setSize forwards the style's imageWidth and imageHeight to the image each time.
 * Subclasses change the selection by overriding updateImage.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/** A button with a child {@link Image} that shows the style's image and color for the button's current state. */
public class ImageButton extends Button {
	protected final Image image;

	public ImageButton() {
		this(AppSkin.getInstance().get(ImageButtonStyle.class));
	}

	public ImageButton (String styleName) {
		this(AppSkin.getInstance().get(styleName, ImageButtonStyle.class));
	}

	/**
	 * The image field is still null while the superclass constructor runs, so setStyle and setSize
	 * guard on it; setStyle is called again once the image exists so that updateImage runs.
	 */
	public ImageButton (ButtonStyle style) {
		super(style);
		image = new Image();
		image.setScaling(Scaling.fit);
		add(image);
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
	}

	/** @param styleName name of the {@link ImageButtonStyle} looked up in the skin. */
	public ImageButton (String drawableName, String styleName) {
		super(AppSkin.getInstance().get(styleName, ImageButtonStyle.class));
		image = new Image();
		image.setScaling(Scaling.fit);
		// The named drawable stays only for states where the style gives no image drawable, since
		// updateImage replaces it otherwise.
		image.setDrawable(drawableName);
		add(image);
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
	}

	public ImageButton (Drawable up) {
		// The single drawable becomes imageUp; the button background drawables are left null.
		this(new ImageButtonStyle(null, null, null, up, null, null));
	}

	public ImageButton (Drawable up, Drawable down) {
		this(new ImageButtonStyle(null, null, null, up, down, null));
	}

	public ImageButton (Drawable up, Drawable down, Drawable checked) {
		this(new ImageButtonStyle(null, null, null, up, down, checked));
	}

	@Override
	public void setStyle (ButtonStyle style) {
		super.setStyle(style);
		if (image != null) updateImage();
	}

	@Override
	public void setSize (float width, float height) {
		super.setSize(width, height);
		// Skipped for other ButtonStyle types, so their image keeps its size.
		if (image != null && style instanceof ImageButtonStyle) {
			ImageButtonStyle s = (ImageButtonStyle)style;
			image.setSizeX(s.imageWidth, s.imageHeight);
		}
	}

	protected void updateImage () {
		if (!(style instanceof ImageButtonStyle)) return;
		ImageButtonStyle s = (ImageButtonStyle)style;
		Drawable imageDrawable = null;
		// Priority is disabled, pressed, checked (checkedOver when also hovered), over, then up;
		// each state is used only when its drawable is set, otherwise the next one is tried.
		if (isDisabled() && s.imageDisabled != null)
			imageDrawable = s.imageDisabled;
		else if (isPressed() && s.imageDown != null)
			imageDrawable = s.imageDown;
		else if (isChecked && s.imageChecked != null) {
			if (s.imageCheckedOver != null && isOver())
				imageDrawable = s.imageCheckedOver;
			else
				imageDrawable = s.imageChecked;
		} else if (isOver() && s.imageOver != null)
			imageDrawable = s.imageOver;
		else if (s.imageUp != null)
			imageDrawable = s.imageUp;

		// With no matching drawable the image keeps whatever it showed, including a drawable set
		// through setDrawable.
		if (imageDrawable != null) image.setDrawable(imageDrawable);

		Color imageColor = null;
		// Color is chosen by the same priority as the drawable but independently, so a state may
		// have a color without a drawable or the reverse.
		if (isDisabled() && s.colorDisabled != null)
			imageColor = s.colorDisabled;
		else if (isPressed() && s.colorDown != null)
			imageColor = s.colorDown;
		else if (isChecked && s.colorChecked != null) {
			if (s.colorCheckedOver != null && isOver())
				imageColor = s.colorCheckedOver;
			else
				imageColor = s.colorChecked;
		} else if (isOver() && s.colorOver != null)
			imageColor = s.colorOver;
		else if (s.colorUp != null)
			imageColor = s.colorUp;

		if (imageColor != null) image.setColor(imageColor);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Runs each frame so state changes show without listeners, and a style drawable overrides
		// setDrawable on the next draw.
		updateImage();
		super.draw(batch, parentAlpha);
	}

	public void setDrawable(Drawable drawable) {
		image.setDrawable(drawable);
	}

	public void setDrawable(String drawableName) {
		image.setDrawable(drawableName);
	}

	public Image getImage () {
		return image;
	}

	public Cell<Image> getImageCell () {
		return getCell(image);
	}

	/** The style for an image button, see {@link ImageButton}.
	 * @see ImageButton */
	static public class ImageButtonStyle extends ButtonStyle {
		/** Optional. */
		public Drawable imageUp, imageDown, imageOver, imageChecked, imageCheckedOver, imageDisabled;
		public Color colorUp, colorDown, colorOver, colorChecked, colorCheckedOver, colorDisabled;
		/**
		 * Both sizes are passed unchanged to the image's setSizeX from setSize.
		 */
		public float imageWidth = -1;
		public float imageHeight = 0.7f;

		public ImageButtonStyle () {
		}

		public ImageButtonStyle (ButtonStyle style) {
			super(style);
		}

		public ImageButtonStyle (ImageButtonStyle style) {
			super(style);
			this.imageUp = style.imageUp;
			this.imageDown = style.imageDown;
			this.imageOver = style.imageOver;
			this.imageChecked = style.imageChecked;
			this.imageCheckedOver = style.imageCheckedOver;
			this.imageDisabled = style.imageDisabled;
			this.colorUp = style.colorUp;
			this.colorDown = style.colorDown;
			this.colorOver = style.colorOver;
			this.colorChecked = style.colorChecked;
			this.colorCheckedOver = style.colorCheckedOver;
			this.colorDisabled = style.colorDisabled;
			this.imageWidth = style.imageWidth;
			this.imageHeight = style.imageHeight;
		}

		public ImageButtonStyle (Drawable up, Drawable down, Drawable checked, Drawable imageUp, Drawable imageDown,
			Drawable imageChecked) {
			super(up, down, checked);
			this.imageUp = imageUp;
			this.imageDown = imageDown;
			this.imageChecked = imageChecked;
		}
	}
}
