/*
 * Base of the provider's XDH keys: each holds only an XECKey, the id of a key pair the ICC keeps,
 * and no key bytes in Java. With no format and a null encoding, the key can't be exported as
 * bytes.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.XECKey;

import java.security.Key;

/*
 * An XDH key whose key pair the ICC keeps; it has no encoding
 */
abstract class XDHKeyImpl implements Key {

    private final XECKey xecKey;

    XDHKeyImpl(XECKey xecKey) {
        this.xecKey = xecKey;
    }

    /**
     * Package code reads the wrapped XECKey to pass its getPKeyId to the native calls.
     */
    XECKey getICCKey() {
        return xecKey;
    }

    @Override
    public String getAlgorithm() {
        return "XDH";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
