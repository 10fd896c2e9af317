package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's query builder: the records of one class, optionally filtered by a
 * WHERE clause and its parameters.
 */
public class Sql<T extends ActiveRecordBase> {
	final Class<T> type;
	String where;
	Object[] params = {};

	private Sql(Class<T> type) {
		this.type = type;
	}

	public static <T extends ActiveRecordBase> Sql<T> all(Class<T> type) {
		return new Sql<T>(type);
	}

	public Sql<T> where(String where, Object... params) {
		this.where = where;
		this.params = params;
		return this;
	}

	public Sql<T> where(Where condition) {
		return where(condition.clause, condition.id);
	}

	public static Where whereIs(Relationship<?> relationship, long id) {
		return new Where(ActiveRecord.linkColumn(relationship.type) + " = ?", id);
	}

	public static class Where {
		final String clause;
		final long id;

		Where(String clause, long id) {
			this.clause = clause;
			this.id = id;
		}
	}
}
