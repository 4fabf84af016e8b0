package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;

/**
 * A button with a {@link Label}. The style gives the label's size as fractions of the button
 * (fontWidth, fontHeight) and margins as fractions of the button's size that move the label away
 * from an edge (left, right, bottom, top); with padding on, the label's size is taken from the
 * room inside the margins instead of the whole button.
 */
public class TextButton extends Button {
	private final Label label;

	public TextButton(String text, String styleName) {
		this(text, AppSkin.getInstance().getButtonStyle(styleName));
	}

	public TextButton(String text, ButtonStyle style) {
		super(style);
		// style must be a TextButtonStyle.
		label = new Label(text, ((TextButtonStyle) style).labelStyle);
		add(label);
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void setStyle(ButtonStyle style) {
		if (!(style instanceof TextButtonStyle)) throw new IllegalArgumentException("style must be a TextButtonStyle.");
		super.setStyle(style);
		// label is null only while the Button constructor runs, before it is assigned.
		if (label != null) {
			TextButtonStyle textButtonStyle = (TextButtonStyle) style;
			if (textButtonStyle.labelStyle != null) label.setStyle(textButtonStyle.labelStyle);
			invalidate();
		}
	}

	@Override
	public void layout() {
		TextButtonStyle style = (TextButtonStyle) this.style;
		float width = getWidth(), height = getHeight();
		// Width 200 with left and right 0.1 leaves 160 inside the margins. fontWidth 0.8 then
		// gives a 128 px label with padding, 160 px without.
		float innerWidth = width * (1 - style.left - style.right);
		float innerHeight = height * (1 - style.bottom - style.top);
		label.setSize((style.padding ? innerWidth : width) * style.fontWidth, (style.padding ? innerHeight : height) * style.fontHeight);
		super.layout();
		// Runs after super.layout has placed the label. With left 0.2, right 0 and width 200 it
		// moves 20 px right, the centre of the room inside the margins.
		label.moveBy(width * (style.left - style.right) / 2, height * (style.bottom - style.top) / 2);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public Label getLabel() {
		return label;
	}

	public Cell<Label> getLabelCell() {
		return getCell(label);
	}

	/**
	 * The style for a text button: the label's style, its size as fractions of the button and the
	 * margins as fractions of the button's size.
	 */
	static public class TextButtonStyle extends ButtonStyle {
		public Label.LabelStyle labelStyle;
		public float fontWidth = 0.8f, fontHeight = 0.5f;
		public boolean padding;
		public float left, right, bottom, top;

		public TextButtonStyle() {
		}

		/** The label style is copied too, so the copy can be changed on its own. */
		public TextButtonStyle(TextButtonStyle style) {
			super(style);
			// The label style is copied; the other fields are primitives.
			if (style.labelStyle != null) this.labelStyle = new Label.LabelStyle(style.labelStyle);
			this.fontWidth = style.fontWidth;
			this.fontHeight = style.fontHeight;
			this.padding = style.padding;
			this.left = style.left;
			this.right = style.right;
			this.bottom = style.bottom;
			this.top = style.top;
		}
	}
}
