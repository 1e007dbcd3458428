/*
 * Lists the file formats the importer knows, each with a description, an importer helper class and
 * a flag for whether it can be imported. Detection works on the lower-cased file name: by default
 * a format matches when the name ends with the constant's name, and some constants widen or
 * replace that check. getFormat asks each constant in declaration order and takes the first whose
 * test passes, so the order of the constants decides which format wins.
 */
package solvedex.filemanager.importdata;

import solvedex.domod.TimeframeIO;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcconvert.KMLToStationConverter;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public enum SupportedImportFormat implements Predicate<File>
{
	json("GeoJSON (saved links)", Import_GEOJSON.class, true),
	mp4("MP4", Import_MP4.class, false),
	kml("KML", Import_KML.class, true) 
	{
		@Override public boolean matches(final String lwrCase)
		{
			if(lwrCase.endsWith(this.getOtherExt()) || KMLToStationConverter.matchName(lwrCase))
				return true;
			else
				return super.matches(lwrCase);
		}
		
		@Override public String getOtherExt() { return "kmz"; }
	},
	smm("SMM", Import_SMM.class, true),
	shp("SHP", Import_SHP.class, true),
	csv("CSV", Import_CSVStation.class, true) 
	{
		// Never auto-detected, so getFormat never returns csv.
		@Override public boolean test(File f) { return false; }
	},	
	txt("SOLVEDEX Format", Import_GCF.class, true)
	{
		@Override
		public boolean test(final File f)
		{
			if(!this.matches(f.getName().toLowerCase()))
				return false;

			// A txt suffix alone is not enough: the file is accepted only if the decoder loads it
			// without throwing, and any exception simply means no match.
			try { RawTrafficDataFileTXTDecoder.loadFromFile(f, false); return true; }		
			catch(final Exception e) { return false; }
		}

		@Override
		public String getStationID(final File f)
		{
			// The station ID is parsed out of the file name, not out of the file contents.
			final RawTrafficDataFilename fn = new RawTrafficDataFilename(f.getName());
			return fn.getStationID();
		}
	},
	gcf("SOLVEDEX Zipped Format", Import_GCFZIP.class, true)
	{
		@Override
		public boolean test(final File f)
		{
			return this.matches(f.getName().toLowerCase());
		}
	},
	dat("DAT", Import_CSVCounts.class, true) { @Override public boolean test(File f) { return false; } },
	png("PNG Image",Import_JPG.class, true),
	jpg("JPG Image",Import_JPG.class, true) {
		@Override public boolean matches(final String lwrCase)
			{
				if(lwrCase.endsWith(this.getOtherExt()))
					return true;
				else
					return super.matches(lwrCase);
			}

		@Override public String getOtherExt() { return "jpeg"; }
	},
	heic("HEIC Image",Import_JPG.class, true),	
	avi("AVI",null, false),
	tfzip("Timeframes",Import_ZIPTimeframes.class, true){
			@Override public boolean matches(final String lwrCase) { return TimeframeIO.isZipFilename(lwrCase); }
		};

	public final Class importerClass;
	public final String desc;
	public final boolean canImport;

	SupportedImportFormat(final String d, final Class c, final boolean canImport) 
	{ 
		desc=d;
		importerClass=c;
		this.canImport = canImport;
	}
	
	public Import_AbstractHelper newHelper() throws Exception
	{
		// Reflectively calls the importer class's public no-argument constructor, so each call
		// yields a new helper.
		return (Import_AbstractHelper) importerClass.getConstructor().newInstance();
	}
	
	/**
	 * Plain suffix test without a dot, so for example "report.geojson" ends with "json" and
	 * matches json.
	 */
	public boolean matches(final String lwrCase) { return lwrCase.endsWith(this.name()); }
	
	@Override public boolean test(final File f) { return this.matches(f.getName().toLowerCase()); }
	
	public String getOtherExt() { return null; }

	public String getDescription() { return desc; }
	
	public static SupportedImportFormat getFormat(final File f)
	{
		for(SupportedImportFormat result : SupportedImportFormat.values())
		{
			if(result.test(f))
				return result;
		}
		return null;
	}
	
	public String getStationID(final File f)
	{
		return null;
	}

	/**
	 * One row per extension: jpg yields {jpg, JPG Image} and {jpeg, JPG Image (alt)}, while
	 * formats without an alternative yield a single row.
	 */
	public List<String[]> getInfo()
	{
		final ArrayList<String[]> result=new ArrayList<>();
		result.add(new String[] {this.name(),this.getDescription()});
		final String otherExt=this.getOtherExt();
		if(otherExt!=null)
			result.add(new String[] {otherExt,this.getDescription()+" (alt)"});
		return result;
	}
}
