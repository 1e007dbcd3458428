/*
 * Loads three image location settings, byfilename, bylayer and bygeoid, from the parent's
 * image-directory registry properties when that file exists. bylayer yields one URI, while the two
 * ID-based items build a URI per file name or ID. Both return null instead of throwing when
 * conversion fails.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.net.URI;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Supplier;

public class ImagesRepository extends GCFReaderConfigurationParented {

	public final ImagesRepositorySupplier bylayer = new ImagesRepositorySupplier();
	public final ImagesRepositoryByID byfilename = new ImagesRepositoryByID();
	public final ImagesRepositoryByID bygeoid = new ImagesRepositoryByID();

	public ImagesRepository (GCFReaderConfiguration configuration) {
		super(configuration);
		// Without the registry file, or when loading fails below, the three items keep their unset
		// state.
		if (!parent.imgDirsRegistry.exists())
			return;
		try {
			Properties filePaths = CopyUtils.loadProperties(parent.imgDirsRegistry);
			byfilename.set(filePaths.getProperty("byfilename"));
			bylayer.set(filePaths.getProperty("bylayer"));
			bygeoid.set(filePaths.getProperty("bygeoid"));
		} catch (Exception ee) {
		}
	}

	public static class ImagesRepositorySupplier extends ImagesRepositoryItem implements Supplier<URI> {
		@Override public URI get() {
			try {
				return toURI();
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static class ImagesRepositoryByID extends ImagesRepositoryItem implements Function<String,URI> {
		@Override public URI apply (String fileName) {
			try {
				return toURI(fileName);
			} catch (Exception e) {
				return null;
			}
		}
	}

}
