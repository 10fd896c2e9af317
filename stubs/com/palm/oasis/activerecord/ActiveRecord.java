package com.palm.oasis.activerecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host's ActiveRecord ORM over the phone's SQLite database. One table per record
 * class, named after the class directly under ActiveRecordBase with '.' as '_', created when it is
 * missing; "id INTEGER PRIMARY KEY"; a column per field under the field's name; a belongsTo link
 * is the INTEGER column "<target's table>_id", and a hasMany list is read through the link its
 * records hold.
 */
public class ActiveRecord {
	public static <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
		return find(type, null);
	}

	public static <T extends ActiveRecordBase> T findFirst(Sql<T> sql) throws ActiveRecordException {
		List<T> records = find(sql.type, sql.where, sql.params);
		return records.isEmpty() ? null : records.get(0);
	}

	public static <T extends ActiveRecordBase> T findById(Class<T> type, long id) throws ActiveRecordException {
		return findFirst(Sql.all(type).where("id = ?", id));
	}

	public static long getIdAsLong(String id) {
		return Long.parseLong(id);
	}

	public static int countAll(Class<? extends ActiveRecordBase> type) throws ActiveRecordException {
		return (int) count(database(type), "SELECT COUNT(*) FROM " + table(type));
	}

	/**
	 * Runs the statement with the parameters it holds, its own LIMIT and OFFSET among them, and
	 * returns {"list":[rows]}, each row an object keyed by column label. The stand-in reads none of
	 * the arguments between sql and db.
	 */
	public static String findAsJSONArrayNative(SqlFindBase sql, long id, int offset, int limit, Object key,
			boolean reverse, Database db) throws ActiveRecordException {
		return new JSONObject().put("list", rows(db, sql.getFindStatement(), sql.getParams())).toString();
	}

	static String table(Class<?> type) {
		while (type.getSuperclass() != ActiveRecordBase.class) {
			type = type.getSuperclass();
		}
		return type.getName().replace('.', '_');
	}

	static String linkColumn(Class<?> target) {
		return table(target) + "_id";
	}

	/** The stored fields: all but statics and hasMany lists, up to ActiveRecordBase. */
	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (; type != ActiveRecordBase.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.getType() != Association.Many.class) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static boolean isLink(Field field) {
		return field.getType() == Association.One.class;
	}

	private static String column(Field field) {
		return isLink(field)
				? linkColumn((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0])
				: field.getName();
	}

	private static Object value(ActiveRecordBase record, Field field) throws ActiveRecordException {
		try {
			return isLink(field) ? ((Association.One<?>) field.get(record)).getId() : field.get(record);
		} catch (IllegalAccessException e) {
			throw new ActiveRecordException(e);
		}
	}

	/** The database, with the type's table created where it is missing. */
	static Database database(Class<?> type) throws ActiveRecordException {
		Database db = Database.getDatabase();
		if (db.tables.add(table(type))) {
			String columns = fields(type).stream()
					.map(field -> ", \"" + column(field) + (isLink(field) ? "\" INTEGER" : "\" TEXT"))
					.collect(Collectors.joining());
			execute(db, "CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY" + columns + ")");
		}
		return db;
	}

	static <T extends ActiveRecordBase> List<T> find(Class<T> type, String where, Object... params)
			throws ActiveRecordException {
		String sql = "SELECT * FROM " + table(type) + (where == null ? "" : " WHERE " + where);
		try (PreparedStatement statement = prepare(database(type), sql, params);
				ResultSet rs = statement.executeQuery()) {
			List<T> records = new ArrayList<T>();
			while (rs.next()) {
				T record = type.getDeclaredConstructor().newInstance();
				record.id = rs.getLong("id");
				for (Field field : fields(type)) {
					if (isLink(field)) {
						((Association.One<?>) field.get(record)).id = rs.getLong(column(field));
					} else {
						field.set(record, rs.getString(column(field)));
					}
				}
				records.add(record);
			}
			return records;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new ActiveRecordException(e);
		}
	}

	static void save(ActiveRecordBase record) throws ActiveRecordException {
		Database db = database(record.getClass());
		List<Field> fields = fields(record.getClass());
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Field field : fields) {
			columns.add('"' + column(field) + '"');
			values.add(value(record, field));
		}
		String table = table(record.getClass());
		if (record.isNewRecord()) {
			execute(db, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
					+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
			record.id = count(db, "SELECT last_insert_rowid()");
		} else {
			values.add(record.id);
			execute(db, "UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE id = ?",
					values.toArray());
		}
	}

	static void update(ActiveRecordBase record, String name) throws ActiveRecordException {
		for (Field field : fields(record.getClass())) {
			if (field.getName().equals(name)) {
				execute(database(record.getClass()), "UPDATE " + table(record.getClass()) + " SET \""
						+ column(field) + "\" = ? WHERE id = ?", value(record, field), record.id);
			}
		}
	}

	private static PreparedStatement prepare(Database db, String sql, Object... params) throws SQLException {
		PreparedStatement statement = db.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	static void execute(Database db, String sql, Object... params) throws ActiveRecordException {
		try (PreparedStatement statement = prepare(db, sql, params)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new ActiveRecordException(e);
		}
	}

	static long count(Database db, String sql, Object... params) throws ActiveRecordException {
		try (PreparedStatement statement = prepare(db, sql, params); ResultSet rs = statement.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new ActiveRecordException(e);
		}
	}

	/** The rows of a statement, each an object keyed by column label. */
	static JSONArray rows(Database db, String sql, Object... params) throws ActiveRecordException {
		try (PreparedStatement statement = prepare(db, sql, params); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			JSONArray rows = new JSONArray();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					row.put(meta.getColumnLabel(i), value == null ? JSONObject.NULL : value);
				}
				rows.put(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new ActiveRecordException(e);
		}
	}
}
