// Stand-in for the parts of the Android host that Robolectric leaves out: it puts the platform's
// crypto provider first, runs the services the app starts as the system would, and turns the main
// looper while the app waits on them.
package com.beldario.metro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.security.Security;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {
    /** Android's platform provider is BouncyCastle; Robolectric registers it last. */
    public static void platformCrypto() {
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /** Runs each service started since the last call. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs started services and the main looper until the condition holds or the time is up. */
    public static boolean waitFor(double seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
