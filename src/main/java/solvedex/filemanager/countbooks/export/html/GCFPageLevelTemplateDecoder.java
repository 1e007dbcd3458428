/*
 * Reads page-level section tags back into TOC elements: toTag builds a self-closing section tag
 * through the encoder, and decodeTOCElement finds the element by its data-gcfpageindex attribute,
 * then restores its title and layout from the title and style attributes.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.traffic.formats.RawFmtUtils;

public class GCFPageLevelTemplateDecoder 
{

	public static final String PREFIX = "<section";
	
	public static String toTag(TOCElement element) {
		return GCFPageLevelTemplateEncoder.toNormalTag(PREFIX,element,true);
	}
	
	public static TOCElement decodeTOCElement(TaggedFile.TagData tagData, TOCElementPage tocPage) {
	
		// The index attribute must be present and numeric, or parseInt throws.
		String index = tagData.getExtraDataAsXMLAttr("data-gcfpageindex");
		
			TOCElement result = tocPage.getElement(Integer.parseInt(index));
			String title = tagData.getExtraDataAsXMLAttr("title");
			if(title != null) result.setTitle(GCFPageLevelTemplateEncoder.codec.decode(title));
			
			String style = tagData.getExtraDataAsXMLAttr("style");
			if(style != null) {
				int top = 0, left = 0;
				// Entries that don't split into exactly two parts, or have other names, are
				// skipped; a trailing px is stripped, so "top: 120px" sets top to 120.
				String[] z = RawFmtUtils.split(style, ';');
				for(String s : z) {
					String[] ns = RawFmtUtils.split(s.trim(), ':');
					if(ns.length == 2) {
						if(ns[0].equalsIgnoreCase("top")) {
							String _top = ns[1].endsWith("px") ? ns[1].substring(0,ns[1].length() - 2) : ns[1];
							top = Integer.parseInt(_top.trim());
						} else if(ns[0].equalsIgnoreCase("left")){
							String _left = ns[1].endsWith("px") ? ns[1].substring(0,ns[1].length() - 2) : ns[1];
							left = Integer.parseInt(_left.trim());
						} else if(ns[0].equalsIgnoreCase("height")){
							String _height = ns[1].endsWith("px") ? ns[1].substring(0,ns[1].length() - 2) : ns[1];
							result.layout.heightPx = Integer.parseInt(_height.trim());
						} else if(ns[0].equalsIgnoreCase("width")){
							String _width = ns[1].endsWith("px") ? ns[1].substring(0,ns[1].length() - 2) : ns[1];
							result.layout.widthPx = Integer.parseInt(_width.trim());
						}
					}
				}
				// Position is set whenever a style attribute exists, so a missing top or left
				// becomes 0.
				result.layout.setPos(top, left);
			}
			
			return result;
	}
	
}
