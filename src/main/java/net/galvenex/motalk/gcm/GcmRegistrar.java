/*
 * Starts cloud messaging registration only when no registration id is stored. The call runs on a
 * new thread because register blocks on the network. Its returned id is not kept here. A failed
 * attempt is ignored, so the id stays empty and the next call tries again.
 */
package net.galvenex.motalk.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.galvenex.motalk.base.Me;

public class GcmRegistrar {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void registerIfNeeded(final Context context) {
        if (isRegistrationNeeded(context)) {
            final GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
            new Thread() {
                @Override
                public void run() {
                    try {
                        googleCloudMessaging.register(SENDER_ID);
                    } catch (IOException e) {
                    }
                }
            }.start();
        }
    }

    private static boolean isRegistrationNeeded(Context context) {
        String registrationId = Me.get(context, Me.Key.RegistrationId);
        return registrationId.isEmpty();
    }
}
