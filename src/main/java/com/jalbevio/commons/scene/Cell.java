package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;

/**
 * A place in a {@link Table}: the actor, its size, padding, alignment and whether it takes a share
 * of the table's spare room. Setters return the cell for chaining.
 */
public class Cell<T extends Actor> {
	T actor;
	Table table;
	Float width, height;
	boolean expandX, expandY;
	int align = Align.center;
	Value padTop = Value.zero, padLeft = Value.zero, padBottom = Value.zero, padRight = Value.zero;
	boolean endRow;
	int column, row;

	Cell() {
	}

	/**
	 * Copies layout settings only; actor, table, endRow, column and row stay the cell's own.
	 */
	void set(Cell<?> defaults) {
		width = defaults.width;
		height = defaults.height;
		expandX = defaults.expandX;
		expandY = defaults.expandY;
		align = defaults.align;
		padTop = defaults.padTop;
		padLeft = defaults.padLeft;
		padBottom = defaults.padBottom;
		padRight = defaults.padRight;
	}

	public T getActor() {
		return actor;
	}

	/** Fixes the size the cell gives its actor; the actor is sized to it. */
	public Cell<T> size(float width, float height) {
		// An unset width always counts as a change. Otherwise the table is invalidated only when a
		// value differs.
		boolean changed = this.width == null || this.width != width || this.height != height;
		this.width = width;
		this.height = height;
		if (changed && table != null) table.invalidate();
		return this;
	}

	/** The cell's column and row take a share of the table's spare room. */
	public Cell<T> expand() {
		expandX = true;
		expandY = true;
		return this;
	}

	public Cell<T> padBottom(Value padBottom) {
		this.padBottom = padBottom;
		return this;
	}

	/** Puts the actor at the left of its place. */
	public Cell<T> left() {
		// Left and right exclude each other; top and bottom bits are kept.
		align = (align | Align.left) & ~Align.right;
		return this;
	}

	/** Starts a new row after this cell. */
	public Cell<T> row() {
		// Without a table this does nothing.
		if (table != null) table.row();
		return this;
	}

	float getWidth() {
		// A null width follows the actor's width; with no actor either, it is 0.
		return width != null ? width : actor == null ? 0 : actor.getWidth();
	}

	float getHeight() {
		return height != null ? height : actor == null ? 0 : actor.getHeight();
	}
}
