/*
 * Chooses and runs a station converter for an input file. findConverter first lets each binary
 * format claim the file by name. It then reads up to two lines and offers them to each text format
 * in declaration order, returning the first converter that accepts, or null. exec builds a
 * converter from the format key, turns the input into station headers and writes each one as a
 * header-only file. apply wraps exec and rethrows checked failures as RuntimeException.
 */
package solvedex.gcconvert;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class InternalFormatExec implements GCConvertExec {
	
	public final TabularStationConverter c;
	
	/**
	 * Declaration order is the probe order in findConverter. getID drops everything from the last
	 * underscore, so geojson_station gives "geojson".
	 */
	public  enum InternalFormatFactoryEnum {
		csv_station {
			@Override public TabularStationConverter createConverter() {
				return new CSVToStationConverter();
			}
			// A first line starting with "{" or "<" is rejected so that JSON and XML fall through
			// to later formats. Any other first line goes to the delimited-text parser.
			@Override public TabularStationConverter initConverter(String firstLine, String secondLine, File f) {
				if(firstLine.startsWith("{") || firstLine.startsWith("<") ) {
					// this isn't drawn from text.
					return null;
				} else {
					CSVToStationConverter result = CSVToStationConverter.createForUserInput(firstLine, secondLine);
					return result;
				}
			}
		},
		kml_station {
			@Override public TabularStationConverter createConverter() {
				return new KMLToStationConverter();
			}
			@Override public TabularStationConverter initConverter(String firstLine, String secondLine, File f) {
				KMLToStationConverter result = new KMLToStationConverter();
				if(result.matches(firstLine, f) ) {
					return result;
				} else {
					return null;
				}
			}
		},
		shp_station {
			@Override public boolean isText() {return false;}
			// Claims a file only by its .shp extension, compared case-insensitively.
			@Override protected TabularStationConverter initBinaryConverter(File f) {
				if(f.getName().toLowerCase().endsWith(".shp")) {
					return new SHPToStationConverter();
				} else {
					return null;
				}
			}
			
			@Override public TabularStationConverter createConverter() {
				return new SHPToStationConverter();
			}
			// Never accepts a file in the text pass; this format is claimed only in the binary
			// pass.
			@Override public TabularStationConverter initConverter(String firstLine, String secondLine, File f) {
				return null;
			}
		},
		geojson_station {
			@Override public TabularStationConverter createConverter() {
				return new GeoJSONToStationConverter();
			}
			@Override public TabularStationConverter initConverter(String firstLine, String secondLine, File f) {
				GeoJSONToStationConverter result = new GeoJSONToStationConverter();
				if(result.matches(firstLine, f) ) {
					// Columns are named from the first feature's property keys, and each
					// description is set to that feature's value. For example, "name":"Main St"
					// gives column name with description "Main St".
					result.schema.setCols(result.getFirstObjectProperties().keySet());
					for(String k : result.getFirstObjectProperties().keySet()) {
						TabularStationConverterSchema.TabularUnknownStationColumn col = result.schema.getColFromName(k);
						if(col != null) {
							Object o = result.getFirstObjectProperties().get(k);
							col.description = o != null ? o.toString() : null;
						}
					}
					
					return result;
				} else {
					return null;
				}
			}
		},
		;
		public final String getID() {
			int pos = name().lastIndexOf('_');
			return name().substring(0, pos);
		}
		public boolean isText() { return true; }
		protected TabularStationConverter initBinaryConverter(File f) {
			return null;
		}

		public abstract TabularStationConverter initConverter(String firstLine, String secondLine, File f);
		
		public abstract TabularStationConverter createConverter();
	}

	private InternalFormatExec(TabularStationConverter c) {
		this.c = c;
	}
	
	/**
	 * key must be a full constant name such as "csv_station", not the shorter getID form. Unknown
	 * keys make valueOf throw IllegalArgumentException.
	 */
	public static final InternalFormatExec createConverter(String key) {
		return new InternalFormatExec(InternalFormatFactoryEnum.valueOf(key).createConverter());
	}
	
	public static InternalFormatExec findConverter(File f) throws Exception {
		for( InternalFormatFactoryEnum fmt : InternalFormatFactoryEnum.values() ) {
			if(fmt.isText()) continue; // skip text formats.
			TabularStationConverter cf = fmt.initBinaryConverter( f );
			if(cf != null) {
				return new InternalFormatExec(cf);
			}
		}
		// An empty file leaves both lines null, and a one-line file leaves secondLine null.
		String firstLine = null;
		String secondLine = null;
		LineNumberReader lnr = new LineNumberReader(new FileReader(f)); 
		try {
			firstLine = lnr.readLine();
			if(firstLine != null) {
				secondLine = lnr.readLine();
			}
		}
		finally {
			lnr.close();
		}
		for( InternalFormatFactoryEnum fmt : InternalFormatFactoryEnum.values() ) {
			if(!fmt.isText()) continue; // skip binary formats.
			TabularStationConverter cf = fmt.initConverter(firstLine, secondLine, f );
			if(cf != null) {
				return new InternalFormatExec(cf);
			}
		}
		return null;
	}

	public final List<File> exec(ConvertInstructions in) throws Exception {
			// This local c shadows the field, so exec uses a fresh converter built for
			// in.formatKey.
			InternalFormatExec c = InternalFormatExec.createConverter(in.formatKey);
			Iterable<RawTrafficDataHeader> headers = c.c.apply(in.inputTrafficData);
			ArrayList<File> result = new ArrayList<>();
			for(RawTrafficDataHeader h : headers) {
				RawTrafficData rtd = new RawTrafficData(h);
				// Records the input file's name as a source in each written header.
				rtd.header.F.FV.addSource(in.inputTrafficData.getName());
	
		        // The output file name comes from the station ID and is marked header-only.
		        RawTrafficDataFilename fileName = RawTrafficDataFilename.create(h.S.SI.toString(), null, WKTimelessFileID.headeronly.ID);
		        
		        File f = new File(in.outputDir, fileName.toString());
		        RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		        
				result.add(f);
				
			}
			return result;
	}

	public String getID() {
		return c.getID();
	}

	@Override public void setCallback(GCConvertCommandCallback callback) {
		c.setShouldContinue( callback );
	}

	@Override public final List<File> apply(ConvertInstructions t) {
		try {
			return exec(t);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


}
