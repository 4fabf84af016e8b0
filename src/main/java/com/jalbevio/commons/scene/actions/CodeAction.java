package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/**
 * An action class that runs provided listener code
 *
 */
public class CodeAction extends Action {
    private ActionListener runnable;

    private boolean ran;

    @Override
    public boolean act(float delta) {
        // The listener fires once per run; the action finishes on its first act, and restart
        // clears the flag so it can fire again.
        if (!ran) {
            ran = true;
            run();
        }

        return true;
    }

    public void run () {
        Pool pool = getPool();
        // The pool is cleared while the listener runs so a listener that frees this action cannot
        // return it to the pool mid-call; the finally block restores it even if the listener
        // throws.
        setPool(null); // Ensure this action can't be returned to the pool inside the runnable.
        try {
            runnable.run(actor);
        } finally {
            setPool(pool);
        }
    }

    @Override
    public void restart () {
        ran = false;
    }

    @Override
    public void reset () {
        super.reset();
        runnable = null;
    }

    public ActionListener getRunnable () {
        return runnable;
    }

    public void setRunnable (ActionListener runnable) {
        this.runnable = runnable;
    }

    public static interface ActionListener {

        /**
         * Called to notify the listener about some action
         *
         * @param actor Actor action origin
         */
        public void run (Actor actor);
    }
}
