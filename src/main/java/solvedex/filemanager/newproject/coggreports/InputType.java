/*
 * Kinds of path an operation prompts for; none skips the prompt.
 */
package solvedex.filemanager.newproject.coggreports;

public enum InputType {
	none,	
	file,
	directory,	
}
