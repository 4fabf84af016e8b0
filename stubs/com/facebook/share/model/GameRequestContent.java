// Stand-in for the Facebook SDK's GameRequestContent (not served for this build): what a game
// request dialog sends.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType {SEND, ASKFOR, TURN}

    public enum Filters {APP_USERS, APP_NON_USERS}

    private final Builder builder;

    /**
     * This stub reads the builder itself, so later setter calls show through, and only the message
     * and recipient can be read back; the SDK copies every field at build and returns each one.
     */
    private GameRequestContent(Builder builder) {
        this.builder = builder;
    }

    public String getMessage() {
        return builder.message;
    }

    public String getTo() {
        return builder.to;
    }

    public static class Builder {
        private ActionType actionType;
        private String data;
        private Filters filters;
        private String message;
        private String objectId;
        private String to;
        private List<String> suggestions;
        private String title;

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
