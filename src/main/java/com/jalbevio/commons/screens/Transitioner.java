/*
 * Switches a libGDX Game between two AbstractScreens through an animated Transition, standing in
 * as the Game's screen while both screens draw. A transition records the pair, calls willHide and
 * willShow, sizes the target to the window, notifies listeners, gives input to the target and
 * starts the Transition with a completion callback. That callback clears the transitioning flag,
 * calls didHide and didShow and makes the target the Game's screen. setScreenHandler must be
 * called before any transition.
 */
package com.jalbevio.commons.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public class Transitioner extends AbstractScreen
{
	AbstractScreen from, to;
	private Game screenHandler;
	private float defaultDuration = .7f;
	private Array<TransitionListener> listeners = new Array<>();
	private boolean transitioning;
	/**
	 * Handed to each Transition to run when it ends; it reads the from and to fields at run time,
	 * so a transition restarted midway finishes on the newest pair.
	 */
	private Runnable completion = () -> {
		transitioning = false;
		from.didHide();
		to.didShow();
		screenHandler.setScreen(to);
	};
	
	@Override
	public void setupStage()
	{}
	
	public void setScreenHandler(Game screenHandler)
	{
		this.screenHandler = screenHandler;
	}
	
	public void setDefaultDuration(float defaultDuration)
	{
		this.defaultDuration = defaultDuration;
	}
	
	public void transition(AbstractScreen from, AbstractScreen to, Transition transition)
	{
		transition(from, to, transition, defaultDuration, false);
	}
	
	public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration)
	{
		transition(from, to, transition, duration, false);
	}
	
	public void transition(AbstractScreen from, AbstractScreen to, Transition transition, boolean reverse)
	{
		transition(from, to, transition, defaultDuration, reverse);
	}
	
	public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration, boolean reverse)
	{
		// A repeated request for the screen already being entered is ignored. Any other request
		// restarts the transition, clearing actions left on the old pair's stage roots so an
		// unfinished animation stops acting on them.
		if (!transitioning || this.to != to)
		{
			if (this.from != null)
			{
				this.from.stage.getRoot().clearActions();
			}
			if (this.to != null)
			{
				this.to.stage.getRoot().clearActions();
			}
			this.from = from;
			this.to = to;
			
			// A negative duration, for example -1, falls back to defaultDuration.
			if (duration < 0)
			{
				duration = defaultDuration;
			}
			
			transitioning = true;
			from.willHide();
			
			screenHandler.setScreen(this);
			
			to.willShow();
			
			if (to.stage.getWidth() != Gdx.graphics.getWidth() || to.stage.getHeight() != Gdx.graphics.getHeight())
			{
				to.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			}
			
			for (TransitionListener listener : listeners)
			{
				listener.onTransition(from, to, transition, duration, reverse);
			}
			
			Gdx.input.setInputProcessor(to.input);
			Gdx.input.setCatchBackKey(true);
			
			transition.reset(from, to, reverse);
			transition.transition(from, to, duration, completion, reverse);
		}
	}
	
	public void addListener(TransitionListener listener)
	{
		listeners.add(listener);
	}
	
	@Override
	public void render(float delta)
	{
		// The target is drawn first, so the outgoing screen renders over it.
		to.render(delta);
		from.render(delta);
	}
	
	public boolean isTransitioning()
	{
		return transitioning;
	}
}
