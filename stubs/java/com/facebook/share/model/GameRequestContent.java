// Stand-in for the Facebook SDK's GameRequestContent: the message and recipients of a game
// request, built with Builder. Null recipients means the player picks them in the dialog.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestContent {
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder b) {
        message = b.message;
        recipients = b.recipients == null ? null : Collections.unmodifiableList(new ArrayList<>(b.recipients));
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String message;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
