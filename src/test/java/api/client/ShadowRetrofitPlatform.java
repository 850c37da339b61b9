/*
 * Test support: on a device Retrofit picks its Android platform and delivers call-backs on the
 * main looper. Under Robolectric the JVM does not report itself as Android, so this shadow makes
 * Retrofit pick the same Android platform (registered in robolectric.properties).
 */
package api.client;

import java.lang.reflect.Constructor;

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
}
