/*
 * Matches file names case-insensitively ending in .ec0 through .ec4. "Site.EC3" matches, while
 * "site.ec5" does not.
 */
package solvedex.filemanager.scripts.registerec0;

import java.util.function.Predicate;

public enum WKMetrocountFileTypes implements Predicate<String>
{
	metro_eco
	{
		public boolean test(String s) 
		{ 
		   s = s.toLowerCase();
		   for(int id=0; id<5; id++) if (s.endsWith(".ec"+id)) return true;
		   return false;
		}
	};
 
}
