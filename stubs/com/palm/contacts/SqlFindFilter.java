package com.palm.contacts;

import com.palm.oasis.activerecord.SqlFindBase;

import java.util.Arrays;

/**
 * Stand-in for the host's contact-list find with a filter: its parameters are the filter's,
 * followed by one slot each for what the statement appends after the filter. A plain
 * SqlFindFilter is a count and appends nothing.
 */
public class SqlFindFilter extends SqlFindBase {
	public SqlFindFilter() {
		setParams(new Object[appended()]);
	}

	int appended() {
		return 0;
	}

	/** The number of '?' in a clause. */
	public static int countParams(String clause) {
		return (int) clause.chars().filter(c -> c == '?').count();
	}

	public void setFilterParams(String[] filterParams) {
		setParams(Arrays.copyOf(filterParams, filterParams.length + appended(), Object[].class));
	}

	/** Appends LIMIT and OFFSET. */
	public static class SqlFindOffsetLimitFilter extends SqlFindFilter {
		@Override
		int appended() {
			return 2;
		}
	}

	/** Appends the sort key, LIMIT and OFFSET. */
	public static class SqlFindSortKeyFilter extends SqlFindFilter {
		@Override
		int appended() {
			return 3;
		}
	}
}
