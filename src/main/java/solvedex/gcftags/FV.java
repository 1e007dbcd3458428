/*
 * Exposes the header's system version record (header.F.FV) as text: its format version number, its
 * producer version, or one of its first four source filenames. The constructor string picks the
 * FVParam constant by exact name, so it must be lowercase, as the factory supplies it.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SystemVersion;

public class FV
	extends HeaderField
{
	
	private final FVParam param; 

	public FV(String param) {
		// valueOf throws IllegalArgumentException for an unknown name, which HeaderFieldFactory
		// turns into a null field.
		this.param = FVParam.valueOf(param);
	}

	@Override
	public void set(String value, RawTrafficDataHeader result)
			throws Exception 
	{
	}

	@Override
	public String get(RawTrafficDataHeader header)
		throws Exception 
	{
		return param.get(header.F.FV);
	}

	enum FVParam {
		gcversion {
			@Override
			public String get(SystemVersion fv) {
				return Integer.toString(fv.formatVersion);
			}
		},
		producer {
			@Override
			public String get(SystemVersion fv) {
				return fv.producerVersion;
			}
		},
		sourcefile1 {
			@Override
			public String get(SystemVersion fv) {
				// Each sourcefileN returns null when the list has fewer than N names, so
				// sourcefile3 with two names gives null.
				if (fv.sourceFilenames.size() < 1)
					return null;
				return fv.sourceFilenames.get(0);
			}
		},
		sourcefile2 {
			@Override
			public String get(SystemVersion fv) {
				if (fv.sourceFilenames.size() < 2)
					return null;
				return fv.sourceFilenames.get(1);
			}
		},
		sourcefile3 {
			@Override
			public String get(SystemVersion fv) {
				if (fv.sourceFilenames.size() < 3)
					return null;
				return fv.sourceFilenames.get(2);
			}
		},
		sourcefile4 {
			@Override
			public String get(SystemVersion fv) {
				if (fv.sourceFilenames.size() < 4)
					return null;
				return fv.sourceFilenames.get(3);
			}
		};
		public abstract String get(SystemVersion fv);
	}
}
