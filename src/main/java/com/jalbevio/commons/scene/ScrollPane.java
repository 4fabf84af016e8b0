/*
 * Shows a window onto one widget and scrolls it by dragging, with an optional fling and fading
 * scroll bars. The drag listener feeds pointer movement into scrollBy, which moves the target
 * amounts within the limits that layout computes from the widget's size. Each act runs the fling
 * and the fade timer, eases the visual amounts toward the targets and then moves the widget with
 * placeWidget. draw clips the children to the pane's bounds and paints the knobs afterwards, from
 * the target amounts. amountX counts from the widget's left edge and amountY from its top.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * A group that shows a part of its widget and scrolls it by dragging. Other actors may be added
 * beside the widget; they do not scroll. When a drag ends, onDragged gets the whole drag distance;
 * a drag longer than flingMinDistance pixels then keeps the content moving for a moment.
 */
public class ScrollPane extends BaseWidgetGroup {
	/**
	 * A fling lasts one second, and its speed falls linearly to zero over that time.
	 */
	private static final float FLING_TIME = 1f;
	/**
	 * After each scroll fadeTimer is set to 1.3, so the bars stay fully opaque for 1 s and then
	 * fade out over the last 0.3 s.
	 */
	private static final float FADE_DELAY = 1f, FADE_TIME = 0.3f;

	private ScrollPaneStyle style;
	private Actor widget;
	/**
	 * The amount fields are the scroll targets and the visualAmount fields are the offsets
	 * actually shown; both stay within 0..maxX and 0..maxY.
	 */
	private float amountX, amountY, visualAmountX, visualAmountY, maxX, maxY;
	private boolean smoothScrolling = true, disableX, disableY, fadeScrollBars = true;
	/**
	 * The velocities are in pixels per second at the start of a fling; a start speed of 100
	 * carries the content about 50 px in total.
	 */
	private float velocityX, velocityY, flingTimer, fadeTimer;
	protected float flingMinDistance = 50;

	public ScrollPane() {
		this(new ScrollPaneStyle());
	}

	public ScrollPane(String styleName) {
		this(AppSkin.getInstance().get(styleName, ScrollPaneStyle.class));
	}

