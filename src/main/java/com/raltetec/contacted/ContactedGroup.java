/*
 * A persisted record that ties one Contact to one ContactSet through two belongs-to associations
 * created in the constructor. The setters assign through those associations; getContactSet loads
 * and returns the linked set, while getContact hands back the association object itself, so a
 * caller must call get() on it to reach the Contact.
 */
package com.raltetec.contacted;

import com.palm.oasis.activerecord.ActiveRecordBase;
import com.palm.oasis.activerecord.ActiveRecordException;
import com.palm.oasis.activerecord.Association;
import com.palm.pim.Contact;
import com.palm.pim.ContactSet;

public class ContactedGroup extends ActiveRecordBase {

	private static final long serialVersionUID = 729937146822979518L;

	private Association.One<Contact> contact;
	private Association.One<ContactSet> contactset;
	
	public ContactedGroup() {
		contact = belongsTo(Contact.class);
		contactset = belongsTo(ContactSet.class);
	}
	
	public Association.One<Contact> getContact() throws ActiveRecordException {
		return contact;
	}
	
	public ContactSet getContactSet() throws ActiveRecordException {
		return contactset.get();
	}
	
	public void setContact(Contact contact) throws ActiveRecordException {
		this.contact.set(contact);
	}
	
	public void setContactSet(ContactSet contactset) throws ActiveRecordException {
		this.contactset.set(contactset);
	}
	
}
