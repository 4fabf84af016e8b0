/*
 * Shows an app notification as a short uppercase banner. show() sets the text and the optional
 * click action, then runs matching fade-in, hold and fade-out sequences on the backdrop and the
 * label, and the backdrop's sequence calls onHide at its end.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.AppNotificationPopup;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.Locale;

public class GameNotificationPopup extends BaseWidgetGroup implements AppNotificationPopup 
{
	private Image 	background;
	private Label	label;
	
	public GameNotificationPopup()
	{
		this.setTouchable(Touchable.enabled);

		this.background = new Image("rounded-rect");
		this.addActor(this.background);
		// Backdrop and label both start transparent, so the popup stays invisible until show()
		// fades them in.
		this.background.setColor(0, 0, 0, 0);

		this.label = new Label(1, new Color(0xe8dfbfff));
		this.addActor(this.label);
		
		this.label.setWrap(true);
		this.label.setAlpha(0);
	}

	@Override
	public void show(final AppNotification.NotificationData data, final Runnable onHide) 
	{
		Locale locale = Locale.ENGLISH;
		// Turkish needs its own locale for upper-casing, in which "i" becomes the dotted capital
		// "İ" rather than "I".
		if (Localization.getInstance().getLanguage() == Language.TR)
			locale = new Locale("tr");
		
		this.label.setText(data.text.toUpperCase(locale));
		
		// Listeners from the previous notification are removed, so an old click action cannot
		// fire.
		this.clearListeners();
		if (data.clickAction != null) 
		{
			this.addListener(new ClickListener() 
			{
				@Override public void clicked(InputEvent event, float x, float y) 
				{
					data.clickAction.run();
				}
			}); 
		}
		this.toFront();
		// Only the backdrop sequence calls onHide, once, after 0.2 + duration + 0.5; a duration of
		// 2 ends at 2.7.
		this.background.addAction(Actions.sequence(
									Actions.alpha(0.85f, 0.2f),
									Actions.delay(data.duration),
									Actions.fadeOut(0.5f),
									Actions.run(onHide)));
		this.label.addAction(Actions.sequence(
									Actions.fadeIn(0.2f),
									Actions.delay(data.duration),
									Actions.fadeOut(0.5f)));
	}

	@Override
	public void layout() 
	{
		super.layout();
		
		// The popup sets its own size and position on each layout, rather than leaving them to its
		// caller.
		this.setSizeX(0.75f, 0.055f);
		this.setPositionX(0.5f, 0.45f, 1);
		
		this.background.setSizeX(1, 1);
		
		this.label.setSizeX(0.7f, 0.75f);
		this.label.setLineHeight(0.55f);
		this.label.setPositionX(0.5f, 0.5f, 1);
	}
}
