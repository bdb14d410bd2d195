/*
 * Drives the provider only through KeyPairGenerator and KeyAgreement, passing the provider
 * instance to getInstance. The first test checks that both sides agree on X25519 and X448 secrets
 * of the right length, and that the buffer and SecretKey forms of generateSecret match. The other
 * tests expect specific exceptions for bad key sizes or specs, foreign keys, wrong call order,
 * short buffers and unknown secret algorithms.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import ibm.security.internal.spec.NamedParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.ShortBufferException;

import org.junit.Test;

public class XDHTest {

    /**
     * Handed straight to getInstance, so it never has to be registered with Security. Each test
     * gets its own instance and so its own lazily made ICC context.
     */
    private final IBMJCEPlusProvider provider = new IBMJCEPlusProvider();

    private KeyPair pair(int keysize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("XDH", provider);
        generator.initialize(keysize);
        return generator.generateKeyPair();
    }

    /**
     * Returns an agreement that has taken its final phase, ready for generateSecret.
     */
    private KeyAgreement agreement(KeyPair own, KeyPair peer) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("XDH", provider);
        agreement.init(own.getPrivate());
        agreement.doPhase(peer.getPublic(), true);
        return agreement;
    }

    @Test
    public void bothSidesAgreeOnTheSecret() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("XDH", provider);
        generator.initialize(new NamedParameterSpec(255));
        KeyPair alice = generator.generateKeyPair();
        KeyPair bob = generator.generateKeyPair();

        KeyAgreement aliceSide = agreement(alice, bob);
        byte[] secret = aliceSide.generateSecret();
        // X25519 secrets are 32 bytes long and X448 secrets are 56.
        assertEquals(32, secret.length);
        assertArrayEquals(secret, agreement(bob, alice).generateSecret());

        byte[] buffer = new byte[40];
        aliceSide.doPhase(bob.getPublic(), true);
        // Offset 8 plus 32 bytes ends exactly at the buffer's length of 40.
        assertEquals(32, aliceSide.generateSecret(buffer, 8));
        assertArrayEquals(secret, java.util.Arrays.copyOfRange(buffer, 8, 40));
        aliceSide.doPhase(bob.getPublic(), true);
        assertArrayEquals(secret, aliceSide.generateSecret("").getEncoded());

        KeyPair carol = pair(448);
        KeyPair dave = pair(448);
        byte[] x448 = agreement(carol, dave).generateSecret();
        assertEquals(56, x448.length);
        assertArrayEquals(x448, agreement(dave, carol).generateSecret());
    }

    @Test
    public void onlyTheProvidersOwnClassesPass() {
        assertTrue(IBMJCEPlusProvider.isOwnClass(XDHKeyAgreement.class));
        assertFalse(IBMJCEPlusProvider.isOwnClass(String.class));
        assertFalse(IBMJCEPlusProvider.isOwnClass(XDHTest.class));
    }

    @Test
    public void keyPairGenerationRefusesWhatItCannotMake() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("XDH", provider);
        // 256 is neither 255 nor 448.
        assertThrows(InvalidParameterException.class, () -> generator.initialize(256));
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> generator.initialize(new ECGenParameterSpec("secp256r1")));
        // With no initialize having succeeded, generateKeyPair is expected to throw
        // ProviderException rather than fall back to a default curve.
        assertThrows(ProviderException.class, generator::generateKeyPair);
    }

    @Test
    public void keyAgreementRefusesWhatItCannotDo() throws Exception {
        KeyPair alice = pair(255);
        KeyPair bob = pair(255);
        // SunEC keys are not this provider's keys, so they serve to check that foreign keys are
        // refused.
        KeyPair sunEC = KeyPairGenerator.getInstance("X25519", "SunEC").generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("XDH", provider);

        assertThrows(IllegalStateException.class, () -> agreement.doPhase(bob.getPublic(), true));
        agreement.init(alice.getPrivate());
        // The refused peer leaves the agreement with no phase done, so the generateSecret on the
        // next line is expected to fail with IllegalStateException.
        assertThrows(InvalidKeyException.class, () -> agreement.doPhase(sunEC.getPublic(), true));
        assertThrows(IllegalStateException.class, () -> agreement.generateSecret());
        // XDH has a single phase, so a doPhase that is not the last one is refused.
        assertThrows(IllegalStateException.class, () -> agreement.doPhase(bob.getPublic(), false));
        assertThrows(ShortBufferException.class, () -> agreement.generateSecret(null, 0));
        // 40 minus offset 9 leaves 31 bytes, one short of the 32 needed.
        assertThrows(ShortBufferException.class, () -> agreement.generateSecret(new byte[40], 9));
        assertEquals(32, agreement.generateSecret(new byte[32], 0));
        assertThrows(NoSuchAlgorithmException.class, () -> agreement.generateSecret("AES"));
        assertThrows(NoSuchAlgorithmException.class, () -> agreement.generateSecret((String) null));

        // The X25519 private key and the X448 peer are expected to pass doPhase and fail only at
        // generateSecret.
        assertThrows(IllegalStateException.class, () -> agreement(alice, pair(448)).generateSecret());
        assertThrows(InvalidKeyException.class, () -> agreement.init(sunEC.getPrivate()));
    }
}
