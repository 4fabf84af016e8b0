/*
 * A click toggles the checked state through setChecked, which fires a pooled ChangeEvent and
 * reverts the change if a listener cancels it. Each frame, draw picks the background for the
 * current state, shifts the children by the style's offset for that state, draws the table and
 * shifts them back. The pressed and hover states come from the one ClickListener added in the
 * constructor.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;

/**
 * A table that shows the style's background for its state (up, down, over, checked, disabled) and
 * fires a {@link ChangeEvent} when clicked; each click toggles the checked state. The style's
 * offsets, fractions of the button's size, move the content while pressed, disabled or not
 * pressed. A button whose touchable is disabled counts as disabled.
 */
public class Button extends Table {
	protected ButtonStyle style;
	protected boolean isChecked;
	private final ClickListener clickListener;

	public Button(String styleName) {
		this(AppSkin.getInstance().getButtonStyle(styleName));
	}

	public Button(ButtonStyle style) {
		setTouchable(Touchable.enabled);
		addListener(clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks on a disabled button change nothing and fire no event.
				if (isDisabled()) return;
				setChecked(!isChecked);
			}
		});
		setStyle(style);
		// Sized after setStyle, since the preferred size reads style.up.
		setSize(getPrefWidth(), getPrefHeight());
	}

	private void setChecked(boolean checked) {
		isChecked = checked;
		// The event comes from libGDX's pool and goes back to it once fired.
		ChangeEvent changeEvent = Pools.obtain(ChangeEvent.class);
		// A listener that cancels the event undoes the change.
		if (fire(changeEvent)) isChecked = !checked;
		Pools.free(changeEvent);
	}

	public boolean isDisabled() {
		return getTouchable() == Touchable.disabled;
	}

	public boolean isPressed() {
		return clickListener.isVisualPressed();
	}

	public boolean isOver() {
		return clickListener.isOver();
	}

	public void setStyle(ButtonStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		this.style = style;
		// The up drawable stands until draw chooses one for the current state.
		setBackground(style.up);
		invalidateHierarchy();
	}

	public ButtonStyle getStyle() {
		return style;
	}

	protected Drawable getBackgroundDrawable() {
		// The priority is disabled, pressed, checked (checkedOver while hovered), over, then up,
		// and a state whose drawable is null falls through. For example, a checked, hovered button
		// with no checkedOver shows checked.
		if (isDisabled() && style.disabled != null) return style.disabled;
		if (isPressed() && style.down != null) return style.down;
		if (isChecked && style.checked != null) return style.checkedOver != null && isOver() ? style.checkedOver : style.checked;
		if (isOver() && style.over != null) return style.over;
		return style.up;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		setBackground(getBackgroundDrawable());
		float offsetX, offsetY;
		// A disabled button uses the disabled offsets even while it is visually pressed.
		if (isPressed() && !isDisabled()) {
			offsetX = style.pressedOffsetX;
			offsetY = style.pressedOffsetY;
		} else if (isDisabled()) {
			offsetX = style.disabledOffsetX;
			offsetY = style.disabledOffsetY;
		} else {
			offsetX = style.unpressedOffsetX;
			offsetY = style.unpressedOffsetY;
		}
		// The offsets are fractions of the size: a pressedOffsetY of -0.05 on a button 80 high
		// moves the children down by 4.
		offsetX *= getWidth();
		offsetY *= getHeight();
		boolean offset = offsetX != 0 || offsetY != 0;
		if (offset) moveChildren(offsetX, offsetY);
		super.draw(batch, parentAlpha);
		// Moving the children back afterwards keeps their stored positions unchanged between
		// frames.
		if (offset) moveChildren(-offsetX, -offsetY);
	}

	private void moveChildren(float x, float y) {
		for (Actor child : getChildren()) child.moveBy(x, y);
	}

	@Override
	public float getPrefWidth() {
		// At least the up drawable's minimum width, so the background fits.
		return Math.max(super.getPrefWidth(), style.up != null ? style.up.getMinWidth() : 0);
	}

	@Override
	public float getPrefHeight() {
		return Math.max(super.getPrefHeight(), style.up != null ? style.up.getMinHeight() : 0);
	}

	/**
	 * Backgrounds for the states and content offsets, as fractions of the button's size. All
	 * optional.
	 */
	static public class ButtonStyle {
		public Drawable up, down, over, checked, checkedOver, disabled;
		public float pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY, disabledOffsetX, disabledOffsetY;

		public ButtonStyle() {
		}

		public ButtonStyle(Drawable up, Drawable down, Drawable checked) {
			this.up = up;
			this.down = down;
			this.checked = checked;
		}

		/**
		 * Drawables are shared with the source style, not copied.
		 */
		public ButtonStyle(ButtonStyle style) {
			this.up = style.up;
			this.down = style.down;
			this.over = style.over;
			this.checked = style.checked;
			this.checkedOver = style.checkedOver;
			this.disabled = style.disabled;
			this.pressedOffsetX = style.pressedOffsetX;
			this.pressedOffsetY = style.pressedOffsetY;
			this.unpressedOffsetX = style.unpressedOffsetX;
			this.unpressedOffsetY = style.unpressedOffsetY;
			this.disabledOffsetX = style.disabledOffsetX;
			this.disabledOffsetY = style.disabledOffsetY;
		}
	}
}
