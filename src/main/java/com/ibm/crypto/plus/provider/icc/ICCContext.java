/*
 * Wraps one native ICC session: createContext obtains a session id from NativeInterface, builds
 * the context and registers it before handing it out. Version and install path are fetched lazily
 * per context through CTX_getValue with the session id and a numeric key. The library build date
 * is fetched once for the whole class. Each lazy value uses an unlocked check followed by a locked
 * recheck, so the native call runs at most once per holder.
 */
package com.ibm.crypto.plus.provider.icc;

public final class ICCContext {

   private static final int NONE_KEY = 0;

   private static final int INSTALL_PATH_KEY = 1;

   private static final int VERSION_KEY = 2;

   // Unique sentinel object, compared by identity to detect values not yet loaded
   static final String EMPTY = new String();

   private static final boolean TRUE_VALUE = true;

   private static final boolean FALSE_VALUE = false;

   private long id;

   private boolean fips;

   private String iccVersion = EMPTY;

   private String iccInstallPath = EMPTY;

   private static String libraryBuildDate = EMPTY;

   public static ICCContext createContext(boolean fips) throws ICCException {
      // The native id must exist before construction, since every later value query passes it back
      // to native code.
      long id = NativeInterface.initializeICC(fips);

      ICCContext context = new ICCContext(id, fips);
      NativeInterface.registerContext(context);
      return context;
   }

   private ICCContext(long id, boolean fips) {
      this.id = id;
      this.fips = fips;
   }

   public long getId() {
      return id;
   }

   public boolean isFIPS() {
      return fips;
   }

   public String getICCVersion() throws ICCException {
      // Unlocked fast path; initVersion rechecks under the instance lock before querying native
      // code.
      if (iccVersion == EMPTY)
         initVersion();
      return iccVersion;
   }

   public String getICCInstallPath() throws ICCException {
      if (iccInstallPath == EMPTY)
         initInstallPath();
      return iccInstallPath;
   }

   public static String getLibraryBuildDate() {
      if (libraryBuildDate == EMPTY)
         initLibraryBuildDate();
      return libraryBuildDate;
   }

   private synchronized void initVersion() throws ICCException {
      if (iccVersion == EMPTY) {
         iccVersion = getValue(ICCContext.VERSION_KEY);
      }
   }

   private synchronized void initInstallPath() throws ICCException {
      if (iccInstallPath == EMPTY) {
         iccInstallPath = getValue(ICCContext.INSTALL_PATH_KEY);
      }
   }

   /**
    * Locks on the class rather than an instance because the cached date is shared by all contexts.
    */
   private static synchronized void initLibraryBuildDate() {
      if (libraryBuildDate == EMPTY) {
         libraryBuildDate = NativeInterface.getLibraryBuildDate();
      }
   }

   private String getValue(int key) throws ICCException {
      return NativeInterface.CTX_getValue(id, key);
   }

   @Override
   public String toString() {
      // Joins two table entries around the FIPS flag and the session id.
      return strings[1] + fips + strings[0] + id;
   }

   private static final String strings[];

   // Decodes the XOR-masked string table
   static {
      String s[] = new String[2];
      String encoded[] = { "", "" };
      for (int idx = 0; idx < encoded.length; idx++) {
         char buff[] = encoded[idx].toCharArray();
         // Each character is XORed with the key character at index i modulo 5, so the key repeats
         // every five characters.
         for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= "Y:i'-".charAt(i % 5);

         s[idx] = (new String(buff)).intern();
      }
      strings = s;
   }

}
