/*
 * Stand-in host support, for the start and the tests: on a device Retrofit picks its Android platform
 * and delivers call-backs on the main looper. Under Robolectric the JVM does not report itself as Android,
 * so this shadow makes Retrofit pick the same Android platform (registered in robolectric.properties beside
 * the host). A call-back whose test has ended (its answer came after the server stopped) is dropped rather
 * than run in the next test.
 */
package api.client;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static Object findPlatform() throws ReflectiveOperationException {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }

    @Implements(className = "retrofit2.Platform$Android$MainThreadExecutor", isInAndroidSdk = false)
    public static class ShadowMainThreadExecutor {
        @Implementation
        protected void execute(Runnable callback) {
            Application test = RuntimeEnvironment.getApplication();
            if (test != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (RuntimeEnvironment.getApplication() == test) {
                        callback.run();
                    }
                });
            }
        }
    }
}
