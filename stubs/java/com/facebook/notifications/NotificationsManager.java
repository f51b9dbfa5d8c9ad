// Stand-in for the Facebook SDK's NotificationsManager (in-app notification cards): shows no card.
// It records the push bundles it is given (FacebookStandIn.notificationCards) and answers "not
// handled".
package com.facebook.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookStandIn;

public final class NotificationsManager {
    private NotificationsManager() {
    }

    /** Null: the result is not a card's. */
    public static Intent handleActivityResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }

    public static boolean presentCard(Activity activity, Bundle notification) {
        if (notification != null) {
            FacebookStandIn.notificationCards.add(notification);
        }
        return false;
    }
}
