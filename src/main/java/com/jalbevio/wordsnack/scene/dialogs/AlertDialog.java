/*
 * Shows a message with one or two buttons, each of which runs its optional callback and then asks
 * the dialog manager to hide this dialog. The static show overloads fill in defaults and go
 * through the manager, whose returned dialog is then filled by setContent. That order means setup
 * must already have created the label and buttons.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AlertDialog extends DefaultDialog {

	Label message;
	private TextButton leftButton;
	private TextButton rightButton;
	private Runnable left;
	private Runnable right;
	private String title;
	private Runnable closeCallback;

	@Override
	protected void setup() {
		super.setup();
		addActor(message = new Label(null, 1, new Color(0x175f02ff), "letter"));
		message.setWrap(true);
		addActor(leftButton = new TextButton(null, "green"));
		leftButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Each button callback runs at most once per setContent because it is cleared
				// after running, so a later change event on the same button only hides the dialog.
				if (left != null) {
					left.run();
					left = null;
				}
				DialogManager.getInstance().hideDialog(AlertDialog.this);
			}
		});
		addActor(rightButton = new TextButton(null, "blue"));
		rightButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (right != null) {
					right.run();
					right = null;
				}
				DialogManager.getInstance().hideDialog(AlertDialog.this);
			}
		});
		// The close callback is not cleared here, so it runs on every close click until setContent
		// replaces it.
		close.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (closeCallback != null) {
					closeCallback.run();
				}
			}
		});
	}

	@Override
	public void layout() {
		super.layout();
		// The message box is 85% wide and 35% high, centred at 60% of the dialog height, above the
		// buttons anchored at 12%.
		message.setSizeX(0.85f, 0.35f);
		message.setLineHeight(0.30f);
		message.setPositionX(0.5f, 0.6f, Align.center);
	}

	// Getters and setters

	public void setContent(String title, String message, String leftLabel, Runnable left, String rightLabel, Runnable right, Runnable closeCallback) {
		this.title = title;
		this.titleLabel.setText(title);
		this.message.setText(message);
		leftButton.setText(leftLabel);
		this.left = left;
		this.closeCallback = closeCallback;

		// With two buttons, the left one's bottom-right corner sits at 48% of the width and the
		// right one's bottom-left corner at 52%, leaving a 4% gap centred on the dialog. Without a
		// right label the left button is centred alone and the right one is hidden, so its
		// callback cannot be reached.
		if (rightLabel != null) {
			rightButton.setText(rightLabel);
			this.right = right;

			leftButton.setSizeX(0.33f, -1);
			leftButton.setPositionX(0.48f, 0.12f, Align.bottomRight);
			rightButton.setVisible(true);
			rightButton.setSizeX(0.33f, -1);
			rightButton.setPositionX(0.52f, 0.12f, Align.bottomLeft);
		} else {
			leftButton.setSizeX(0.33f, -1);
			leftButton.setPositionX(0.5f, 0.12f, Align.bottom);
			rightButton.setVisible(false);
		}
	}



	@Override
	public String getTitle() {
		return title;
	}

	// Overridden ///

	@Override
	String getTitleDrawable() {
		return null;
	}

	// Utilities

	public static void show(String title, String message) {
		show(title, message, L.loc("dialog.ok"));
	}

	public static void show(String title, String message, String leftButtonLabel) {
		show(title, message, leftButtonLabel, null);
	}

	public static void show(String title, String message, String leftButtonLabel, Runnable left) {
		show(title, message, leftButtonLabel, left, null, null);
	}

	public static void show(String title, String message, String leftButtonLabel, Runnable left, String rightButtonLabel, Runnable right) {
		show(title, message, leftButtonLabel, left, rightButtonLabel, right, null);
	}

	public static void show(String title, String message, String leftButtonLabel, Runnable left, String rightButtonLabel, Runnable right, Runnable closeCallback) {
		DialogManager.getInstance().showDialog(AlertDialog.class).setContent(title, message, leftButtonLabel, left, rightButtonLabel, right, closeCallback);
	}


}
