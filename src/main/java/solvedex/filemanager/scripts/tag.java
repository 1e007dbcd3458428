/*
 * Adds, removes or clears tags on the project's count files picked by a selector. doExec turns the
 * selector name into a TagSelectorsEnum constant, which is also the Predicate handed to getCounts.
 * It then applies the signed tagid to every returned file and returns how many files were
 * selected. The file list is flagged for reloading only when at least one file was changed.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.IdDesc;

import java.util.function.Predicate;

public class tag extends GCFMScriptedCommand {

	public tag() {
		super.setDescription(true, true, "Tag / untag files in the project");
	}
	
	
	@Override
	public void setTypicalParams(TypicalParams objectParams) {
		objectParams.addEnum("selector", "Select what files to tag", TagSelectorsEnum.values());
		objectParams.addInt("tagid", "The tag to add. "
				+ "Positive means to add the tag. "
				+ "Negative means to remove the tag. "
				+ "Zero means to clear all tags. "
				+ "Examples: 3 = add tag 3. -2 = remove tag 2. 0 = clear all tags on the file");
		
		objectParams.inlineParams.add("selector").add("tagid"); 

	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
				
		// valueOf needs the exact constant name: "T1" works, "t1" throws IllegalArgumentException,
		// and a missing selector throws NullPointerException.
		TagSelectorsEnum t = TagSelectorsEnum.valueOf(params.getString("selector"));
		
		int tagID = params.getInt("tagid");
		// The selector constant is passed to getCounts as the file predicate.
		MultiFileReceiverList list = context.getCurrentProject().getCounts(false, -1, t);

		// Returns early without setting the reload flag, since nothing was changed.
		if (list.size() == 0) {
			return 0;
		}
		
		for (RawTrafficDataPlusFilenameAndTags f : list) {
			if (tagID != 0) {
				// The sign picks add or remove and the magnitude picks the tag: -2 gives
				// setValue(name, 2, false), 3 gives setValue(name, 3, true).
				context.getCurrentProject().getPs().tags().setValue(f.fileName, Math.abs(tagID), tagID > 0, null);
			} else {
				context.getCurrentProject().getPs().tags().clear(f.fileName, true, false);
			}
		}
		
		// Set after the loop so the file list is reloaded once, not once per file.
		context.setFlag_ReloadFiles();

		return list.size(); 
	}
	
	/**
	 * Each constant is both a selector and its own filter. getId returns the constant name, which
	 * is the same string valueOf in doExec accepts.
	 */
	enum TagSelectorsEnum implements IdDesc, Predicate<RawTrafficDataPlusFilenameAndTags> {
		ALL("All files") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return true;
			}
		}, 
		TAGGED("Any tagged file") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return file.getFileTagValues().size() > 0;
			}			
		}, 
		UNTAGGED("Any untagged file") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				// Defined as the negation of TAGGED, so every file matches exactly one of the two.
				return !TAGGED.test(file);
			}			
		}, 
		
		T1("Tagged with 1") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return hasTag(file, 1);
			}			
		}, 
		T2("Tagged with 2") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return hasTag(file, 2);
			}			
		}, 
		T3("Tagged with 3") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return hasTag(file, 3);
			}			
		}, 
		T4("Tagged with 4") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return hasTag(file, 4);
			}			
		}, 
		T5("Tagged with 5") {
			@Override
			public boolean test(RawTrafficDataPlusFilenameAndTags file) {
				return hasTag(file, 5);
			}			
		}, 
		
		;
		
		private final String desc;
		
		TagSelectorsEnum(String d) {
			desc = d;
		}

		@Override
		public String getId() {
			return name();
		}

		@Override
		public String getDescription() {
			return desc;
		}
		
		/**
		 * The int tag is boxed to an Integer for contains, so T1 to T5 match a file whose tag
		 * values include 1 to 5.
		 */
		protected boolean hasTag(RawTrafficDataPlusFilenameAndTags file, int tagID) {
			return file.getFileTagValues().contains(tagID);
		}

	}
	
	
}
