/*
 * Stand-in for the runtime's ibm.security.internal.spec.NamedParameterSpec, which no
 * registry serves: the spec that names the XDH curve by its key size.
 */
package ibm.security.internal.spec;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

public class NamedParameterSpec implements AlgorithmParameterSpec {

    private final String curve;

    public NamedParameterSpec(int keysize) {
        if (keysize == 255) {
            curve = "X25519";
        } else if (keysize == 448) {
            curve = "X448";
        } else {
            throw new InvalidParameterException("No XDH curve has the key size " + keysize);
        }
    }

    public String getCurve() {
        return curve;
    }
}
