package com.jalbevio.commons.scene;

import com.badlogic.gdx.InputAdapter;

/**
 * First in a screen's input chain: touches of any finger but the first are swallowed, so the UI
 * only ever sees one touch at a time.
 */
public class SingleTouchInputProcessor extends InputAdapter {

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Returning true marks the event as handled, so later processors never see it. Pointer 0,
		// the first finger, passes through.
		return pointer > 0;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return pointer > 0;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return pointer > 0;
	}
}
