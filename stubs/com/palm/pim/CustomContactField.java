package com.palm.pim;

import com.palm.oasis.activerecord.ActiveRecordBase;

/**
 * Stand-in for the host's custom field of a contact: a name and a value.
 */
public class CustomContactField extends ActiveRecordBase {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
