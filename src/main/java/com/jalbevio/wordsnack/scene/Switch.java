/*
 * A two-state toggle built from an off background, a fading "on" layer and a sliding knob. A touch
 * that starts on the switch flips it on release. setOn records the state, then either snaps or
 * animates the look, then tells every registered listener. layout repeats the snap so the look
 * follows size changes.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Callback1;

public class Switch extends BaseWidgetGroup {

	/**
	 * Starts on, so a new switch is laid out in the on position.
	 */
	private boolean isOn = true;

	private Array<Callback1<Boolean>> changeListeners = new Array<Callback1<Boolean>>();
	
	private Image on;
	private Image knob;
	
	public Switch() {
		setTouchable(Touchable.enabled);
		setBackground("switch-bg-off");
		
		on = new Image("switch-bg-on");
		addActor(on);
		
		knob = new Image("switch-knob");
		addActor(knob);
		
		addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch; without it touchUp would never arrive and the
				// switch could not toggle.
				return true;
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				toggle();
			}
		});
	}
	
	public void addChangeListener(final Callback1<Boolean> listener) {
		changeListeners.add(listener);
	}

    public void layout () {
        super.layout();

        on.setSizeX(1.0f, 1.0f);
        knob.setSizeX(-1, getHeight() * 0.9f);
        
        if (isOn) {
        	setOnAppearance();
        }
        else {
        	setOffAppearance();
        }
    }
    
    /**
     * Animates by default; use the two-argument form to snap without animating.
     */
    public void setOn(final boolean isOn) {
		setOn(isOn, true);
    }
    
    public void setOn(final boolean isOn, final boolean animate) {
    	this.isOn = isOn;

    	if (!animate) {
    		if (isOn) {
    			setOnAppearance();
    		}
    		else {
    			setOffAppearance();
    		}
    	}
    	else {
    		if (isOn) {
    			on.addAction(Actions.fadeIn(0.10f));
    			knob.addAction(Actions.moveToAligned(getWidth() - knob.getWidth() * 0.07f, getHeight() * 0.53f, Align.right, 0.3f, com.badlogic.gdx.math.Interpolation.exp5Out));
    		}
    		else {
    			on.addAction(Actions.fadeOut(0.1f));
    			knob.addAction(Actions.moveToAligned(knob.getWidth() * 0.07f, getHeight() * 0.53f, Align.left, 0.3f, com.badlogic.gdx.math.Interpolation.exp5Out));
    		}
    	}
    	
    	// Listeners fire on every call, even when the state is unchanged or set without animation.
    	for (Callback1<Boolean> listener : changeListeners) {
    		listener.invoke(this.isOn);
    	}
    }

    public boolean isOn() {
    	return isOn;
    }
    
    public void toggle() {
    	toggle(true);
    }
    
    public void toggle(final boolean animate) {
    	setOn(!isOn, animate);
    }
    
    private void setOnAppearance() {
        on.setAlpha(1.0f);
        // The knob is inset by 7% of its own width from the edge. With a 200-wide switch and
        // 50-wide knob its right edge lands at 196.5.
        knob.setPositionX(getWidth() - knob.getWidth() * 0.07f, 0.53f, Align.right);
    }
    
    private void setOffAppearance() {
    	on.setAlpha(0.0f);
        knob.setPositionX(knob.getWidth() * 0.07f, 0.53f, Align.left);
    }
}
