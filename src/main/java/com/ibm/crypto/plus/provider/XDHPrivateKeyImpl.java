/*
 * Marks an XDH key as private by adding PrivateKey to XDHKeyImpl, which holds the ICC key.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.XECKey;

import java.security.PrivateKey;

final class XDHPrivateKeyImpl extends XDHKeyImpl implements PrivateKey {

    XDHPrivateKeyImpl(IBMJCEPlusProvider provider, XECKey xecKey) {
        super(xecKey);
    }
}
