package com.palm.oasis.activerecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.sqlite.JDBC;

/**
 * Stand-in for the host's database: the SQLite file named by the system property contacted.db,
 * run by sqlite-jdbc's pure-Java engine so that every processor runs the same one. It holds the
 * host's own tables; a new file also gets the SQL file named by contacted.sample, where that is
 * set.
 */
public class Database {
	static {
		// read when the driver loads
		System.setProperty("sqlite.purejava", "true");
	}

	private static final String HOST_TABLES = """
			CREATE TABLE IF NOT EXISTS com_palm_pim_Person (id INTEGER PRIMARY KEY, firstName TEXT,
				middleName TEXT, lastName TEXT, prefix TEXT, suffix TEXT, companyName TEXT, nickname TEXT,
				pictureLoc TEXT, pictureLocSquare TEXT, isMe INTEGER, displayText TEXT,
				imAvailability INTEGER, contactCount INTEGER, sortKeyIntl TEXT);
			CREATE TABLE IF NOT EXISTS com_palm_pim_Contact (id INTEGER PRIMARY KEY,
				com_palm_pim_Person_id INTEGER, firstName TEXT, middleName TEXT, lastName TEXT,
				displayText TEXT, companyName TEXT);
			CREATE TABLE IF NOT EXISTS com_palm_pim_ContactPoint (id INTEGER PRIMARY KEY,
				com_palm_pim_Contact_contactPts_id INTEGER, value TEXT, label TEXT, type TEXT);
			CREATE TABLE IF NOT EXISTS com_palm_pim_CustomContactField (id INTEGER PRIMARY KEY,
				com_palm_pim_Contact_id INTEGER, name TEXT, value TEXT);
			CREATE TABLE IF NOT EXISTS com_palm_accounts_Account (id INTEGER PRIMARY KEY, name TEXT);
			CREATE TABLE IF NOT EXISTS com_palm_accounts_ActiveRecordFolder (id INTEGER PRIMARY KEY,
				name TEXT, com_palm_accounts_Account_id INTEGER);
			""";

	private static Database current;
	private final String path;
	private final Connection connection;
	final Set<String> tables = new HashSet<String>();

	/** The database of the file that contacted.db names now. */
	public static synchronized Database getDatabase() throws ActiveRecordException {
		String path = System.getProperty("contacted.db");
		if (path == null) {
			throw new ActiveRecordException("no database: set the system property contacted.db");
		}
		if (current == null || !current.path.equals(path)) {
			current = new Database(path);
		}
		return current;
	}

	private Database(String path) throws ActiveRecordException {
		this.path = path;
		boolean isNew = !new File(path).exists();
		try {
			connection = new JDBC().connect("jdbc:sqlite:" + path, new Properties());
			run(HOST_TABLES);
			String sample = System.getProperty("contacted.sample");
			if (isNew && sample != null) {
				run(Files.readString(Path.of(sample)));
			}
		} catch (SQLException | IOException e) {
			throw new ActiveRecordException(e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	private void run(String script) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String sql : script.split(";")) {
				if (!sql.isBlank()) {
					statement.executeUpdate(sql);
				}
			}
		}
	}
}
