/*
 * Builds a private character array once at class load by XORing a string with a repeating
 * five-character key.
 */
package com.ibm.crypto.plus.provider.icc;

public class ICCDebug {

   private static final char decodedChars[];

   // Decodes the XOR-masked string
   static {
      char buff[] = "".toCharArray();
      for (int i = 0, len = buff.length; i < len; i++) {
         buff[i] ^= "\025\n\nY6".charAt(i % 5);
      }
      String s = (new String(buff)).intern();
      decodedChars = s.toCharArray();
   }

}
