/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. onMessageReceived
 * first makes sure the notification channel exists, then drops data-only messages and passes the
 * title and body to showNotification, which posts them on that same channel.
 */
package com.minenia.vivense;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by createNotificationChannel and the builder in showNotification; both must use the
     * same value so that, on API 26 and above, the posted notification belongs to a registered
     * channel.
     */
    private static final String CHANNEL_ID = "FCM_CHANNEL_ID";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Criação do canal de notificação para Android O (API 26) ou superior
        createNotificationChannel();

        // Mensagens só de dados não trazem notificação
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            return;
        }

        // Mostrar a notificação
        showNotification(notification.getTitle(), notification.getBody());
    }

    /**
     * Runs for every received message; registering a channel id that already exists does not add a
     * second channel. Below API 26 there are no channels, so nothing is done.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "FCM Notifications";
            String description = "Notifications from Firebase Cloud Messaging";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Registrar o canal com o sistema
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Exibir a notificação
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 123, each new message replaces the notification already shown instead
        // of appearing beside it.
        notificationManager.notify(123, builder.build());
    }
}
