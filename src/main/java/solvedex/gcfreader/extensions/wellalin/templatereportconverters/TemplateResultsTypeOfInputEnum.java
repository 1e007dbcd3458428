/*
 * Classifies an input path: getInput returns the first constant, in declaration order, whose test
 * accepts it, or null if none does.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import java.io.File;
import java.util.function.Predicate;

public enum TemplateResultsTypeOfInputEnum implements Predicate<File> {
	dir {
		@Override
		public boolean test(File t) {
			if (!t.isDirectory()) {
				return false;
			}
			File infoProps=new File(t,"info.props");
			return infoProps.exists();
		}	
	},
	zip {
		@Override
		public boolean test(File t) {
			// Checks only the name, so the file need not exist.
			return t.getName().endsWith(".zip");
		}

	},
	zipdir {
		@Override
		public boolean test(File t) {
			if (!t.isDirectory()) return false;
			// True as soon as any entry's name ends in .zip, whether the entry is a file or a
			// directory.
			for (File f:t.listFiles()) {
				if (f.getName().endsWith(".zip")) return true;
			}
			return false;
		}
	};

	public static TemplateResultsTypeOfInputEnum getInput(File f) {
		for (TemplateResultsTypeOfInputEnum e:values()) {
			if (e.test(f)) return e;
		}
		return null;
	}

}
