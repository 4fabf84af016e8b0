/*
 * Invalidation only sets a flag and passes it up through Layout parents. The next validate,
 * normally called from draw, first applies fill-parent sizing and then calls layout at most once
 * per flag.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Actor with lazy layout, the single-actor twin of {@link BaseWidgetGroup}: layout() runs from
 * validate(), which draw() calls every frame. Also serves as an empty spacer.
 */
public class BaseWidget extends BaseActor implements Layout {
	/**
	 * Starts true, so the first validate always lays out.
	 */
	private boolean needsLayout = true;
	private boolean fillParent;
	private boolean layoutEnabled = true;

	public BaseWidget() {
	}

	@Override
	public float getMinWidth() {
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
		// Zero follows the scene2d convention of no maximum size.
		return 0;
	}

	@Override
	public float getMaxHeight() {
		return 0;
	}

	@Override
	public void setLayoutEnabled(boolean enabled) {
		layoutEnabled = enabled;
		// Re-enabling invalidates up the tree, since invalidateHierarchy did nothing while layout
		// was off.
		if (enabled) invalidateHierarchy();
	}

	@Override
	public void validate() {
		if (!layoutEnabled) return;
		Group parent = getParent();
		if (fillParent && parent != null) {
			Stage stage = getStage();
			float parentWidth = stage != null && parent == stage.getRoot() ? stage.getWidth() : parent.getWidth();
			float parentHeight = stage != null && parent == stage.getRoot() ? stage.getHeight() : parent.getHeight();
			// The size is set before the flag check: when the parent has changed size, setSize
			// calls sizeChanged, which invalidates, so layout runs in this same call.
			setSize(parentWidth, parentHeight);
		}
		if (!needsLayout) return;
		// Cleared before layout, so a layout that invalidates again asks for another pass.
		needsLayout = false;
		layout();
	}

	public boolean needsLayout() {
		return needsLayout;
	}

	@Override
	public void invalidate() {
		needsLayout = true;
	}

	@Override
	public void invalidateHierarchy() {
		if (!layoutEnabled) return;
		invalidate();
		Group parent = getParent();
		// Propagation stops at the first parent that is not a Layout.
		if (parent instanceof Layout) ((Layout) parent).invalidateHierarchy();
	}

	@Override
	protected void sizeChanged() {
		invalidate();
	}

	@Override
	public void pack() {
		setSize(getPrefWidth(), getPrefHeight());
		validate();
	}

	@Override
	public void setFillParent(boolean fillParent) {
		this.fillParent = fillParent;
	}

	@Override
	public void layout() {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
	}

	@Override
	public void reset() {
		super.reset();
		invalidate();
	}
}
