/*
 * Generates XEC key pairs by asking the native ICC layer, through XECKey, for a key on the curve
 * named by a NamedParameterSpec. One of the initialize forms must run first to set namedSpec,
 * either from a spec passed in or from a key size turned into a spec. generateKeyPair then wraps
 * the one native key object as both halves of the returned pair.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.XECKey;

import ibm.security.internal.spec.NamedParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public final class XDHKeyPairGenerator extends KeyPairGeneratorSpi {
	
	private IBMJCEPlusProvider provider = null;
    /**
     * Set only by initialize and null until then; generateKeyPair reads its curve.
     */
    NamedParameterSpec namedSpec;

    // Messages are stored XOR-encoded and decoded once at class load
    private static final int[] MESSAGE_MASK = {110, 8, 9, 52, 24};
    private static final String[] MESSAGES = {
            decodeMessage(""), decodeMessage("")
    };

    /**
     * Each char is XORed with the mask entry at its index modulo the mask length, and the result
     * is interned.
     */
    private static String decodeMessage(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ MESSAGE_MASK[index % MESSAGE_MASK.length]);
        }
        return new String(chars).intern();
    }
    
    public void initialize(int keysize, SecureRandom random) throws InvalidParameterException {
        try {
            // The key size is turned into a NamedParameterSpec; any failure is rethrown as
            // InvalidParameterException with the same message, and the random source is ignored.
            initialize(new NamedParameterSpec(keysize));
        } catch (Exception e) {
            throw new InvalidParameterException(e.getMessage());
        }
    }

    public XDHKeyPairGenerator(IBMJCEPlusProvider provider) {
    	this.provider = provider;
    }

    @Override
    public void initialize(AlgorithmParameterSpec parmSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
    	initialize(parmSpec);
    }
    
    /*
     * Initializes the generator with a NamedParameterSpec naming the curve
     */
    public void initialize(AlgorithmParameterSpec parmSpec) throws InvalidAlgorithmParameterException {
        // Any other spec type, including null, is rejected.
        if (parmSpec instanceof NamedParameterSpec) {
            namedSpec = (NamedParameterSpec)parmSpec;
        } else {
            throw new InvalidAlgorithmParameterException(MESSAGES[0]);
        }
    }
    
    @Override
    public KeyPair generateKeyPair() {
    	KeyPair keyPair = null;
        XDHPrivateKeyImpl privateKey = null;
        XDHPublicKeyImpl publicKey = null;
        XECKey XDHKeyPair = null;

        try {
            long contextId = provider.getContextId();
            // With no earlier initialize, namedSpec is null, and the resulting exception lands in
            // the catch below like a native failure.
            XDHKeyPair = XECKey.generateKeyPair(contextId, namedSpec.getCurve());

            // Both halves wrap the same native key object; the public half also receives the
            // curve.
            privateKey = new XDHPrivateKeyImpl(provider, XDHKeyPair);
            publicKey = new XDHPublicKeyImpl(provider, XDHKeyPair, namedSpec.getCurve());

            keyPair = new KeyPair(publicKey, privateKey);

        } catch (Exception e) {
        	// Any failure is wrapped by the provider before it is thrown.
        	throw provider.providerException(MESSAGES[1], e);
        }

        return keyPair;
    }
}
