/*
 * Marks an XDH key as public by adding PublicKey; only the XECKey passed in reaches XDHKeyImpl.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.XECKey;

import java.security.PublicKey;

final class XDHPublicKeyImpl extends XDHKeyImpl implements PublicKey {

    XDHPublicKeyImpl(IBMJCEPlusProvider provider, XECKey xecKey, String curve) {
        super(xecKey);
    }
}
