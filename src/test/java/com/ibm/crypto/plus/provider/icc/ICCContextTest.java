/*
 * Checks that a FIPS context and a plain context get different ids and report their modes. It also
 * checks the library version, install path and build date. The expected values are the ones
 * NativeInterface returns: SunEC's version string, the java.home property and the
 * java.version.date property.
 */
package com.ibm.crypto.plus.provider.icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.Security;

import org.junit.Test;

public class ICCContextTest {

    @Test
    public void contextsReportTheirModeAndTheLibrary() throws Exception {
        ICCContext fips = ICCContext.createContext(true);
        ICCContext plain = ICCContext.createContext(false);

        // NativeInterface.initializeICC takes each id from one increasing counter, which key pairs
        // also draw from.
        assertNotEquals(fips.getId(), plain.getId());
        assertTrue(fips.isFIPS());
        assertFalse(plain.isFIPS());
        assertEquals(Security.getProvider("SunEC").getVersionStr(), plain.getICCVersion());
        assertEquals(System.getProperty("java.home"), fips.getICCInstallPath());
        assertEquals(System.getProperty("java.version.date"), ICCContext.getLibraryBuildDate());
    }
}