	private ScrollPane(ScrollPaneStyle style) {
		// A null style falls back to an empty one, which has no background and no knobs.
		this.style = style != null ? style : new ScrollPaneStyle();
		setBackground(this.style.background);
		// Without this, drags on empty parts of the pane would not reach the listener.
		setTouchable(Touchable.enabled);
		addListener(new DragListener() {
			private float lastX, lastY;

			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				lastX = x;
				lastY = y;
				// A new drag stops any fling that is still running.
				flingTimer = 0;
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				// x is negated so that moving the finger left raises amountX; moving it up raises
				// amountY, which lifts the widget and shows more of its lower part.
				scrollBy(lastX - x, y - lastY);
				lastX = x;
				lastY = y;
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				// These distances run from the touch-down point, not from the last drag step.
				float deltaX = x - getTouchDownX(), deltaY = y - getTouchDownY();
				onDragged(deltaX, deltaY);
				// If either axis passes the threshold, the fling runs on both axes unless one is
				// disabled.
				if (Math.abs(deltaX) > flingMinDistance || Math.abs(deltaY) > flingMinDistance) {
					// A drag of 120 px to the left gives velocityX 120, so the content keeps
					// moving the same way it was dragged.
					velocityX = disableX ? 0 : -deltaX;
					velocityY = disableY ? 0 : deltaY;
					flingTimer = FLING_TIME;
				}
			}
		});
	}

	/** Called when a drag ends, with its distance (negative x: to the left). */
	protected void onDragged(float deltaX, float deltaY) {
	}

	public void setWidget(Actor widget) {
		if (this.widget != null) removeActor(this.widget);
		this.widget = widget;
		// Index 0 draws the widget beneath any other actors in the pane.
		if (widget != null) addActorAt(0, widget);
		invalidate();
	}

	public void setSmoothScrolling(boolean smoothScrolling) {
		this.smoothScrolling = smoothScrolling;
	}

	public void setScrollingDisabled(boolean disableX, boolean disableY) {
		this.disableX = disableX;
		this.disableY = disableY;
		invalidate();
	}

	public void setFadeScrollBars(boolean fadeScrollBars) {
		this.fadeScrollBars = fadeScrollBars;
	}

	private void scrollBy(float x, float y) {
		// A disabled axis keeps its amount; before the first layout max is 0, so the amounts stay
		// at 0.
		if (!disableX) amountX = MathUtils.clamp(amountX + x, 0, maxX);
		if (!disableY) amountY = MathUtils.clamp(amountY + y, 0, maxY);
		fadeTimer = FADE_DELAY + FADE_TIME;
	}

	/**
	 * Scrolls so that the given part of the widget (x, y from the widget's bottom left) is shown.
	 */
	public void scrollTo(float x, float y, float width, float height) {
		// The sizes and maxima must be current before the target area is measured.
		validate();
		float amountX = this.amountX;
		// With a view 200 wide and amountX 0, an area at x 300 that is 50 wide gives amountX 150.
		// If the area is wider than the view, the left-edge check runs second and wins.
		if (x + width > amountX + getWidth()) amountX = x + width - getWidth();
		if (x < amountX) amountX = x;
		this.amountX = MathUtils.clamp(amountX, 0, maxX);
		// amountY counts from the top of the widget.
		float widgetHeight = widget != null ? widget.getHeight() : 0;
		float amountY = this.amountY;
		// Here y is measured from the widget's bottom, so the visible band runs from widgetHeight
		// - amountY - getHeight() to widgetHeight - amountY. For a widget 1000 high in a view 200
		// high, an area at y 100 gives amountY 700.
		if (y + height > widgetHeight - amountY) amountY = widgetHeight - y - height;
		if (y < widgetHeight - amountY - getHeight()) amountY = widgetHeight - y - getHeight();
		this.amountY = MathUtils.clamp(amountY, 0, maxY);
		// Stopping the fling keeps it from carrying the view away from the requested area.
		flingTimer = 0;
		fadeTimer = FADE_DELAY + FADE_TIME;
	}

	/** Shows the scroll target at once, without smooth scrolling. */
	public void updateVisualScroll() {
		visualAmountX = amountX;
		visualAmountY = amountY;
		placeWidget();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (flingTimer > 0) {
			float alpha = flingTimer / FLING_TIME;
			scrollBy(velocityX * alpha * delta, velocityY * alpha * delta);
			flingTimer -= delta;
		}
		if (fadeTimer > 0) fadeTimer -= delta;
		if (smoothScrolling) {
			visualAmountX = approach(visualAmountX, amountX, delta);
			visualAmountY = approach(visualAmountY, amountY, delta);
		} else {
			visualAmountX = amountX;
			visualAmountY = amountY;
		}
		placeWidget();
	}

	private static float approach(float visual, float target, float delta) {
		// Each step covers at least 200 px per second, or seven times the remaining gap per
		// second, and never overshoots. A gap of 100 with delta 1/60 gives a step of about 11.7.
		float step = Math.max(200 * delta, Math.abs(target - visual) * 7 * delta);
		return visual < target ? Math.min(target, visual + step) : Math.max(target, visual - step);
	}

	@Override
	public void layout() {
		// Without a widget the old maxima are kept.
		if (widget == null) return;
		float width = widget.getWidth(), height = widget.getHeight();
		// Widgets that implement Layout are sized to their preferred size; other widgets keep
		// their current size.
		if (widget instanceof Layout) {
			width = ((Layout) widget).getPrefWidth();
			height = ((Layout) widget).getPrefHeight();
		}
		// A disabled axis matches the pane's size; otherwise the widget is at least as large as
		// the pane, so maxX and maxY are never negative.
		width = disableX ? getWidth() : Math.max(getWidth(), width);
		height = disableY ? getHeight() : Math.max(getHeight(), height);
		widget.setSize(width, height);
		maxX = width - getWidth();
		maxY = height - getHeight();
		// The amounts are clamped again because the widget may have shrunk.
		amountX = MathUtils.clamp(amountX, 0, maxX);
		amountY = MathUtils.clamp(amountY, 0, maxY);
		placeWidget();
	}

	private void placeWidget() {
		// At zero amounts the widget's top-left corner sits at the pane's top-left.
		if (widget != null) widget.setPosition(-visualAmountX, getHeight() - widget.getHeight() + visualAmountY);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		boolean transform = isTransform();
		if (transform) applyTransform(batch, computeTransform());
		// When transform is on, the batch already works in local coordinates, so drawing starts at
		// 0.
		float x = transform ? 0 : getX(), y = transform ? 0 : getY();
		drawBackground(batch, parentAlpha, x, y);
		// The batch is flushed before clipping so the background is not clipped, and flushed again
		// inside so the children are drawn under the clip.
		batch.flush();
		if (clipBegin(x, y, getWidth(), getHeight())) {
			drawChildren(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
		// The knobs are drawn after clipEnd, over the children.
		drawScrollBars(batch, parentAlpha, x, y);
		if (transform) resetTransform(batch);
	}

	private void drawScrollBars(Batch batch, float parentAlpha, float x, float y) {
		float alpha = fadeScrollBars ? MathUtils.clamp(fadeTimer / FADE_TIME, 0, 1) : 1;
		if (alpha <= 0 || widget == null) return;
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * alpha);
		if (style.vScrollKnob != null && !disableY && maxY > 0) {
			// The knob's length is in proportion to the visible share of the widget, but never
			// below the knob's minimum; a view of 200 over a widget of 800 gives 50.
			float knobHeight = Math.max(style.vScrollKnob.getMinHeight(), getHeight() * getHeight() / widget.getHeight());
			// At amountY 0 the knob sits at the top, and at maxY it sits at the bottom.
			float knobY = (getHeight() - knobHeight) * (1 - amountY / maxY);
			float knobWidth = style.vScrollKnob.getMinWidth();
			style.vScrollKnob.draw(batch, x + getWidth() - knobWidth, y + knobY, knobWidth, knobHeight);
		}
		if (style.hScrollKnob != null && !disableX && maxX > 0) {
			float knobWidth = Math.max(style.hScrollKnob.getMinWidth(), getWidth() * getWidth() / widget.getWidth());
			// At amountX 0 the knob sits at the left edge.
			float knobX = (getWidth() - knobWidth) * amountX / maxX;
			style.hScrollKnob.draw(batch, x + knobX, y, knobWidth, style.hScrollKnob.getMinHeight());
		}
	}

	/** The style for a scroll pane: background and scroll bar knobs, all optional. */
	static public class ScrollPaneStyle {
		public Drawable background, hScrollKnob, vScrollKnob;

		public ScrollPaneStyle() {
		}
	}
}
