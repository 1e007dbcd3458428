/*
 * Mutable holder for a CKAN service address, null until assigned.
 */
package solvedex.gcfreader.config;

public class CKAN_Config {
    public String address;

    public CKAN_Config() {
    }
}
