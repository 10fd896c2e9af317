/*
 * Stores, for one Person, the pinyin initials of the name and the company plus the phone-keypad
 * digits of the name initials. updateFromPerson fills both values: a custom contact field named
 * "py4Name" or "py4Company" overrides the computed value and is removed from its contact, and
 * otherwise the initials come from PinyinUtil applied to the person's names or company. Setting
 * py4Name always recomputes num4Name through onSetPy4Name, so the two stay in step.
 * beforePersonChange compares the stored Person with an incoming one and refreshes only the parts
 * whose names changed.
 */
package com.raltetec.contacted;

import com.palm.oasis.activerecord.ActiveRecord;
import com.palm.oasis.activerecord.ActiveRecordBase;
import com.palm.oasis.activerecord.ActiveRecordException;
import com.palm.oasis.activerecord.Association;
import com.palm.oasis.activerecord.Relationship;
import com.palm.pim.Contact;
import com.palm.pim.CustomContactField;
import com.palm.pim.Person;

import java.util.ArrayList;
import java.util.List;

public class ContactedInfo extends ActiveRecordBase {
	private static final long serialVersionUID = -8990717859674757517L;

	/**
	 * Static so queries can filter ContactedInfo rows by person with Sql.whereIs, as the service's
	 * per-person handlers do.
	 */
	static Relationship<Person> personRelationship = Relationship.belongsTo(Person.class);
	
	private Association.One<Person> person = belongsTo(personRelationship);
	
	private String py4Name;
	private String py4Company;
	
	public ContactedInfo() {}

	public String getPy4Name() {
		return py4Name;
	}

	public void setPy4Name(String py4Name) {
		this.py4Name = py4Name;
		// This call keeps num4Name matched to py4Name; setting num4Name on its own would let the
		// two drift apart.
		onSetPy4Name();
	}

	public String getPy4Company() {
		return py4Company;
	}

	public void setPy4Company(String py4Company) {
		this.py4Company = py4Company;
	}

	public Person getPerson() throws ActiveRecordException {
		return person.get();
	}

	public long getPersonId() throws ActiveRecordException {
		return person.getId();
	}

	public void setPerson(Person person) throws ActiveRecordException {
		this.person.set(person);
	}
	
	public void updateFromPerson(Person person) throws ActiveRecordException {
		updatePy4NameFromPerson(person);
		updatePy4CompanyFromPerson(person);
	}

	public void updatePy4NameFromPerson(Person person) throws ActiveRecordException {
		boolean found = false;
		// a "py4Name" custom field overrides the computed value and is consumed
		for (Contact contact : person.getContacts().getAll()) {
			// The fields are copied into a separate list so that removing from
			// contact.getCustomFields() inside the loop does not change the list being iterated.
			List<CustomContactField> customFields = new ArrayList<CustomContactField>();
			customFields.addAll(contact.getCustomFields().getAll());
			for (CustomContactField field : customFields) {
				if (field.getName().equals("py4Name")) {
					// A field with an empty value is still removed but does not count as found; if
					// several contacts carry the field, the last non-empty value wins.
					if (field.getValue() != null && field.getValue().length() > 0) {
						setPy4Name(field.getValue());
						found = true;
					}
					contact.getCustomFields().remove(field);
				}
			}
		}
		if (!found) {
			String firstName = person.getFirstName();
			String lastName = person.getLastName();
			String py = "";
			// First-name initials come before last-name initials; with neither name present,
			// py4Name becomes "" and num4Name also becomes "".
			if (firstName != null && firstName.length() > 0) {
				py += PinyinUtil.getFirstLetters(firstName);
			}
			if (lastName != null && lastName.length() > 0) {
				py += PinyinUtil.getFirstLetters(lastName);
			}
			setPy4Name(py);
		}
		// A new record is written whole by save, so only an existing row gets its name columns
		// updated here.
		if (!isNewRecord()) {
			update("py4Name");
			update("num4Name");
		}
	}

