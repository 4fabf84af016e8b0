/*
 * Strategies that animate the move between two screens by running actions on their stages; each
 * one shown here runs the afterTransitionReset callback once its animation ends. none runs the
 * callback at once, fade fades the outgoing stage, Slide moves only the outgoing root off screen,
 * and Swipe moves both roots. Swipe's reset places the incoming root off screen on the side it
 * enters from. The pop flag mirrors every direction, so going back animates the other way.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

public abstract class Transition {

	public static Transition none = new Transition() {

		@Override
		protected void transition(AbstractScreen from, AbstractScreen to, float duration, Runnable afterTransitionReset, boolean pop) {
			// No animation, so the callback runs synchronously inside transition.
			afterTransitionReset.run();
		}

	};
	public static Transition fade = new Transition() {

		@Override
		protected void transition(AbstractScreen from, AbstractScreen to, float duration, Runnable afterTransitionReset, boolean pop) {
            // Only the outgoing stage fades; its color is set back to white after the callback, so
            // the stage is opaque the next time it shows.
            from.stage.addAction(Actions.sequence(
                    Actions.fadeOut(duration),
                    Actions.run(afterTransitionReset), // reset root with original fade!
                    Actions.color(Color.WHITE)));
		}
	};
	public static Transition swipeLeft = new Swipe(Direction.Left);
	public static Transition swipeRight = new Swipe(Direction.Right);
	public static Transition swipeUp = new Swipe(Direction.Up);
	public static Transition swipeDown = new Swipe(Direction.Down);
	public static Transition slideLeft = new Slide(Direction.Left);
	public static Transition slideRight = new Slide(Direction.Right);
	public static Transition slideUp = new Slide(Direction.Up);
	public static Transition slideDown = new Slide(Direction.Down);

    /**
     * Clears running actions and puts both roots back at the origin at full opacity, undoing
     * earlier transition offsets.
     */
    protected void reset(AbstractScreen from, AbstractScreen to, boolean pop) {
        from.stage.getRoot().clearActions();
        from.stage.getRoot().setPosition(0, 0);
        from.stage.getRoot().setColor(Color.WHITE);

        to.stage.getRoot().clearActions();
        to.stage.getRoot().setPosition(0, 0);
        to.stage.getRoot().setColor(Color.WHITE);
    }

	protected abstract void transition(AbstractScreen from, AbstractScreen to, float duration, Runnable afterTransitionReset, boolean pop);

	// Types

	enum Direction {
		Left, Right, Up, Down;
	}

	public static class Slide extends Transition {

		Direction direction;

		Slide(Direction direction) {
			this.direction = direction;
		}

		@Override
		protected void transition(AbstractScreen from, AbstractScreen to, float duration, Runnable afterTransitionReset, boolean pop) {
			float x = 0, y = 0;
			switch (direction) {
				// The outgoing root moves one stage size away: Left on an 800-wide stage sends it
				// to x = -800, and pop turns that into +800.
				case Left: x = -from.stage.getWidth(); break;
				case Right: x = from.stage.getWidth(); break;
				case Up: y = from.stage.getHeight(); break;
				case Down: y = -from.stage.getHeight(); break;
			}
			if (pop) {
				x = -x;
				y = -y;
			}

            from.stage.addAction(Actions.sequence(
                    Actions.moveTo(x, y, duration, Interpolation.linear),
                    Actions.run(afterTransitionReset))); // reset root with original position!
		}
	}

	public static class Swipe extends Transition {

        Direction direction;

		Swipe(Direction direction) {
			this.direction = direction;
		}

        @Override
        protected void reset(AbstractScreen from, AbstractScreen to, boolean pop) {
            super.reset(from, to, pop);

            // Places the incoming root on its entering side: for Left on an 800-wide stage it
            // starts at x = 800, or at -800 when popping.
            float x = 0, y = 0;
            switch (this.direction) {
                case Left: x = to.stage.getWidth(); break;
                case Right: x = -to.stage.getWidth(); break;
                case Up: y = to.stage.getHeight(); break;
                case Down: y = -to.stage.getHeight(); break;
            }
            if (pop) {
                x = -x;
                y = -y;
            }

            to.stage.getRoot().setPosition(x, y);
        }

        @Override
		protected void transition(AbstractScreen from, AbstractScreen to, float duration, Runnable afterTransitionReset, boolean pop) {
			float x = 0, y = 0;

			// The incoming root eases to the origin from wherever reset placed it, over the same
			// duration as the outgoing move below.
			to.stage.addAction(Actions.sequence(
					Actions.moveTo(0, 0, duration, Interpolation.exp5)));

			switch (direction) {
				// The outgoing root leaves opposite to where the new one arrives from: Left sends
				// it to -800 while the incoming root comes in from +800.
				case Left: x = -to.stage.getWidth(); break;
				case Right: x = to.stage.getWidth(); break;
				case Up: y = -to.stage.getHeight(); break;
				case Down: y = to.stage.getHeight(); break;
			}
			if (pop) {
				x = -x;
				y = -y;
			}

			from.stage.addAction(Actions.sequence(
					Actions.moveTo(x, y, duration, Interpolation.exp5),
					Actions.run(afterTransitionReset))); // reset root with original position!
		}
	}
}
