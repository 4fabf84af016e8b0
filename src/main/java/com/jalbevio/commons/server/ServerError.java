/*
 * Carries a server error message and numeric code, parsed from whatever shape the error body
 * takes: a JSON object, a JSON string or plain text. The String and body constructors go through
 * setup(String), which falls back to the raw text when parsing fails. The JsonValue path reads the
 * error, message and code fields in turn.
 */
package com.jalbevio.commons.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ServerError extends Throwable {
    private int code;
    private String message;

    public ServerError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public ServerError(JsonValue json) {
        setup(json);
    }

    public ServerError(String json) {
        setup(json);
    }

    /**
     * If the body can't be read, message and code stay unset, so getMessage returns null and
     * getCode returns 0.
     */
    public ServerError(ResponseBody body) {
        try {
            setup(body.string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ServerError(int code, ResponseBody body) {
        this(body);
        // An explicit code replaces any code parsed from the body.
        this.code = code;
    }

    private void setup(String json) {
        try {
            JsonValue root = new JsonReader().parse(json);
            setup(root);
        } catch (Exception e) {
            // Text that isn't JSON becomes the message as is; if it is also an integer it becomes
            // the code too.
            message = json;
            try {
                code = Integer.valueOf(json);
            } catch (NumberFormatException e2) {
            }
        }
    }

    private void setup(JsonValue json) {
        if (json != null) {
            if (json.isString()) {
                message = json.asString();
            } else {
                message = json.getString("error", null);
                if (message == null) {
                    message = json.getString("message", "");
                } else if (message.contains("{")) {
                    try {
                        setup(new JsonReader().parse(message));
                        return;
                    } catch (Exception e) {
                        //Wasn't JSON
                    }
                }
                // The code comes from the message when it is numeric, so {"error":"404"} gives
                // code 404; otherwise it comes from a code field, string or number, so
                // {"message":"Bad","code":"12"} gives 12.
                try {
                    code = Integer.valueOf(message);
                } catch (NumberFormatException e) {
                    JsonValue codeJ = json.get("code");
                    if (codeJ != null) {
                        if (codeJ.isString()) {
                            code = Integer.valueOf(codeJ.asString());
                        } else {
                            code = json.getInt("code", 0);
                        }
                    }
                }
            }
        } else {
            message = "";
            code = 0;
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getLocalizedMessage() {
        return message != null ? message : super.getLocalizedMessage();
    }

    @Override
    public String toString() {
        // Code 0 stands for no code and is left out of the text.
        return code != 0 ? String.format("Error: %s (Code: %s)", message, code) : "Error: " + message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
