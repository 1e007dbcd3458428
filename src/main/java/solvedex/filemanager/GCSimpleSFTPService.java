/*
 * Contract for an SFTP uploader that connects with host, port, user and password, sends files
 * reporting progress, and closes.
 */
package solvedex.filemanager;

import java.io.File;
import java.util.function.DoublePredicate;

public interface GCSimpleSFTPService extends AutoCloseable {
    void connect(String hostname, int port, String username, String password) throws Exception;
    void send(File src, String targetPath, DoublePredicate onProgress) throws Exception;
}
