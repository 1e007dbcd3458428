/*
 * Writes EquipmentResolutionFactors to a text file and reads them back. The layout is a title
 * line, name=value header lines and a dashed separator, then seven rows of hourly table numbers.
 * Each table follows with a dashed title, a class-mix row led by -1, a blank line and one row per
 * length bin led by its index. load walks the lines by position, so the two methods must keep the
 * same layout.
 */
package solvedex.gcfreader.length2typeclass;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class StorageIO {
	private final File toFile;
	public static final int VERSION = 1;
	
	StorageIO(File file) { toFile = file; }
	
	public static StorageIO create(File f) {
		return new StorageIO(f);
	}
	
	public void store(EquipmentResolutionFactors factors) throws Exception {
		DecimalFormatEnum df = DecimalFormatEnum.df4;
		PrintWriter out = new PrintWriter(toFile);
		try {
			out.println("----- GCFM LENGTH TO VCLASS FACTORS -----");
			out.println("version="+VERSION);
			out.println("tables="+factors.numberOfTables());
			out.println("maxclass="+factors.maxVehClass());
			out.println("meters="+factors.numberOfMeters());
			if(factors.classSystemName!=null) {
				out.println("name="+factors.classSystemName);
			}
			out.println("----- Hourly Table Assignments -----");
			for(int dow=0; dow < 7; dow++) {
				out.print(dow);
				for(int hod=0; hod < 24; hod++) {
					out.print(',');
					out.print(factors.tableUsedPerDOW_HOD[dow][hod]);
				}
				out.println();
			}
			for(int t=0; t < factors.numberOfTables(); t++) {
				out.println("----- Table "+t+" -----");
				EquipmentResolutionTable table = factors.getTable(t);
				// -1 fills the index column so the mix row has the same shape as the bin rows,
				// whose first column is the bin index.
				out.print(-1);
				for(int vc=0; vc <= factors.maxVehClass();vc++) {
					out.print(',');
					out.print(df.apply(table.classMix[vc]));
				}
				out.println();
				out.println();
				for(int m=0;m < table.numberOfMeters();m++) {
					out.print(m);
					for(int vc=0; vc <= table.maxVehClass();vc++) {
						out.print(',');
						out.print(df.apply(table.cells[m][vc].fraction));
					}
					out.println();
				}
				out.flush();
			}
		} finally {
			out.close();
		}
	}
	
	public EquipmentResolutionFactors load() throws Exception {
		List<String> lines = CopyUtils.loadStrings(toFile, false);
		int line=0;
		// Skips the title line.
		line++;
		HeaderLines headerLines= new HeaderLines();
		while(!lines.get(line).startsWith("-----")) {
			headerLines.set(lines.get(line++));
		}
		// Steps past the dashed separator that ends the header.
		line++;
		// Sizes come from the header's meters and maxclass values.
		EquipmentResolutionFactors result = new EquipmentResolutionFactors(headerLines.numMeters, headerLines.maxclass);
		result.classSystemName = headerLines.name;
		for(int dow=0;dow < 7;dow++) {
			int[] hourAsignments = RawFmtUtils.splitInt(lines.get(line), ',');
			line++;
			for(int hod=0; hod < 24; hod++) {
				// Column 0 holds the day index, so hour hod is in column hod+1.
				result.tableUsedPerDOW_HOD[dow][hod] = hourAsignments[hod+1];
			}
		}
		for(int t=0;t < result.numberOfTables();t++) {
			// Steps over the dashed table title line.
			line++;
			EquipmentResolutionTable table = result.getTable(t);
			double[] mix = RawFmtUtils.splitDouble(lines.get(line), ',');
			for(int i=0;i <= result.maxVehClass();i++) {
				// mix[0] is the -1 placeholder, so class i is in column 1+i.
				table.classMix[i] = mix[1+i];
			}
			line++;
			for(int meter=0;meter < result.numberOfMeters();meter++) {
				double[] cValues = RawFmtUtils.splitDouble(lines.get(line), ',');
				line++;
				for(int vclass=0;vclass <= result.maxVehClass();vclass++) {
					table.cells[meter][vclass].fraction = cValues[1+vclass];
				}
			}
		}
		return result;
	}
}
