package solvedex.domod;

/**
 * Online services a user can link to the account; the names match the "social_" roles.
 */
public enum OnlineServiceEnum {
	google, microsoft, linkedin, facebook, twitter
}
