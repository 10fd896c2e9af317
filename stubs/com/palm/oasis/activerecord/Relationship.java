package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's relationship: a belongsTo link to records of one class.
 */
public class Relationship<T extends ActiveRecordBase> {
	final Class<T> type;

	private Relationship(Class<T> type) {
		this.type = type;
	}

	public static <T extends ActiveRecordBase> Relationship<T> belongsTo(Class<T> type) {
		return new Relationship<T>(type);
	}
}
