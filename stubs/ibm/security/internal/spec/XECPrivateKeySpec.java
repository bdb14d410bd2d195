/*
 * Stand-in for the runtime's ibm.security.internal.spec.XECPrivateKeySpec, which no
 * registry serves: the key spec of an XDH private key. Nothing calls its members.
 */
package ibm.security.internal.spec;

import java.security.spec.KeySpec;

public class XECPrivateKeySpec implements KeySpec {
}
