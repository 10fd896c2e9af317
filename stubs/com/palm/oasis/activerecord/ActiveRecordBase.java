package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's record base: a record has an id (0 while it is new) and is stored
 * by ActiveRecord.
 */
public abstract class ActiveRecordBase {
	long id;

	public long getId() {
		return id;
	}

	public boolean isNewRecord() {
		return id == 0;
	}

	protected <T extends ActiveRecordBase> Association.One<T> belongsTo(Class<T> type) {
		return belongsTo(Relationship.belongsTo(type));
	}

	protected <T extends ActiveRecordBase> Association.One<T> belongsTo(Relationship<T> relationship) {
		return new Association.One<T>(relationship);
	}

	protected <T extends ActiveRecordBase> Association.Many<T> hasMany(Class<T> type) {
		return new Association.Many<T>(this, type);
	}

	/** Inserts a new record and updates a stored one. */
	public void save() throws ActiveRecordException {
		ActiveRecord.save(this);
	}

	/** Defers the save to the batch's execute. */
	public void save(Batch batch) {
		batch.records.add(this);
	}

	/** Writes the one column of the field of that name. */
	public void update(String field) throws ActiveRecordException {
		ActiveRecord.update(this, field);
	}
}
