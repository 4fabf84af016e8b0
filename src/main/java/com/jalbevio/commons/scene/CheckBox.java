/*
 * Chooses the check box image from the checkbox drawables of a CheckBoxStyle in place of the
 * ImageButton image rules, which run on every draw, and derives auto sizes from the checked
 * drawable's aspect ratio.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** An image button whose image shows the style's checkbox drawables for the checked, unchecked, over and disabled states.
 * @see CheckBoxStyle */
public class CheckBox extends ImageButton {
	public CheckBox () {
		this(AppSkin.getInstance().get(CheckBoxStyle.class));
	}

	public CheckBox (String styleName) {
		this(AppSkin.getInstance().get(styleName, CheckBoxStyle.class));
	}

	public CheckBox (CheckBoxStyle style) {
		super(style);
	}

	@Override
	protected void updateImage () {
		// A plain ImageButtonStyle has no checkbox fields, so the ImageButton rules apply.
		if (!(style instanceof CheckBoxStyle)) {
			super.updateImage();
			return;
		}
		CheckBoxStyle s = (CheckBoxStyle)style;
		Drawable drawable = null;
		// When disabled, checked uses checkboxOnDisabled if set; otherwise checkboxOffDisabled is
		// taken, and if that is null the normal choice below runs.
		if (isDisabled()) {
			if (isChecked && s.checkboxOnDisabled != null)
				drawable = s.checkboxOnDisabled;
			else
				drawable = s.checkboxOffDisabled;
		}
		if (drawable == null) {
			if (isChecked && s.checkboxOn != null)
				drawable = s.checkboxOn;
			else if (isOver() && s.checkboxOver != null && !isDisabled())
				drawable = s.checkboxOver;
			else
				drawable = s.checkboxOff;
		}
		// A null result keeps the image's current drawable.
		if (drawable != null) image.setDrawable(drawable);
	}

	@Override
	public float getAutoWidth (float height) {
		// Casts without a check, so a CheckBoxStyle is required. Keeps checkboxOn's ratio: a 20x10
		// drawable with height 30 gives width 60; without checkboxOn the result is square.
		CheckBoxStyle s = (CheckBoxStyle)style;
		return s.checkboxOn != null?(height / s.checkboxOn.getMinHeight()) * s.checkboxOn.getMinWidth():height;
	}

	@Override
	public float getAutoHeight (float width) {
		CheckBoxStyle s = (CheckBoxStyle)style;
		return s.checkboxOn != null?(width / s.checkboxOn.getMinWidth()) * s.checkboxOn.getMinHeight():width;
	}

	/** The style for a check box, see {@link CheckBox}.
	 * @see CheckBox */
	static public class CheckBoxStyle extends ImageButton.ImageButtonStyle {
		public Drawable checkboxOff;
		public Drawable checkboxOn;
		public Drawable checkboxOver;
		public Drawable checkboxOffDisabled;
		public Drawable checkboxOnDisabled;
		
		/**
		 * imageHeight is 1 instead of the 0.7 ImageButtonStyle default; ImageButton passes it to
		 * the image on every setSize.
		 */
		public CheckBoxStyle () {imageHeight = 1f;}

		public CheckBoxStyle (Drawable checkboxOff, Drawable checkboxOn) {
			this.checkboxOff = checkboxOff;
			this.checkboxOn = checkboxOn;
			this.imageHeight = 1f;
		}

		public CheckBoxStyle (CheckBoxStyle style) {
			this.checkboxOff = style.checkboxOff;
			this.checkboxOn = style.checkboxOn;
			this.checkboxOver = style.checkboxOver;
			this.checkboxOffDisabled = style.checkboxOffDisabled;
			this.checkboxOnDisabled = style.checkboxOnDisabled;
			this.imageHeight = 1f;
		}
	}
}
