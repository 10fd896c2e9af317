package com.raltetec.contacted;

import com.palm.luna.service.Launcher;
import com.palm.oasis.activerecord.Database;
import com.palm.oasis.activerecord.LunaARService;

import java.io.File;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Starts the service on the sample data as the stand-in host does, and reads the database file. */
class Host {
	static final String SERVICE = ContactedLunaService.class.getName();

	/** In this JVM, on a new database file: the settings map the class loaded is emptied first. */
	static LunaARService start(File db) throws Exception {
		System.setProperty("contacted.db", db.getPath());
		System.setProperty("contacted.sample", "stubs/sample.sql");
		ContactedConfig.configs.clear();
		return Launcher.start(SERVICE);
	}

	static JSONObject call(Object service, String request) {
		return new JSONObject(Launcher.handle(service, request));
	}

	/** In a new JVM, as the README's start command runs it: one reply per request. */
	static List<JSONObject> launch(File db, String... requests) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dcontacted.db=" + db, "-Dcontacted.sample=stubs/sample.sql", "-cp",
				System.getProperty("java.class.path"), Launcher.class.getName(), SERVICE)
				.redirectError(Redirect.INHERIT).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(String.join("\n", requests).getBytes(StandardCharsets.UTF_8));
		}
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (String line : new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
			replies.add(new JSONObject(line));
		}
		process.waitFor();
		return replies;
	}

	/** Runs a statement on the file; returns the first column of its first row, if any. */
	static String sql(File db, String sql, Object... params) throws Exception {
		System.setProperty("contacted.db", db.getPath());
		try (PreparedStatement statement = Database.getDatabase().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			if (!statement.execute()) {
				return null;
			}
			try (ResultSet rs = statement.getResultSet()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
