/*
 * Registers a provider named "ICCXDH" with two XDH services, a key pair generator and a key
 * agreement, that work over X25519 and X448 through the native ICC library. Each service builds
 * its engine by handing this provider to a constructor function instead of by reflection. Engines
 * reach the library through getContextId, which makes one ICCContext per provider on first use and
 * returns its id. isOwnClass tells classes loaded from the provider's own code source from all
 * others, and providerException builds the error that engines report failures with.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCContext;
import com.ibm.crypto.plus.provider.icc.ICCException;

import java.security.CodeSource;
import java.security.Provider;
import java.security.ProviderException;
import java.util.function.Function;

/*
 * The provider that registers the XDH key pair generator and key agreement
 */
public final class IBMJCEPlusProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized provider starts with null here and getContextId makes a new
     * context on the next call.
     */
    private transient ICCContext context = null;

    public IBMJCEPlusProvider() {
        super("ICCXDH", "1.0", "XDH key pair generation and key agreement over X25519 and X448 through the ICC");
        // Both services are registered under the algorithm "XDH" by XDHService. The method
        // references only compile because XDHKeyPairGenerator and XDHKeyAgreement have a
        // constructor that takes an IBMJCEPlusProvider.
        putService(new XDHService(this, "KeyPairGenerator", XDHKeyPairGenerator.class, XDHKeyPairGenerator::new));
        putService(new XDHService(this, "KeyAgreement", XDHKeyAgreement.class, XDHKeyAgreement::new));
    }

    /*
     * True only for a class from the provider's own code source
     */
    static boolean isOwnClass(Class<?> c) {
        // Classes from the bootstrap loader, such as String, have a null CodeSource, so the null
        // checks make them fail the test rather than throw. Test classes load from another
        // location than main classes, so XDHTest fails too.
        CodeSource own = IBMJCEPlusProvider.class.getProtectionDomain().getCodeSource();
        CodeSource source = c.getProtectionDomain().getCodeSource();
        return own != null && source != null && own.getLocation().equals(source.getLocation());
    }

    /*
     * The id of the provider's ICC context, made on first use
     */
    synchronized long getContextId() throws ICCException {
        // Runs under the provider's lock, so two threads on their first call still share one
        // context. If createContext throws, context stays null and the next call tries again.
        // Passing false makes a non-FIPS context, as ICCContextTest shows with isFIPS.
        if (context == null) {
            context = ICCContext.createContext(false);
        }
        return context.getId();
    }

    /**
     * Only builds the exception; the caller must throw it.
     */
    ProviderException providerException(String message, Exception cause) {
        return new ProviderException(message, cause);
    }

    /*
     * A service whose class takes this provider in its constructor
     */
    private static final class XDHService extends Provider.Service {

        private final Function<IBMJCEPlusProvider, Object> constructor;

        XDHService(IBMJCEPlusProvider provider, String type, Class<?> spiClass, Function<IBMJCEPlusProvider, Object> constructor) {
            // The algorithm is always "XDH" and the service has no aliases or attributes; only the
            // type and the engine class differ between the two registrations.
            super(provider, type, "XDH", spiClass.getName(), null, null);
            this.constructor = constructor;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            // Ignores constructorParameter. The cast holds because the constructor only accepts an
            // IBMJCEPlusProvider, which is what getProvider returns.
            return constructor.apply((IBMJCEPlusProvider) getProvider());
        }
    }
}
