/*
 * Base for the sub-APIs: stores the shared owner and forwards debug lines to its optional
 * debugger.
 */
package solvedex.usersapi;

public abstract class UsersAndOrgsAPIClass 
{
	protected final UsersAndOrgs parent;
	protected UsersAndOrgsAPIClass(UsersAndOrgs owner) {this.parent = owner;}
	
	protected void debug(String line) 
	{
		if (this.parent.debugger != null)
			this.parent.debugger.accept(this, line);
	}
}
