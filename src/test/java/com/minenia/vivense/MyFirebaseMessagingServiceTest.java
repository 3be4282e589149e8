/*
 * Checks how MyFirebaseMessagingService handles a delivered push: a data-only message posts no
 * notification, while a message carrying a notification title and body posts one. Each message is
 * an intent whose extras the FirebaseMessagingService base class wraps in a RemoteMessage;
 * RemoteMessage.getNotification gives null unless a "gcm.notification.title" or
 * "gcm.notification.body" extra is present.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class MyFirebaseMessagingServiceTest extends AppTest {

    private void deliver(Intent message) {
        // startCommand runs onStartCommand, which calls onMessageReceived on this thread before
        // returning, so the notification count can be checked right after.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 0);
    }

    @Test
    public void aNotificationMessageIsPostedAndADataOnlyMessageIsNot() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Neither notification key is set, so getNotification returns null and the count must stay
        // at 0.
        deliver(new Intent(app, MyFirebaseMessagingService.class).putExtra("episodio", "201"));
        assertEquals(0, notifications.size());

        deliver(new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("gcm.notification.title", "Novo episódio")
                .putExtra("gcm.notification.body", "A Casa do Lago: 2ª temporada"));
        // The count is 1, not 2, which confirms that the data-only delivery above posted nothing.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("FCM_CHANNEL_ID", shown.getChannelId());
        assertEquals("Novo episódio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A Casa do Lago: 2ª temporada", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
