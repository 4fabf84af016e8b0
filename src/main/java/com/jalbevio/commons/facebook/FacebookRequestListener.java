package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Callbacks for a Graph request: success with parsed JSON, error, or cancel.
 */
public interface FacebookRequestListener {
	void onSuccess(JsonValue json);
	void onError();
	void onCancel();
}
