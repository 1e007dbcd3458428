/*
 * Sign-in outcomes; GCSignIn maps the server's result text onto these names with valueOf.
 */
package solvedex.gcfreader;

public enum GCSignInErrorCode {
    ok, usernotfound, password, noapp, inactive, other, locked
}
