/*
 * Computes a Diffie-Hellman style shared secret over XEC keys by handing the work to the native
 * ICC layer through XECKey. engineInit must come first: it stores the native form of the local
 * private key, converting keys of other classes through a KeyFactory. engineDoPhase then records
 * the peer public key and marks the phase done. Every engineGenerateSecret variant leads into the
 * no-argument one, which checks this state, clears the phase flag and asks XECKey for the secret
 * using the provider's context id.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.crypto.plus.provider.icc.XECKey;

import ibm.security.internal.spec.XECPrivateKeySpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class XDHKeyAgreement extends KeyAgreementSpi {

    private long handle;
    /**
     * True between a successful doPhase and the next secret generation; the byte-array variant
     * sets it back when the output buffer is too small.
     */
    private boolean phaseDone = false;
    /**
     * Native form of the peer public key; each init clears it, so a new doPhase is needed after
     * every init.
     */
    private XECKey peerKey = null;
    private XECKey privateKey = null;
    private IBMJCEPlusProvider provider = null;

    // Messages are stored XOR-encoded and decoded once at class load
    private static final int[] MESSAGE_MASK = {66, 24, 28, 64, 98};
    private static final String[] MESSAGES = {
            decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
            decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
            decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage("")
    };

    /**
     * Each char is XORed with the mask entry at its index modulo the mask length, so the five mask
     * values repeat every five chars; the result is interned.
     */
    private static String decodeMessage(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ MESSAGE_MASK[index % MESSAGE_MASK.length]);
        }
        return new String(chars).intern();
    }

    public XDHKeyAgreement(IBMJCEPlusProvider provider) {
        // Only classes the provider recognizes as its own may be built; for any other class a
        // SecurityException that names the provider is thrown.
        if (! IBMJCEPlusProvider.isOwnClass(this.getClass())) {
            throw new SecurityException(MESSAGES[8] + provider.getName());
        }
        this.provider = provider;
    }

    @Override
    protected Key engineDoPhase(Key publicKey, boolean isLast) throws InvalidKeyException, IllegalStateException {
        // The peer key must already be this provider's XDH public key; unlike the private key in
        // init, other Key types are not converted.
        if (!(publicKey instanceof XDHPublicKeyImpl)) {
            throw new InvalidKeyException(MESSAGES[6]);
        } else if (privateKey == null) {
            throw new IllegalStateException(MESSAGES[7]);
        }
        
        XDHPublicKeyImpl xdhPublicKey = (XDHPublicKeyImpl) publicKey;
        peerKey = xdhPublicKey.getICCKey();
        phaseDone = true;

        // Only a single final phase is accepted, so a call with isLast false is an error.
        if (!isLast) {
            throw new IllegalStateException(MESSAGES[5]);
        }

        return null; // Need to return a value so return null
    }
    
    @Override
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        if (!phaseDone) {
            throw new IllegalStateException(MESSAGES[1]);
        }

        if (privateKey == null) {
            throw new IllegalStateException(MESSAGES[2]);
        }
        
        if (peerKey == null) {
            throw new IllegalStateException(MESSAGES[2]);
        }

        // Cleared before the native call, so each doPhase yields at most one secret, even when
        // that call fails.
        this.phaseDone = false;

        byte[] secret = null;

        try {
            secret = XECKey.computeECDHSecret(provider.getContextId(), handle, peerKey.getPKeyId(), privateKey.getPKeyId());
        } catch (ICCException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (Exception e) {
            throw provider.providerException(MESSAGES[0], e);
        }

        return secret;
    }
    
    @Override
    protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        SecretKey secretKey = null;

        if (algorithm == null) {
            throw new NoSuchAlgorithmException(MESSAGES[11]);
        }

        /*
         * Only a single algorithm name is accepted for retrieving the shared secret
         */
        if (algorithm.equals(MESSAGES[12])) { 
            // The raw secret bytes are wrapped unchanged in a SecretKeySpec under a fixed
            // algorithm name.
            byte[] key = engineGenerateSecret();
            secretKey = new SecretKeySpec(key, MESSAGES[13]);
        } else {
            throw new NoSuchAlgorithmException(MESSAGES[14]);
        }

        return secretKey;
    }

    @Override
    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
        if (!phaseDone) {
            throw new IllegalStateException(MESSAGES[9]);
        }

        if (sharedSecret == null) {
            throw new ShortBufferException(MESSAGES[10]);
        }

        byte[] secret = engineGenerateSecret();
        int length = secret.length;
        // Example: a 40-byte buffer at offset 10 leaves 30 bytes, so a 32-byte secret throws;
        // phaseDone is set back to true because the call above cleared it, which lets the caller
        // retry with a larger buffer.
        if (sharedSecret.length - offset < length) {
            this.phaseDone = true;
            throw new ShortBufferException(MESSAGES[10]);
        }
        System.arraycopy(secret, 0, sharedSecret, offset, length);

        // The return value is the number of bytes written, which is the secret's length.
        return length;
    }

    @Override
    protected void engineInit(Key key, SecureRandom parmSec) throws InvalidKeyException {
        try {
            // The random source is not used, and with a null spec the three-argument form raises
            // no parameter exception, so the catch stays empty.
            engineInit(key, null, parmSec);
        } catch (InvalidAlgorithmParameterException e) {
            /*
             * We do not have an AlgorithmParameterSpec so this exception should not occur but . . .
             */
        }
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec parmSpec, SecureRandom parmSec) throws InvalidKeyException, InvalidAlgorithmParameterException {
        Key privateKey = null;

        if (key instanceof XDHPrivateKeyImpl) {
            privateKey = key;
        } else {
            // Other key classes are read out as an XECPrivateKeySpec and rebuilt through a
            // KeyFactory; any failure in that chain becomes a single InvalidKeyException.
            try {
                KeyFactory kf = KeyFactory.getInstance(MESSAGES[4]);
                XECPrivateKeySpec ecpks = kf.getKeySpec(key, XECPrivateKeySpec.class);
                privateKey = kf.generatePrivate(ecpks);
            } catch (Exception ine) {
                throw new InvalidKeyException(MESSAGES[3]);
            }
        }

        // parmSpec is ignored and only the native key is kept; the peer is dropped so that a fresh
        // doPhase must follow.
        this.privateKey = ((XDHPrivateKeyImpl) privateKey).getICCKey();
        this.peerKey = null;
    }
}
