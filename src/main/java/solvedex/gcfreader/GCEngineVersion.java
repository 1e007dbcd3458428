/*
 * Holds the version and product strings as instance constants; toString returns the GUI version,
 * so concatenating an instance shows that value.
 */
package solvedex.gcfreader;

public class GCEngineVersion {

    public final String GUI = "2.1.47";

    public final String ENGINE = "0.9985";

    public final String COPYRIGHT = "Copyright " + new java.lang.String(Character.toChars(169)) + " 2026. Examplesoft. All rights reserved.";

    public final String PRODUCT_NAME = "SOLVEDEX File Manager";

    public String getLongProductName() {
        return PRODUCT_NAME;
    }

    public final String PRODUCT_NAME_SHORT = "GC File Manager";

    @Override
    public String toString() {
        return GUI;
    }
}
