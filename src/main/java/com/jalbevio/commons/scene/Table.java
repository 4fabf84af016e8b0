package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * A group that lays its cells out in rows and columns. Each column is as wide as its widest cell
 * and each row as high as its highest; spare room goes in equal shares to expanding columns and
 * rows, and without any the cells are centred in the table. Actors added with addActor (no cell)
 * are left where their owner puts them.
 */
public class Table extends BaseWidgetGroup {
	private final Array<Cell<?>> cells = new Array<>();
	private final Cell<Actor> cellDefaults = new Cell<>();
	private int columns, rows;
	/**
	 * Starts true so the first cell goes to row 0.
	 */
	private boolean rowEnded = true;
	private float[] columnWidths = new float[0], rowHeights = new float[0];

	public Table() {
	}

	public <T extends Actor> Cell<T> add(T actor) {
		Cell<T> cell = new Cell<>();
		cell.table = this;
		cell.actor = actor;
		cell.set(cellDefaults);
		if (rowEnded || cells.size == 0) {
			cell.column = 0;
			// A new row is the last cell's row plus one. Calling row() twice therefore adds no
			// empty row.
			cell.row = cells.size == 0 ? 0 : cells.peek().row + 1;
		} else {
			Cell<?> last = cells.peek();
			cell.column = last.column + 1;
			cell.row = last.row;
		}
		rowEnded = false;
		cells.add(cell);
		// A cell without an actor still takes its place in the grid.
		if (actor != null) addActor(actor);
		invalidateHierarchy();
		return cell;
	}

	/** Ends the current row; the next cell starts a new one. */
	public Table row() {
		// On an empty table this does nothing.
		if (cells.size > 0) {
			cells.peek().endRow = true;
			rowEnded = true;
		}
		return this;
	}

	/** The settings each new cell starts from. */
	public Cell<Actor> defaults() {
		return cellDefaults;
	}

	@SuppressWarnings("unchecked")
	public <T extends Actor> Cell<T> getCell(T actor) {
		for (Cell<?> cell : cells) {
			// Compared by identity; the first matching cell is returned.
			if (cell.actor == actor) return (Cell<T>) cell;
		}
		return null;
	}

	@Override
	public boolean removeActor(Actor actor, boolean unfocus) {
		if (!super.removeActor(actor, unfocus)) return false;
		Cell<?> cell = getCell(actor);
		// The cell keeps its place in the grid; layout skips it while it has no actor.
		if (cell != null) cell.actor = null;
		return true;
	}

	@Override
	public void clearChildren(boolean unfocus) {
		cells.clear();
		// With cells gone, the next add starts again at row 0, column 0.
		rowEnded = true;
		super.clearChildren(unfocus);
	}

	/** Sets each cell's size to the current size of its actor. */
	public void resizeCells() {
		for (Cell<?> cell : cells) {
			if (cell.actor != null) cell.size(cell.actor.getWidth(), cell.actor.getHeight());
		}
	}

	private void computeSizes() {
		columns = 0;
		rows = 0;
		for (Cell<?> cell : cells) {
			// The grid size comes from the highest indices, so rows may hold different numbers of
			// cells.
			columns = Math.max(columns, cell.column + 1);
			rows = Math.max(rows, cell.row + 1);
		}
		// New arrays are needed on each call because layout adds spare room into them.
		columnWidths = new float[columns];
		rowHeights = new float[rows];
		for (Cell<?> cell : cells) {
			Actor actor = cell.actor;
			float width = cell.getWidth() + cell.padLeft.get(actor) + cell.padRight.get(actor);
			float height = cell.getHeight() + cell.padTop.get(actor) + cell.padBottom.get(actor);
			columnWidths[cell.column] = Math.max(columnWidths[cell.column], width);
			rowHeights[cell.row] = Math.max(rowHeights[cell.row], height);
		}
	}

	@Override
	public float getPrefWidth() {
		computeSizes();
		float width = 0;
		for (float columnWidth : columnWidths) width += columnWidth;
		return width;
	}

	@Override
	public float getPrefHeight() {
		computeSizes();
		float height = 0;
		for (float rowHeight : rowHeights) height += rowHeight;
		return height;
	}

	@Override
	public void layout() {
		// The pref getters rebuild columnWidths, rowHeights, columns and rows. They must run
		// first, so the expanding below starts from unexpanded sizes.
		float spareWidth = getWidth() - getPrefWidth();
		float spareHeight = getHeight() - getPrefHeight();
		boolean[] expandColumn = new boolean[columns], expandRow = new boolean[rows];
		int expandColumns = 0, expandRows = 0;
		for (Cell<?> cell : cells) {
			if (cell.expandX && !expandColumn[cell.column]) {
				expandColumn[cell.column] = true;
				expandColumns++;
			}
			if (cell.expandY && !expandRow[cell.row]) {
				expandRow[cell.row] = true;
				expandRows++;
			}
		}
		float[] columnX = new float[columns], rowY = new float[rows];
		// With no expanding column, half the spare room goes left of the first column. Negative
		// spare room makes the table overflow both sides equally.
		float x = expandColumns == 0 ? spareWidth / 2 : 0;
		for (int i = 0; i < columns; i++) {
			// Spare 90 over 3 expanding columns adds 30 to each.
			if (expandColumn[i]) columnWidths[i] += spareWidth / expandColumns;
			columnX[i] = x;
			x += columnWidths[i];
		}
		// Rows run from the top down.
		float y = getHeight() - (expandRows == 0 ? spareHeight / 2 : 0);
		for (int i = 0; i < rows; i++) {
			if (expandRow[i]) rowHeights[i] += spareHeight / expandRows;
			y -= rowHeights[i];
			rowY[i] = y;
		}
		for (Cell<?> cell : cells) {
			Actor actor = cell.actor;
			if (actor == null) continue;
			// A set cell width means a fixed size; the actor is resized only when it differs.
			if (cell.width != null && (actor.getWidth() != cell.width || actor.getHeight() != cell.height))
				actor.setSize(cell.width, cell.height);
			float padLeft = cell.padLeft.get(actor), padBottom = cell.padBottom.get(actor);
			float areaWidth = columnWidths[cell.column] - padLeft - cell.padRight.get(actor);
			float areaHeight = rowHeights[cell.row] - padBottom - cell.padTop.get(actor);
			float actorX = columnX[cell.column] + padLeft;
			// Right wins over left; with neither flag the actor is centred in its area.
			if ((cell.align & Align.right) != 0) actorX += areaWidth - actor.getWidth();
			else if ((cell.align & Align.left) == 0) actorX += (areaWidth - actor.getWidth()) / 2;
			float actorY = rowY[cell.row] + padBottom;
			if ((cell.align & Align.top) != 0) actorY += areaHeight - actor.getHeight();
			else if ((cell.align & Align.bottom) == 0) actorY += (areaHeight - actor.getHeight()) / 2;
			actor.setPosition(actorX, actorY);
		}
	}
}
