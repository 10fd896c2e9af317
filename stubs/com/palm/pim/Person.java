package com.palm.pim;

import com.palm.oasis.activerecord.ActiveRecordBase;
import com.palm.oasis.activerecord.ActiveRecordException;
import com.palm.oasis.activerecord.Association;
import com.raltetec.contacted.ContactedInfo;

/**
 * Stand-in for the host's person, the merge of its contacts: its names and company, set by the
 * host's contact editor, its contacts, and the link of its ContactedInfo.
 */
public class Person extends ActiveRecordBase {
	private String firstName;
	private String lastName;
	private String companyName;
	private Association.Many<Contact> contacts = hasMany(Contact.class);

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Association.Many<Contact> getContacts() {
		return contacts;
	}

	public void setContactedInfo(ContactedInfo contactedInfo) throws ActiveRecordException {
		contactedInfo.setPerson(this);
	}
}
