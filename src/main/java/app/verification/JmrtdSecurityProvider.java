/*
 * Puts the BouncyCastle provider first in the JCA provider list and later undoes that. It does
 * this either for the current thread, through reflective calls into the JDK's internal provider
 * list, or, when those calls could not be found, by editing the global Security list. The static
 * block picks the path by setting threadLocalSupported. installProvider returns a code that the
 * caller hands back to uninstallProvider: 0 when the provider was already first, its former
 * 1-based position when it was moved, and -1 when it was added or the thread-local install failed.
 */
package app.verification;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class JmrtdSecurityProvider extends Provider {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.reader");

    /**
     * The one BouncyCastle instance that getProvider hands out and that every install and remove
     * path moves; a JmrtdSecurityProvider itself is never what gets installed.
     */
    private static final Provider bouncyCastleProvider = new BouncyCastleProvider();

    // Reflective access to the JDK's internal provider list, used to install
    // the provider for the current thread only.
    private static Method providerListGetter;
    private static Method beginThreadProviderList;
    private static Method endThreadProviderList;
    private static Method providersMethod;
    private static Method insertAtMethod;
    private static Method removeMethod;
    private static boolean threadLocalSupported;

    static {
        // The instance is discarded at once; nothing here registers it with Security.
        new JmrtdSecurityProvider();
        try {
            System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer",
                    "true");
            // getDeclaredMethod throws when a class or method is absent, so any missing piece
            // lands in the catch below and leaves threadLocalSupported false.
            Class<?> providers = Class.forName("sun.security.jca.Providers");
            Class<?> providerList = Class.forName("sun.security.jca.ProviderList");
            providerListGetter
                    = providers.getDeclaredMethod("getProviderList");
            beginThreadProviderList = providers.getDeclaredMethod(
                    "beginThreadProviderList", providerList);
            endThreadProviderList = providers.getDeclaredMethod(
                    "endThreadProviderList", providerList);
            providersMethod
                    = providerList.getDeclaredMethod("providers");
            insertAtMethod = providerList.getDeclaredMethod("insertAt",
                    providerList, Provider.class, Integer.TYPE);
            removeMethod = providerList.getDeclaredMethod("remove",
                    providerList, String.class);
            threadLocalSupported = false;
            if (providerListGetter != null
                    && beginThreadProviderList != null
                    && endThreadProviderList != null
                    && providersMethod != null
                    && insertAtMethod != null && removeMethod != null) {
                LOGGER.info("System supports ThreadLocal security providers");
                threadLocalSupported = true;
            }
        } catch (Throwable ex) {
            LOGGER.info("No ThreadLocal security Provider support found, "
                    + "falling back to global state manipulation");
        }
    }

    public JmrtdSecurityProvider() {
        super("JMRTD", 0.1, "JMRTD Security Provider");
        // Maps the CVC certificate factory type to its SPI class by name, so the class is looked
        // up only when that factory is requested from this provider.
        put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
    }

    /**
     * Returns the BouncyCastle provider, not a JmrtdSecurityProvider.
     */
    public static Provider getProvider() {
        return bouncyCastleProvider;
    }

    /**
     * Matches by canonical class name rather than identity, so another BouncyCastle instance
     * already in the list counts as present. Example: found at list index 2, it is removed by
     * name, this instance goes in at 0, the new list is started for this thread, and 3 is
     * returned.
     */
    private static synchronized int installThreadLocalProvider() {
        Provider p = JmrtdSecurityProvider.getProvider();
        try {
            Object currentList = providerListGetter.invoke(null);
            List<Provider> providers = (List<Provider>) providersMethod.invoke(currentList);
            for (int i = 0; i < providers.size(); i++) {
                Provider ip = providers.get(i);
                if (p.getClass().getCanonicalName()
                        .equals(ip.getClass().getCanonicalName())) {
                    if (i == 0) {
                        return 0;
                    }
                    // remove and insertAt return new lists rather than changing currentList, so
                    // each result is carried forward before it becomes the thread's list.
                    Object newList = removeMethod.invoke(null,
                            currentList, p.getName());
                    newList = insertAtMethod.invoke(null, newList, p, 0);
                    beginThreadProviderList.invoke(null, newList);
                    return i + 1;
                }
            }
            Object newList = insertAtMethod.invoke(null, currentList, p, 0);
            beginThreadProviderList.invoke(null, newList);
            return -1;
        } catch (Throwable ex) {
            // On any reflective failure no thread list is started and -1 is returned, the same
            // code as a fresh insert.
            LOGGER.severe("Failed to set BC on top of the provider list");
        }
        return -1;
    }

    private static synchronized void removeThreadLocalProvider(int index) {
        if (index == 0) {
            return;// Nothing to do.
        }
        try {
            // Any nonzero index ends the thread's provider list; the index value itself is not
            // used on this path.
            endThreadProviderList.invoke(null, (Object) null);
        } catch (Throwable ex) {
            LOGGER.severe("Failed to remove BC from top of the provider list");
        }
    }

    /**
     * Unless you have a good idea what to use this for, use something else.
     *
     * @param newProviders the replacement providers.
     */
    public synchronized static void replaceGlobalProviders(Provider[] newProviders) {
        // Removes every installed provider, then adds the new ones in array order, so
        // newProviders[0] ends up at position 1.
        Provider[] olds = Security.getProviders();
        for (Provider old : olds) {
            Security.removeProvider(old.getName());
        }
        for (Provider newProvider : newProviders) {
            Security.addProvider(newProvider);
        }
    }

    private static synchronized int installGlobalProvider() {
        Provider p = JmrtdSecurityProvider.getProvider();
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            Provider ip = providers[i];
            if (p.getClass().getCanonicalName()
                    .equals(ip.getClass().getCanonicalName())) {
                if (i == 0) {
                    return 0;// Already first.
                }
                Security.removeProvider(ip.getName());
                Security.insertProviderAt(p, 1);
                // Example: found at array index 3, it is moved to position 1 and 4 is returned;
                // removeGlobalProvider(4) later puts it back at position 4.
                return i + 1; // Because the index numbering starts at 1.
            }
        }
        Security.insertProviderAt(p, 1);
        return -1;
    }

    private static synchronized void removeGlobalProvider(int index) {
        Provider p = JmrtdSecurityProvider.getProvider();
        if (index == 0) {
            return;// Keep it in that position.
        }
        if (index < 0) {
            // -1 means it was absent before install, yet it is moved to the end of the list rather
            // than dropped.
            Security.removeProvider(p.getName());
            Security.addProvider(p);
        } else if (index > 0) {
            Security.removeProvider(p.getName());
            Security.insertProviderAt(p, index);
        }
    }

    /**
     * Pass the value installProvider returned; threadLocalSupported is fixed once the class loads,
     * so both calls take the same branch.
     */
    public static synchronized void uninstallProvider(int index) {
        if (threadLocalSupported) {
            removeThreadLocalProvider(index);
        } else {
            removeGlobalProvider(index);
        }
    }

    public static synchronized int installProvider() {
        if (threadLocalSupported) {
            return installThreadLocalProvider();
        } else {
            return installGlobalProvider();
        }
    }

    /**
     * Do not use, unless you absolutely need it.
     *
     * @return the Security Providers list
     */
    public static synchronized Provider[] installAndGetProviders() {
        Provider bc = JmrtdSecurityProvider.getProvider();
        Provider[] prev = Security.getProviders();

        // Removes this instance by name, then every provider of the same class, so the only
        // BouncyCastle entry left is the one inserted at position 1.
        Security.removeProvider(bc.getName());
        for (Provider provider : prev) {
            if (bc.getClass().getCanonicalName()
                    .equals(provider.getClass().getCanonicalName())) {
                Security.removeProvider(provider.getName());
            }
        }
        Security.insertProviderAt(bc, 1);
        // Returns the list as it stood before any change, in a form replaceGlobalProviders
        // accepts.
        return prev;
    }
}
