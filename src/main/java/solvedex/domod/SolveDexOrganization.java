/*
 * Holds an organisation with its ID, names and region, plus a head office contact. The contact
 * carries an email, an office phone and one address kept as free text. The nested objects are made
 * with the organisation and never replaced, so callers can fill them through getHQ without null
 * checks. Every class here is Serializable, so the nested types are stored along with the
 * organisation.
 */
package solvedex.domod;

import java.io.Serializable;

/**
 * An organisation: a client or a supplier of traffic surveys.
 */
public class SolveDexOrganization implements Serializable {
	private static final long serialVersionUID = 1L;

	private long orgID;
	private String name;
	private String description;
	private String region;
	public String website;
	public String logo;
	/**
	 * This is final and made with the organisation, so getHQ never returns null.
	 */
	private final Contact hq = new Contact();

	public long getOrgID() { return orgID; }
	public void setOrgID(long value) { orgID = value; }

	public String getName() { return name; }
	public void setName(String value) { name = value; }

	public String getDescription() { return description; }
	public void setDescription(String value) { description = value; }

	public String getRegion() { return region; }
	public void setRegion(String value) { region = value; }

	/**
	 * The head office contact details.
	 */
	public Contact getHQ() { return hq; }

	@Override
	public String toString() { return name; }

	public static class Contact implements Serializable {
		private static final long serialVersionUID = 1L;
		private String email, phoneOffice;
		/**
		 * This is final like the contact, so homeAddress never returns null.
		 */
		private final Address address = new Address();

		public String getEmail() { return email; }
		public void setEmail(String value) { email = value; }

		public String getPhoneOffice() { return phoneOffice; }
		public void setPhoneOffice(String value) { phoneOffice = value; }

		public Address homeAddress() { return address; }
	}

	public static class Address implements Serializable {
		private static final long serialVersionUID = 1L;
		private String text;

		public void setText(String value) { text = value; }

		/**
		 * The address on one line: line breaks become ", ".
		 */
		public String getFullText() {
			// The text is trimmed first, then each run of line breaks and the spaces around it
			// becomes ", ". For example, "1 High St \r\n\n Town " gives "1 High St, Town".
			return text == null ? null : text.trim().replaceAll("\\s*[\\r\\n]+\\s*", ", ");
		}
	}
}
