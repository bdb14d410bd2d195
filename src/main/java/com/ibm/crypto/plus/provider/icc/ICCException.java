package com.ibm.crypto.plus.provider.icc;

import java.util.Hashtable;
import java.util.Map;

public final class ICCException extends Exception {

	private static final long serialVersionUID = -3104732494450550839L;

	/**
    * Indicates that the FIPS mode is invalid.
    */
   public static final int GKR_FIPS_MODE_INVALID = 1;

   /**
    * Indicates that attaching to the ICC failed.
    */
   public static final int GKR_ICC_ATTACH_FAILED = 2;

   /**
    * Indicates bad padding at the end of a decryption.
    */
   public static final int GKR_DECRYPT_FINAL_BAD_PADDING_ERROR = 3;

   /**
    * Indicates that an error has occurred, but no specific error code describes it.
    */
   public static final int GKR_UNSPECIFIED = -2147483648;

   private static final Map<Integer, String> errorCodeMap;
   private static final String strings[];

   public ICCException(String s) {
      super(s);
      code = ICCException.GKR_UNSPECIFIED;
   }

   public ICCException(int code) {
      super(ICCException.describeCode(code));
      this.code = code;
   }

   /**
    * *********************************************************************
    * getCode Returns the error code associated with this exception.
    * *********************************************************************
    */
   public int getCode() {
      return code;
   }

   /**
    * *********************************************************************
    * describeCode Returns a description of the error code.
    * *********************************************************************
    */
   static String describeCode(int code) {
      String s = ICCException.errorCodeMap.get(code);
      if (s == null) {
         s = strings[2] + Integer.toHexString(code);
      }
      return s;
   }

   /**
    * *********************************************************************
    * buildErrorCodeMap Builds a hashtable which maps ICC error codes
    * to their descriptions.
    * *********************************************************************
    */
   private static Map<Integer, String> buildErrorCodeMap() {
      Map<Integer, String> h = new Hashtable<>();
      h.put(ICCException.GKR_FIPS_MODE_INVALID, strings[1]);
      h.put(ICCException.GKR_ICC_ATTACH_FAILED, strings[0]);
      return h;
   }

   private int code;

   // Decodes the XOR-masked string table, then builds the error code map from it
   static {
      String s[] = new String[3];
      String encoded[] = { "", "", "" };
      for (int idx = 0; idx < encoded.length; idx++) {
         char buff[] = encoded[idx].toCharArray();
         for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= "5\006V7\n".charAt(i % 5);

         s[idx] = (new String(buff)).intern();
      }
      strings = s;
      errorCodeMap = buildErrorCodeMap();
   }
}
