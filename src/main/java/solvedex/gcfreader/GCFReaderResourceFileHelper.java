package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GCFReaderResourceFileHelper {

	
	public InputStream getResourceAsStream(String url) {
		return getClass().getResourceAsStream(url);
	}

	/**
	 * @param propsUrl
	 * @return the loaded properties, or null if the resource file is not present
	 * @throws IOException
	 * 
	 */
	public Properties getProperties(String propsUrl) throws IOException {
		InputStream input = getResourceAsStream(propsUrl);

		if (input == null) return null;

		Properties props = new Properties();
		try {
			props.load(input);
		} finally {
			input.close();
		}
		return props;
	}

	/**
	 * @param path
	 * @return the URI of the resource, or null if it was not found
	 * @throws Exception
	 */
	public URI getURI(String path) throws Exception {
		URL url = getClass().getResource(path);
		return url != null ? url.toURI() : null;
	}

	/**
	 * lists the resource at the given path and its direct children, inside a jar or on disk.
	 * @param path
	 * @param match e.g. <code>Files.isDirectory</code> 
	 * @return an empty list if the path is null or the resource wasn't found
	 * @throws Exception
	 */
	public List<Path> listFiles(String path, Predicate<Path> match) throws Exception {
        List<Path> result = new ArrayList<>();
        
        // A null path or a missing resource gives an empty list, not an exception.
        if (path == null) return result;
        
        URI uri = getURI(path);
		if (uri == null) return result;
        
        // Jar resources need a zip file system; any scheme other than jar or file gives an empty
        // list.
        if (uri.getScheme().equals("jar")) {
            FileSystem fs = getFileSystem(uri);
            // "jar:file:/a.jar!/dir" yields "/dir" as the path inside the archive.
            Path myPath = fs.getPath(uri.getSchemeSpecificPart().split("!")[1]);
            // Depth 1 includes the path itself as well as its direct children, subject to match.
            try (Stream<Path> walk = Files.walk(myPath, 1)) {
                for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
                	Path p = it.next();
					if (match.test(p))
                    result.add(p);
                }
            }
        } else if (uri.getScheme().equals("file")) {
            Path myPath = Paths.get(uri);
            try (Stream<Path> walk = Files.walk(myPath, 1)) {
                for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
                	Path p = it.next();
					if (match.test(p))
	                    result.add(p);
                }
            }
        }
        
        return result;
    }

	/**
	 * Reuses a zip file system already open for this jar, since opening a second one fails; a new
	 * one stays open.
	 */
	private FileSystem getFileSystem(URI uri) throws Exception {
        try {
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(uri, Collections.<String, String>emptyMap());
        }
    }

	/**
	 * @param path
	 * @return the lines of the resource
	 * @throws Exception
	 */
	public List<String> loadStrings(String path) throws Exception {

		// A missing resource makes the stream null, and close in finally then throws
		// NullPointerException.
		InputStream imgStream = getResourceAsStream(path);
		try {
			return CopyUtils.loadStrings(imgStream);
		} finally {
			imgStream.close();
		}
	}

}
