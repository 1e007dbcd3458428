/*
 * Lists the document formats that can be shared, each with a file extension, and uses the constant
 * name as both id and description. Only gcfreaderproject reports isText false, so createSharedDoc
 * uploads it as a file instead of inline text.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.IdDesc;

public enum SharedDocFormat implements IdDesc
{
	countbookstemplate("json"),
	gcfurilist("json"),
	gcfreaderscript("json"),
	gcfreaderproject("gcfm") {public boolean isText() {return false;} } ;
	
	private final String ext ;
	SharedDocFormat(String e)
	{
		this.ext = e ;
	}
	
	public String getExtension() { return this.ext; }
	public boolean isText() {return true;}

	@Override
	public String getId() { return this.name(); }
	
	@Override
	public String getDescription() { return this.getId(); }

}
