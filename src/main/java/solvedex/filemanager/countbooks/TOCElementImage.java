/*
 * An image element that keeps its file path in the inherited fragmentID field and exposes it as a
 * String, File or URI. The constructor clears width and height, so the image starts with no
 * explicit size.
 */
package solvedex.filemanager.countbooks;

import java.io.File;
import java.net.URI;

/**
 * a static image on this document
 *
 */
public class TOCElementImage extends TOCElement {

    protected TOCElementImage(TOCElementPage p, String address) {
        super(p, TOCElementEnum.image);
        this.setAddress(address);
        this.layout.clearWidthAndHeight();
    }

    public String getAddress() {
        return this.fragmentID;
    }

    public File getAddressAsFile() {
        // A null address gives a null File, and therefore a null URI.
        if (this.getAddress() == null) {
            return null;
        }
        return new File(this.getAddress());
    }

    public URI getAddressAsURI() {
        File f = this.getAddressAsFile();
        // File.toURI resolves a relative path against the working directory, producing an absolute
        // file URI.
        return f != null ? f.toURI() : null;
    }

    public void setAddress(String value) {
        this.fragmentID = value;
    }
}
