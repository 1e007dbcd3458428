package solvedex.domod;

/**
 * JSON keys of a user profile sent by the users API.
 */
public enum UserProfileKeyEnum {
	id, firstname, lastname, email, phone1, phoneoffice, region, country, orgid
}
