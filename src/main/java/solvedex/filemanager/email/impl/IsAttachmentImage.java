/*
 * Tells whether a file name matches the JPEG, HEIC or PNG import format.
 */
package solvedex.filemanager.email.impl;

import solvedex.filemanager.importdata.SupportedImportFormat;

import java.util.function.Predicate;

public class IsAttachmentImage implements Predicate<String>
{
	private final SupportedImportFormat[] imgFormats=new SupportedImportFormat[]{SupportedImportFormat.jpg,SupportedImportFormat.heic,SupportedImportFormat.png};
	@Override
	public boolean test(String partFn)
	{
		// Lower-casing first means "IMG.JPG" is tested as "img.jpg", so matches only sees
		// lower-case names.
		partFn=partFn.toLowerCase();
		for (SupportedImportFormat f:imgFormats)
		{
			if (f.matches(partFn))
			{
				return true;
			}
		}
		return false;
	}
}
