/*
 * Supplies branding resources for the file manager: organization properties read from a
 * META.PROPERTIES resource, plus a logo and a sign-in badge image. loadInternal must run first,
 * because it chooses which image path each CobrandingImage uses; before it runs, the built-in
 * defaults apply.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexOrganizationCobranding;
import solvedex.gcfreader.GCFReaderResourceFileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.scene.image.Image;

public class GCFM_Cobranding extends SolveDexOrganizationCobranding {
	private static final long serialVersionUID = 1L;
	private String propsUrl = "/solvedex/filemanager/cobrand/META.PROPERTIES";
	private CobrandingImage logoImg = new CobrandingImage(
			"/solvedex/filemanager/assets/logo_on_white_background.png",
			"/solvedex/filemanager/cobrand/logo.png",
			"/solvedex/filemanager/cobrand/logo.jpg"
			);
	private CobrandingImage badge = new CobrandingImage(
			"/solvedex/filemanager/assets/gc_logo_signedin.png",
			"/solvedex/filemanager/cobrand/badge.png",
			"/solvedex/filemanager/cobrand/badge.jpg"
			);
	final GCFileManagerResourceFileHelper helper;
	
	public String getSignInBadge() {
		return badge.currentURL;
	}
	
	public GCFM_Cobranding(final GCFileManagerResourceFileHelper h) {
		helper = h;
	}
	
	
	
	
	/**
	 * currentURL starts at the default and is replaced by the first alternative that loads.
	 */
	static class CobrandingImage {
		public final String[] alternativeURLs;
		public final String defaultURL;
		public String currentURL;

		CobrandingImage(final String def, String...alts) {
			defaultURL = def; 
			alternativeURLs = alts;
			currentURL = def;
		}
	}
	
	
	public boolean loadInternal() {
		// Returns true only when the properties loaded and applied without an exception. The image
		// search runs either way.
		boolean result=false;
		try {
			Properties props = helper.getProperties(propsUrl);
			this.setFromProperties(props);
			result = true;
			
		}
		catch (Exception e) {
			// do nothing.
		}
		
		
		// Alternatives are tried in order, for example PNG before JPG, and the first one that
		// loads wins. If none load, currentURL stays the default.
		for (String logoUrl : logoImg.alternativeURLs) {
			try {
				loadImageResource(logoUrl);
				logoImg.currentURL = logoUrl;
				break;
			} 
			catch (Exception e) {
				// do nothing.
			}
		}
		
		for (String badgeUrl : badge.alternativeURLs) {
			try {
				loadImageResource(badgeUrl);
				badge.currentURL = badgeUrl;
				break;
			} 
			catch (Exception e) {
				// do nothing.
			}
		}
		
		return result;
	}
	
	public Image logoImage() {
		try {
			// Returns null when the chosen image cannot be loaded.
			return loadImageResource(logoImg.currentURL);
		} 
		catch (Exception e) {
			return null;
		}
	}
	
	public static InputStream getLogoDataSupplyPNG(final GCFReaderResourceFileHelper h) {
		String logoDataSupplyUrlDefault = "/solvedex/filemanager/assets/gc_datasupply.png";
		return h.getResourceAsStream(logoDataSupplyUrlDefault);
	}
	


	private Image loadImageResource(final String url) throws IOException {
		return helper.getImage(url);
	}
}
