/*
 * Holds the id under which the native library keeps a generated XDH key pair. The context id
 * chooses the ICC context for both generation and secret computation.
 */
package com.ibm.crypto.plus.provider.icc;

/**
 * An XDH key pair that the native library keeps under its id.
 */
public final class XECKey {

   private final long pkeyId;

   private XECKey(long pkeyId) {
      this.pkeyId = pkeyId;
   }

   public static XECKey generateKeyPair(long contextId, String curve) throws ICCException {
      return new XECKey(NativeInterface.XECKEY_generate(contextId, curve));
   }

   /**
    * Static and takes ids, so a caller passes getPKeyId of the peer's key and of its own key, not
    * XECKey objects.
    */
   public static byte[] computeECDHSecret(long contextId, long handle, long peerPKeyId, long privatePKeyId)
         throws ICCException {
      return NativeInterface.XECKEY_computeECDHKey(contextId, handle, peerPKeyId, privatePKeyId);
   }

   public long getPKeyId() {
      return pkeyId;
   }
}
