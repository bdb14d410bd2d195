/*
 * Stand-in for the binding to the native ICC crypto library, which can't be had here.
 * It keeps the contexts and key pairs that the library would keep, each under an id,
 * and hands the real work to the JDK's own XDH implementation (provider "SunEC").
 */
package com.ibm.crypto.plus.provider.icc;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.KeyAgreement;

/**
 * Ids for contexts and key pairs come from one shared counter. CTX_getValue and both XECKEY
 * methods first require their context id to have been passed to registerContext. An unknown id, or
 * any provider failure, surfaces as an ICCException.
 */
final class NativeInterface {

   private static final String WORKER = "SunEC";

   private static final int INSTALL_PATH_KEY = 1;

   private static final int VERSION_KEY = 2;

   private static final AtomicLong nextId = new AtomicLong(1);

   private static final Map<Long, ICCContext> contexts = new ConcurrentHashMap<>();

   private static final Map<Long, KeyPair> keyPairs = new ConcurrentHashMap<>();

   private NativeInterface() {
   }

   static long initializeICC(boolean fips) {
      return nextId.getAndIncrement();
   }

   static void registerContext(ICCContext context) {
      contexts.put(context.getId(), context);
   }

   static String CTX_getValue(long id, int key) throws ICCException {
      find(contexts, id, "context");
      switch (key) {
         case INSTALL_PATH_KEY:
            return System.getProperty("java.home");
         case VERSION_KEY:
            return Security.getProvider(WORKER).getVersionStr();
         default:
            throw new ICCException("No context value has the key " + key);
      }
   }

   static String getLibraryBuildDate() {
      return System.getProperty("java.version.date");
   }

   static long XECKEY_generate(long contextId, String curve) throws ICCException {
      find(contexts, contextId, "context");
      try {
         long id = nextId.getAndIncrement();
         keyPairs.put(id, KeyPairGenerator.getInstance(curve, WORKER).generateKeyPair());
         return id;
      } catch (Exception e) {
         throw new ICCException(e.toString());
      }
   }

   // The handle names no state in this stand-in
   static byte[] XECKEY_computeECDHKey(long contextId, long handle, long peerPKeyId, long privatePKeyId)
         throws ICCException {
      find(contexts, contextId, "context");
      KeyPair peer = find(keyPairs, peerPKeyId, "key pair");
      KeyPair own = find(keyPairs, privatePKeyId, "key pair");
      try {
         KeyAgreement agreement = KeyAgreement.getInstance("XDH", WORKER);
         agreement.init(own.getPrivate());
         agreement.doPhase(peer.getPublic(), true);
         return agreement.generateSecret();
      } catch (Exception e) {
         throw new ICCException(e.toString());
      }
   }

   private static <T> T find(Map<Long, T> table, long id, String what) throws ICCException {
      T value = table.get(id);
      if (value == null)
         throw new ICCException("No " + what + " has the id " + id);
      return value;
   }
}
