/*
 * Serves vehicle classes that were precomputed and saved to a text file instead of computed by a
 * model. load reads the first line as a ClassifiedVehTypeDef and the second as a description. Each
 * later "trajectoryID,class" line fills a map, and store writes the same layout back.
 * getObjectClass looks a trajectory up in that map and returns 0 when it is absent. The COCO and
 * well-known-type lookups return fixed defaults.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.vrmodel.VREngineClassifier;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VREngineClassifier_LoadedFromFile implements VREngineClassifier {
	 
	/**
	 * The class definition reported through getId and assignTo. In set(long, int) the parameter
	 * named TC shadows this field and is only the class number.
	 */
	final ClassifiedVehTypeDef TC;
	
	private final Map<Long, Integer> allClassesByTrajectory = new HashMap<Long, Integer>();
	
	final String description;
	
	VREngineClassifier_LoadedFromFile(final String tcStr, final String desc)
	{
		TC = new ClassifiedVehTypeDef();
		if (tcStr != null)
		{
			// Without a definition line the default-constructed definition is kept.
			TC.fromLine(tcStr);
		}
		this.description = desc;
	}
	
	VREngineClassifier_LoadedFromFile()
	{
		this(null, null);
	}
	
	/**
	 * Used only by load; a non-numeric ID or class throws NumberFormatException out of load.
	 */
	private void set(String[] nv)
	{
		set(Long.parseLong(nv[0]), Integer.parseInt(nv[1]));
	}
	
	public void set(final long trajID, final int TC)
	{
		allClassesByTrajectory.put(trajID, TC);
	}

	@Override
	public String getId() {
		return TC.getName();
	}
	
	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public void assignTo(ClassifiedVehTypeDef target) {
		target.copyFrom(TC);
	}

	@Override
	public int getObjectClass(ObjectTrajectory traj) {
		final Integer tc = this.allClassesByTrajectory.get(traj.ID);
		return tc != null ? tc : 0;
	}
	
	@Override
	public int getObjectClassFromCoco(final int cocoClassIndex)
	{
		return 0;
	}
	
	@Override
	public SpecialClassificationCounter getWKTypeClassifier(final WKTypeClass typeClass)
	{
		return null;
	}
	
	public static VREngineClassifier load(final File f) throws IOException
	{
		if (!f.exists()) return null;
		final List<String> lines = CopyUtils.loadStrings(f);
		// A missing file, or one with fewer than the two header lines, yields null rather than an
		// empty classifier.
		if (lines.size() < 2) return null;
		
		final VREngineClassifier_LoadedFromFile result = new VREngineClassifier_LoadedFromFile(lines.get(0), Nullifier.nullify(lines.get(1)));
		
		// Lines 0 and 1 hold the class definition and the description
		for(int i=2;i<lines.size();i++)
		{
			final String line = lines.get(i);
			// Lines of two characters or fewer are skipped; lines that do not split into exactly
			// two fields are ignored, and a repeated ID keeps the last class read.
			if (line.length() > 2)
			{
				final String[] nv = RawFmtUtils.split(line, ',');			
				if (nv.length == 2) result.set(nv);
			}
		}
		return result;
	}
	
	private String toTCString()
	{
		// The definition's fields are joined by commas with nulls written through
		// Nullifier.notNull, giving the single first line that load hands to fromLine.
		final String[] tc = TC.write();
		final StringBuilder result = new StringBuilder();
		for(int i=0;i<tc.length;i++)
		{
			if (i>0) result.append(',');
			result.append(Nullifier.notNull(tc[i]));
		}
		
		return result.toString();
	}
	
	public void store(final File f) throws Exception
	{
		final PrintWriter out = new PrintWriter(f);
		try
		{
			out.println( toTCString() );
			out.println(Nullifier.notNull(this.description));
			// Entries come out in HashMap order, not in the order they were read or set.
			for(final Map.Entry<Long, Integer> e : allClassesByTrajectory.entrySet())
			{
				out.print(e.getKey());
				out.print(',');
				out.println(e.getValue());
				out.flush();
			}
		}
		finally
		{
			out.close();
		}
	}
}
