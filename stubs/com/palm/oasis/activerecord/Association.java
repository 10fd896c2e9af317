package com.palm.oasis.activerecord;

import java.util.List;

/**
 * Stand-in for the host ORM's links between records.
 */
public class Association {
	/** A belongsTo link: the linked record's id, and the record itself once set or loaded. */
	public static class One<T extends ActiveRecordBase> {
		final Relationship<T> relationship;
		long id;
		private T target;

		One(Relationship<T> relationship) {
			this.relationship = relationship;
		}

		public T get() throws ActiveRecordException {
			if (target == null && id != 0) {
				target = ActiveRecord.findById(relationship.type, id);
			}
			return target;
		}

		public long getId() {
			return target != null ? target.getId() : id;
		}

		public void set(T target) {
			this.target = target;
		}
	}

	/** A hasMany list: the records whose column "<owner's table>_id" holds the owner's id. */
	public static class Many<T extends ActiveRecordBase> {
		private final ActiveRecordBase owner;
		private final Class<T> type;

		Many(ActiveRecordBase owner, Class<T> type) {
			this.owner = owner;
			this.type = type;
		}

		public List<T> getAll() throws ActiveRecordException {
			return ActiveRecord.find(type, ActiveRecord.linkColumn(owner.getClass()) + " = ?", owner.getId());
		}

		/** Deletes the record. */
		public void remove(T record) throws ActiveRecordException {
			ActiveRecord.execute(ActiveRecord.database(type), "DELETE FROM " + ActiveRecord.table(type) + " WHERE id = ?",
					record.getId());
		}
	}
}
