/*
 * Singleton that owns one instance of each registered screen class, a stack of displayed screens
 * together with the transition that brought each in, and a shared stage for the navigation bar.
 * Change, push and pop all go through graphAction, which updates the stack and asks the
 * Transitioner to move from the old top to the new screen. It then shows or hides the navigation
 * bar and its back button for the screen now displayed. setScreenHandler creates the shared stage
 * and the Transitioner, so it has to run before any graph action, and screens must be registered
 * before they can be reached.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class ScreenManager extends Manager implements Localizable {

	private static ScreenManager instance;

	private Game screenHandler;
	private Transitioner transitioner;
	/**
	 * One instance per class, created on registration; lookups give null for a class that was
	 * never registered.
	 */
	private final ObjectMap<Class<? extends AbstractScreen>, AbstractScreen> screens = new ObjectMap<Class<? extends AbstractScreen>, AbstractScreen>();
	/**
	 * Navigation stack whose last entry is the displayed screen; each entry keeps the transition
	 * and duration that a plain pop replays with the pop flag set.
	 */
	private final Array<ScreenGraphAction> graph = new Array<ScreenGraphAction>();

	private Stage stage;

	private ScreenManager() {}

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	// Screen Handler

	public void setScreenHandler(Game screenHandler) {
		this.screenHandler = screenHandler;
		// Screens read this stage when they are constructed, so only screens registered after this
		// call get it in their input chain.
		stage = new Stage(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), AppBatch.getInstance());
        resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		transitioner = new Transitioner();
		transitioner.setScreenHandler(screenHandler);
	}

	// Screen registration

	@SafeVarargs
    @SuppressWarnings("varargs")
	public final void registerScreens(Class<? extends AbstractScreen> ...classes) {
		for (Class<? extends AbstractScreen> cls : classes) {
			registerScreen(cls);
		}
	}

	/**
	 * Constructs the screen reflectively with its no-arg constructor, and returns the existing
	 * instance if the class is already registered; if construction fails, the trace is printed and
	 * null is returned, leaving the class unregistered.
	 */
	public <T extends AbstractScreen> T registerScreen(Class<T> cls) {
		T res = getScreen(cls);
		if (res == null) {
			try {
				screens.put(cls, res = cls.newInstance());
			} catch (InstantiationException | IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}

	// Screen graph operations

	public <T extends AbstractScreen> T changeScreen(Class<T> to) {
		return changeScreen(to, Transition.swipeLeft);
	}

	public <T extends AbstractScreen> T changeScreen(Class<T> to, Transition transition) {
		// A duration of -1 is passed on unchanged to the Transitioner and stored in the stack
		// entry.
		return changeScreen(to, transition, -1);
	}

	public <T extends AbstractScreen> T changeScreen(Class<T> to, Transition transition, float duration) {
		return graphAction(GraphActionType.CHANGE, to, transition, duration);
	}

	public <T extends AbstractScreen> T pushScreen(Class<T> to) {
		return pushScreen(to, Transition.swipeLeft);
	}

	public <T extends AbstractScreen> T pushScreen(Class<T> to, Transition transition) {
		return pushScreen(to, transition, -1);
	}

	public <T extends AbstractScreen> T pushScreen(Class<T> to, Transition transition, float duration) {
		return graphAction(GraphActionType.PUSH, to, transition, duration);
	}

	public <T extends AbstractScreen> T popScreen() {
		// With no transition given, the popped entry's own transition and duration are replayed in
		// reverse.
		return popScreen(null);
	}

	public <T extends AbstractScreen> T popScreen(Transition transition) {
		return popScreen(transition, -1);
	}

	public <T extends AbstractScreen> T popScreen(Transition transition, float duration) {
		return graphAction(GraphActionType.POP, null, transition, duration);
	}

	private <T extends AbstractScreen> T graphAction(GraphActionType action, Class<T> to, Transition transition, float duration) {
		// An unregistered target makes the whole call return null without touching the stack.
		T target = (to != null) ? getScreen(to) : null;

		if (target == null && to != null) {
			return null;
		}

		// Popping with one screen or none exits the app, except on iOS, where it throws instead.
		if (action == GraphActionType.POP && graph.size <= 1) {
			if (Gdx.app.getType() == ApplicationType.iOS) {
				throw new UnsupportedOperationException("Cannot popScreen screen when there are no more screens in the graph!");
			}
			else {
				Gdx.app.exit();
				return null;
			}
		}

		// add element in graph if empty
		if (graph.size == 0) {
			// The first action of any kind sets the screen directly with no animation; a POP never
			// reaches here, because the guard above needs at least two entries.
			graph.add(new ScreenGraphAction(target, transition, duration));
			screenHandler.setScreen(target);
		}
		else {
			ScreenGraphAction top = graph.peek();
			switch (action) {
				case CHANGE: {
					graph.clear();
					// CHANGE empties the stack so the new screen becomes its only entry, and it
					// records the old top's transition while animating with the one passed in.
					graph.add(new ScreenGraphAction(target, top.transition, duration));
                    transitioner.transition(top.screen, target, transition, duration);
                    break;
				}
				case PUSH: {
					graph.add(new ScreenGraphAction(target, transition, duration));
					transitioner.transition(top.screen, target, transition, duration);
					break;
				}
				case POP: {
					graph.pop();
					// The new top is the screen to return to. Example: with the stack [A, B] and B
					// pushed by swipeLeft, popScreen() passes swipeLeft, B's duration and
					// pop=true, so Swipe reverses its direction.
					transitioner.transition(top.screen, graph.peek().screen, transition != null ? transition : top.transition, transition != null ? duration : top.duration, transition == null);
					break;
				}
			}
		}

		// For POP the target is null, so the new top decides the bar; with one entry left the back
		// button is hidden, and otherwise it is shown.
		AbstractScreen displayed = action == GraphActionType.POP ? graph.peek().screen : target;
		if (displayed != null) {
			if (displayed.displaysNavigationBar()) {
				Navigation navigation = Navigation.getInstance();
				navigation.show();
				if (graph.size <= 1) {
					navigation.hideBackButton();
				}
				else {
					navigation.showBackButton();
				}

			}
			else {
				Navigation.getInstance().hide();
			}
		}

		// POP always returns null here, whatever the generic return type.
		return target;
	}

	/**
	 * Switches at once with no transition and leaves the screen as the only stack entry; an
	 * unregistered class changes nothing and gives null.
	 */
	public <T extends AbstractScreen> T setActiveScreen(Class<T> cls) {
		T res = getScreen(cls);
		if (res != null) {
			screenHandler.setScreen(res);
			graph.clear();
			graph.add(new ScreenGraphAction(res, Transition.none));
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T getActiveScreen() {
		// while a transition runs, its target screen counts as the active one
		if (transitioner != null && transitioner.isTransitioning() && transitioner.to != null) {
			return (T) transitioner.to;
		}
		else if (graph.size > 0) {
			return (T) graph.peek().screen;
		}
		else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T getScreen(Class<T> cls) {
		T res = (T) screens.get(cls);
		return res;
	}

    /**
     * Builds every registered screen, then the shared navigation stage, and lays each out at the
     * current window size; the screens follow ObjectMap order, not registration order.
     */
    public void setupStages() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        for (AbstractScreen screen : screens.values()) {
            screen.setupStage();
            screen.layout(width, height);
        }

        setupStage();
        layout(width, height);
    }

	public <T extends AbstractScreen> void setupStage(Class<T> cls) {
        T result = this.getScreen(cls);
		if (result != null) {
            result.setupStage();
            result.layout();
		}
	}

    private void setupStage() {
        // Navigation's bar must already be set, or a null actor is added.
        stage.addActor(Navigation.getInstance().getNavigationBar());
    }

    private void layout(int width, int height) {
        if (Navigation.getInstance().getNavigationBar() != null) {
            Navigation.getInstance().getNavigationBar().layout();
        }
    }

    // Transition operations

	public void registerTransitionListener(TransitionListener listener) {
		transitioner.addListener(listener);
	}

    // Localization operations

    @Override
    public void onLanguageChanged(Language language) {
        for (AbstractScreen screen : screens.values()) {
            screen.onLanguageChanged(language);
        }

        // notif for navigation bar
        this.notifLanguageChanged(stage.getRoot(), language);
    }

    private void notifLanguageChanged(Actor actor, Language language) {
        if (actor instanceof Localizable) {
            ((Localizable) actor).onLanguageChanged(language);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group)actor).getChildren()) {
                this.notifLanguageChanged(child, language);
            }
        }
    }

    // Implementation

	@Override
	public void resize(int width, int height) {
        if (stage != null) {
            resizeStage(width, height);
            layout(width, height);

            ((ExtendViewport)stage.getViewport()).setMinWorldWidth(width);
            ((ExtendViewport)stage.getViewport()).setMinWorldHeight(height);
            ((ExtendViewport)stage.getViewport()).update(width, height, true);
        }
	}

    private void resizeStage(int width, int height) {
        stage.getRoot().setSize(width, height);
        stage.getRoot().setCullingArea(new Rectangle(-width * .5f, -height * .5f, width * 2, height * 2));
    }

	@Override
	public void render(float delta) {
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void dispose() {
		// Disposes every registered screen and then the shared stage; the map still holds the
		// disposed screens afterwards.
		for (AbstractScreen screen : screens.values()) {
			screen.dispose();
		}
		stage.dispose();
	}

    public Array<ScreenGraphAction> getGraph() {
        // Returns the live stack, not a copy, so changes made by callers alter navigation.
        return this.graph;
    }

    public Stage getStage() {
        return this.stage;
    }

	public void enableInput() {
		// Needs an active screen; during a transition, input goes to the incoming screen's
		// multiplexer.
		Gdx.input.setInputProcessor(getActiveScreen().input);
	}

	public void disableInput() {
		// With a null processor, no input events are delivered until enableInput runs.
		Gdx.input.setInputProcessor(null);
	}

	// Auxiliary types

	public static class ScreenGraphAction {

		public AbstractScreen screen;
		public Transition transition;
		public float duration;

		public ScreenGraphAction(Class<? extends AbstractScreen> cls, Transition transition) {
			// The class-based constructors look the screen up in the manager, so an unregistered
			// class gives a null screen.
			this(cls, transition, -1);
		}

		public ScreenGraphAction(Class<? extends AbstractScreen> cls, Transition transition, float duration) {
			this(ScreenManager.getInstance().getScreen(cls), transition, duration);
		}

		public ScreenGraphAction(AbstractScreen screen, Transition transition) {
			this(screen, transition, -1);
		}

		public ScreenGraphAction(AbstractScreen screen, Transition transition, float duration) {
			this.screen = screen;
			this.transition = transition;
			this.duration = duration;
		}
	}

	enum GraphActionType {
		CHANGE, PUSH, POP;
	}

}
