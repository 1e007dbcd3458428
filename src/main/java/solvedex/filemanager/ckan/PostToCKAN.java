/*
 * Uploads a local file to a CKAN package: the constructor stores the host, API key and HttpUtils,
 * and each send call builds a fresh CKANFileStore from them and posts the given file to the given
 * package id.
 */
package solvedex.filemanager.ckan;

import com.vaultagemedia.io.HttpUtils;

import java.io.File;
import java.util.function.DoublePredicate;

import org.ckan.CKANFileStore;

public class PostToCKAN implements AutoCloseable {

    private final String host;
    private final String apiKey;
    private final HttpUtils http;

    public PostToCKAN(String host, String apiKey, HttpUtils http) {
        this.host = host;
        this.apiKey = apiKey;
        this.http = http;
    }

    public void send(
            File sendFile,
            String package_id,
            DoublePredicate callback) throws Exception {
        CKANFileStore store = new CKANFileStore(this.host, this.apiKey, http);
        store.postNewFile(package_id, sendFile);
    }

    @Override
    public void close() throws Exception {

    }
}
