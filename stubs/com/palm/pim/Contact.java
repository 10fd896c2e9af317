package com.palm.pim;

import com.palm.oasis.activerecord.ActiveRecordBase;
import com.palm.oasis.activerecord.Association;

/**
 * Stand-in for the host's contact, one of a person's records: the service reads its custom fields.
 */
public class Contact extends ActiveRecordBase {
	private Association.Many<CustomContactField> customFields = hasMany(CustomContactField.class);

	public Association.Many<CustomContactField> getCustomFields() {
		return customFields;
	}
}
