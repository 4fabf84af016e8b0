/*
 * Base for each screen: it owns a scene2d Stage drawn with the shared batch and an input chain,
 * and passes resize, render, key and language events into that stage's actor tree. The constructor
 * builds the stage on an ExtendViewport sized to the current window. It then chains input so that
 * a SingleTouchInputProcessor, the dialog stage, the manager's shared stage, the screen itself and
 * finally its own stage are offered each event in that order. Subclasses fill the stage in
 * setupStage and position actors in layout(width, height). Labels all go through one
 * LabelDrawLayer that is created on the first addLabel.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.SingleTouchInputProcessor;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.robovm.pods.Log;

public abstract class AbstractScreen implements Localizable, Transitioning, Screen, InputProcessor {

    /**
     * Stays null until the first addLabel; willShow brings it to the front so labels draw above
     * actors added later.
     */
    protected LabelDrawLayer labelDrawLayer;

	public final Assets assets = Assets.getInstance();
	public final Batch batch = AppBatch.getInstance();

	public final Stage stage;
	public final InputMultiplexer input;

    public AbstractScreen() {
        // The world size starts at the window's pixel size, so one world unit matches one pixel
        // until a resize changes it.
        stage = new Stage(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), batch);
        resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// A non-transform root still offsets its children by its own position, so the root moves
		// done by transitions keep working.
		stage.getRoot().setTransform(false);

        // InputMultiplexer offers each event in this order and stops at the first processor that
        // returns true, so dialogs and the shared navigation stage see touches before this screen
        // and its stage.
        input = new InputMultiplexer(new SingleTouchInputProcessor(), DialogManager.getInstance().getStage(), ScreenManager.getInstance().getStage(), this, stage);
	}

	public void layout() {
        layout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Hook for subclasses, empty by default; resize calls it with the new size, and the manager
	 * calls it after setupStage.
	 */
	public void layout(int width, int height) {}

	/**
	 * Builds this screen's actors; ScreenManager calls it for every registered screen in
	 * setupStages, or for one class through setupStage(Class).
	 */
	public abstract void setupStage();

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

	public void addActors(Actor ...actors) {
		for (Actor actor : actors) {
			stage.addActor(actor);
		}
	}

    /**
     * The layer is added to the stage on first use, so it sits above actors added earlier and
     * below those added later, until willShow moves it to the front.
     */
    protected Label addLabel(Label label) {
        if (labelDrawLayer == null) {
            labelDrawLayer = new LabelDrawLayer();
            addActor(labelDrawLayer);
        }
        labelDrawLayer.addLabel(label);
        return label;
    }

    /**
     * Does nothing if no label was ever added; the label is returned either way so calls can be
     * chained.
     */
    protected Label removeLabel(Label label) {
        if (labelDrawLayer != null) {
            labelDrawLayer.removeLabel(label);
        }
        return label;
    }

	@Override
	public void resize(int width, int height) {
        if (stage != null) {
            resizeStage(width, height);
            // Subclass layout runs before the viewport is updated below, so it must take the new
            // size from its arguments rather than from the viewport.
            layout(width, height);

            // resize layouts that belong only to this screen
            for (Actor child : stage.getRoot().getChildren()) {
                // Only direct children of the root are visited here; nested Layouts are reached
                // only by the recursive debug relayout in keyDown.
                if (child instanceof Layout) {
                    ((Layout) child).layout();
                }
            }

            ((ExtendViewport)stage.getViewport()).setMinWorldWidth(width);
            ((ExtendViewport)stage.getViewport()).setMinWorldHeight(height);
            ((ExtendViewport)stage.getViewport()).update(width, height, true);
        }
	}

    /**
     * Sizes the root to the window and sets a culling rectangle twice that size around it; for an
     * 800x600 window it spans x from -400 to 1200 and y from -300 to 900, so children up to half a
     * screen outside still draw.
     */
    private void resizeStage(int width, int height) {
        stage.getRoot().setSize(width, height);
        stage.getRoot().setCullingArea(new Rectangle(-width * .5f, -height * .5f, width * 2, height * 2));
    }

	@Override
    public void render(float delta) {
        // While a dialog is shown, actors stop updating and their actions pause, but the stage
        // still draws, so the screen stays visible behind the dialog.
        if (!DialogManager.getInstance().isDialogShown()) {
            stage.act(delta);
        }
        stage.draw();
    }

	@Override
	public void show() {}

    @Override
    public void willShow() {
        if (labelDrawLayer != null) {
            labelDrawLayer.toFront();
        }
    }

	@Override
	public void didShow() {}

    @Override
    public void willHide() {}

    @Override
	public void hide() {}

    @Override
    public void didHide() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * ScreenManager reads this after each graph action to decide whether to show the navigation
     * bar; override it and return false to hide the bar.
     */
    public boolean displaysNavigationBar() {
        return true;
    }

	public boolean hasBannerAd() {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Back and Escape pop the screen only while the navigation bar accepts touches and no
		// dialog is open; otherwise the key falls through to the debug shortcuts, which ignore it.
		if (Navigation.getInstance().isInputEnabled() && (keycode == Keys.BACK || keycode == Keys.ESCAPE)) {
            if (!DialogManager.getInstance().isDialogShown()) {
                ScreenManager.getInstance().popScreen();
            }
        }
		else if (Debug.isDebugMode()) {
            // L re-runs layout on every Layout actor of this screen and of the navigation bar,
            // children before parents.
            if (keycode == Keys.L) {
                // recursively call layouts on all screen actors
                layoutActors(stage.getActors());
                // also from navigation bar
                Navigation.getInstance().getNavigationBar().layout();
                layoutActors(Navigation.getInstance().getNavigationBar().getChildren());

                Debug.log("Refreshed layout!");
            } else if (keycode == Keys.D) {
                // Draw debug lines
                stage.getRoot().setDebug(!stage.getRoot().getDebug(), true);
                Navigation.getInstance().getNavigationBar().setDebug(!Navigation.getInstance().getNavigationBar().getDebug(), true);
                Debug.log("Debug drawing toggled!");
            } else if (keycode == Keys.I) {
                // Memory info
                Log.log("Screen size: %dx%d", Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Log.log("Density: %f", Gdx.graphics.getDensity());
                // Both heaps are reported in bytes; dividing twice by 1024 gives megabytes, so
                // 52428800 bytes prints as 50.00 MB.
                long h = Gdx.app.getJavaHeap();
                long n = Gdx.app.getNativeHeap();
                // 1Mb = 1024Kb, 1Kb = 1024b
                Log.log("Java Heap: %.2f MB (%d bytes)", h / 1024f / 1024f, h);
                Log.log("Native Heap: %.2f MB (%d bytes)", n / 1024f / 1024f, n);
            }
        }

		// Returning false lets the screen's own stage, next in the multiplexer, still receive
		// every key, including a Back press that already popped the screen.
		return false;
	}

	/**
	 * Recurses into a group's children before laying out the group itself, so an actor that is
	 * both a Group and a Layout is laid out after its children.
	 */
	private void layoutActors(Array<Actor> actors) {
        for (Actor actor : actors) {
            if (actor instanceof Group) {
                layoutActors(((Group) actor).getChildren());
            }
            if (actor instanceof Layout) {
                ((Layout) actor).layout();
            }
        }
    }

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

    @Override
    public void onLanguageChanged(Language language) {
        this.notifLanguageChanged(stage.getRoot(), language);
    }

    /**
     * Walks the whole tree depth first, notifying every Localizable actor, groups included, before
     * their children.
     */
    private void notifLanguageChanged(Actor actor, Language language) {
        if (actor instanceof Localizable) {
            ((Localizable)actor).onLanguageChanged(language);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group)actor).getChildren()) {
                this.notifLanguageChanged(child, language);
            }
        }
    }

	@Override
	public String toString() {
		// Gives the runtime subclass name rather than this base class's name.
		return this.getClass().getName();
	}

}