	public void updatePy4CompanyFromPerson(Person person) throws ActiveRecordException {
		boolean found = false;
		// a "py4Company" custom field overrides the computed value and is consumed
		for (Contact contact : person.getContacts().getAll()) {
			List<CustomContactField> customFields = new ArrayList<CustomContactField>();
			customFields.addAll(contact.getCustomFields().getAll());
			for (CustomContactField field : customFields) {
				if (field.getName().equals("py4Company")) {
					if (field.getValue() != null && field.getValue().length() > 0) {
						setPy4Company(field.getValue());
						found = true;
					}
					contact.getCustomFields().remove(field);
				}
			}
		}
		// With no override and no company name, py4Company is cleared.
		if (!found) {
			String company = person.getCompanyName();
			if (company != null && company.length() > 0) {
				setPy4Company(PinyinUtil.getFirstLetters(company));
			} else {
				setPy4Company(null);
			}
		}
		if (!isNewRecord()) {
			update("py4Company");
		}
	}
	
	public void beforePersonChange(Person person) throws ActiveRecordException {
		// The comparison is made against the Person reloaded by id, so a person must already be
		// linked, or getPerson().getId() fails.
		Person oldPerson = ActiveRecord.findById(Person.class, getPerson().getId());
		if (hasNameChanged(oldPerson, person)) {
			updatePy4NameFromPerson(person);
		}
		if (hasCompanyChanged(oldPerson, person)) {
			updatePy4CompanyFromPerson(person);
		}
	}
	
	private boolean hasNameChanged(Person oldPerson, Person person) throws ActiveRecordException {
		return hasFirstNameChanged(oldPerson, person) || hasLastNameChanged(oldPerson, person);
	}
	
	private boolean hasFirstNameChanged(Person oldPerson, Person person) throws ActiveRecordException {
		// Both null or equal strings count as unchanged; one null and the other set counts as a
		// change, so old "Li" against new null gives true.
		return (oldPerson.getFirstName() == null && person.getFirstName() == null) ||
		 		(oldPerson.getFirstName() != null && person.getFirstName() != null && oldPerson.getFirstName().equals(person.getFirstName())) ? false : true;
	}

	private boolean hasLastNameChanged(Person oldPerson, Person person) throws ActiveRecordException {
		return (oldPerson.getLastName() == null && person.getLastName() == null) ||
		 		(oldPerson.getLastName() != null && person.getLastName() != null && oldPerson.getLastName().equals(person.getLastName())) ? false : true;
	}
	
	private boolean hasCompanyChanged(Person oldPerson, Person person) throws ActiveRecordException {
		return (oldPerson.getCompanyName() == null && person.getCompanyName() == null) ||
		 		(oldPerson.getCompanyName() != null && person.getCompanyName() != null && oldPerson.getCompanyName().equals(person.getCompanyName())) ? false : true;
	}
	
	// keypad digits for the pinyin initials
	private String num4Name;
	
	public String getNum4Name() {
		return num4Name;
	}

	public void setNum4Name(String num4Name) {
		this.num4Name = num4Name;
	}

	// called from setPy4Name
	public void onSetPy4Name() {
		setNum4Name(getNum4Name(getPy4Name()));
	}
	
	/**
	 * Letters are lowercased and mapped to keypad keys, and every other character is dropped: "Zs"
	 * gives "97", "a1c" gives "22".
	 */
	static public String getNum4Name(String py4Name) {
		if (py4Name == null || py4Name.length() == 0) {
			return "";
		}
		StringBuffer retval = new StringBuffer();
		for (char c : py4Name.toLowerCase().toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				int d = c - 'a';
				// key 7 holds four letters (pqrs), so shift the letters after 'r' back by one
				if (d > 'r' - 'a') {
					d--;
				}
				d = d / 3 + 2;
				// Only 'z' gets here: 25 becomes 24 after the shift, 24/3+2 is 10, so it is
				// clamped to 9 to share the key with w, x and y.
				if (d > 9) {
					d = 9;
				}
				retval.append((char) ('0' + d));
			}
		}
		return retval.toString();
	}
}
