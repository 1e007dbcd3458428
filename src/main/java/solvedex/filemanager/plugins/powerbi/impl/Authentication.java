/*
 * Holds the client identifier given at construction; it cannot change afterwards.
 */
package solvedex.filemanager.plugins.powerbi.impl;

public class Authentication {

    private final String client_id;

    public Authentication(String client_id) {
        this.client_id = client_id;
    }

}
