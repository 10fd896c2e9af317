package com.palm.oasis.activerecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host ORM's batch: records saved into it are stored when execute is called.
 */
public class Batch {
	final List<ActiveRecordBase> records = new ArrayList<ActiveRecordBase>();

	public static Batch createAutoExecute() {
		return new Batch();
	}

	public void execute() throws ActiveRecordException {
		for (ActiveRecordBase record : records) {
			record.save();
		}
		records.clear();
	}
}
