/*
 * Receives the outcome of a game request dialog: success with JSON, error, or cancel.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

public interface FacebookGameRequestListener {
	void onSuccess(JsonValue json);
	void onError();
	void onCancel();
}
