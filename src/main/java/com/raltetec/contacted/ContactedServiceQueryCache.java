/*
 * Builds, once at construction, four sets of prepared SQL statements that list contacts grouped by
 * person: one set with no text filter, and three that match a name pattern, a company pattern, or
 * both against ContactedInfo columns. Each statement has two variants: index 0 has no group join,
 * and index 1 joins ContactedGroup and binds a folder id as its first placeholder. applyFilter
 * parses the filter text, picks one set as currentQueries, fills that set's parameter array and
 * pushes it into the set's statements. The SqlFindQueryHelper getters then return the variant for
 * the current group mode, so applyFilter must run before any getter.
 */
package com.raltetec.contacted;

import com.palm.contacts.SqlFindFilter;
import com.palm.contacts.SqlFindFilter.SqlFindOffsetLimitFilter;
import com.palm.contacts.SqlFindFilter.SqlFindSortKeyFilter;
import com.palm.oasis.activerecord.SqlFindBase;
import com.palm.oasis.activerecord.SqlFindQueryHelper;

import org.json.JSONObject;

public class ContactedServiceQueryCache implements SqlFindQueryHelper {
	/**
	 * currentQueries points at one of the four sets above and is assigned only by applyFilter.
	 * Until that first call it is null, and every getter would fail dereferencing it.
	 */
	QuerySet emptyFilterQueries;
	QuerySet searchNameQueries;
	QuerySet searchCompanyQueries;
	QuerySet searchNameAndCompanyQueries;
	QuerySet currentQueries;

	private static final String selectFields =
		"id, firstName, middleName, lastName, prefix, suffix, companyName, nickname, pictureLoc, pictureLocSquare, isMe, displayText, imAvailability, contactCount, sortKeyIntl as sortKey";

	/**
	 * Columns come from P, the Person row, and from C, the grouped contact subquery. The match_
	 * aliases expose the contact's own name and company next to the person's, and sortKeyIntl is
	 * returned as sortKey.
	 */
	private static final String joinSelectFields =
		"P.id, P.firstName, P.middleName, P.lastName, P.prefix, P.suffix, P.companyName, P.nickname, P.pictureLoc, P.pictureLocSquare, P.isMe, P.displayText, P.imAvailability, contactCount, sortKeyIntl as sortKey, C.firstName AS match_firstName, C.lastName AS match_lastName, C.companyName as match_companyName";

	private static final String SINGLE_CHAR_WHERE =
		"firstName LIKE ? or lastName LIKE ? or companyName LIKE ? or displayText LIKE ? or nickname LIKE ? or middleName LIKE ?";

	private static final String MULTI_CHAR_WHERE =
		"firstName LIKE ? or lastName LIKE ? or companyName LIKE ? or displayText LIKE ? or nickname LIKE ? or middleName LIKE ? or (firstName LIKE ? and lastName LIKE ?)";

	/**
	 * DIRECTION_UP makes the sort-key statements append DESC, and it is always paired with "<" or
	 * "<=". DIRECTION_DOWN keeps ascending order and is paired with ">" or ">=".
	 */
	private static final int DIRECTION_UP = 0;
	private static final int DIRECTION_DOWN = 1;
	
	/**
	 * Every array built below has the no-group statement at index 0 and the group-joined statement
	 * at index 1. The getters and QuerySet rely on this index order.
	 */
	public ContactedServiceQueryCache() {
		
		emptyFilterQueries = new QuerySet(0);
		emptyFilterQueries.countQuery = new SqlFindFilter[] { 
				createCountStatement(false),
				createCountStatement(true) };
		emptyFilterQueries.scrollUpQuery = new SqlFindFilter[] {
				createSortKeyStatement(DIRECTION_UP, "<", false),
				createSortKeyStatement(DIRECTION_UP, "<", true) };
		emptyFilterQueries.scrollDownQuery = new SqlFindFilter[] {
				createSortKeyStatement(DIRECTION_DOWN, ">", false),
				createSortKeyStatement(DIRECTION_DOWN, ">", true) };
		emptyFilterQueries.simpleQuery = new SqlFindFilter[] { 
				createSimpleStatement(false),
				createSimpleStatement(true) };
		emptyFilterQueries.sameQuery = new SqlFindFilter[] {
				createSortKeyStatement(DIRECTION_DOWN, ">=", false),
				createSortKeyStatement(DIRECTION_DOWN, ">=", true) };
		emptyFilterQueries.sameEndQuery = new SqlFindFilter[] {
				createSortKeyStatement(DIRECTION_UP, "<=", false),
				createSortKeyStatement(DIRECTION_UP, "<=", true) };
				
		// These clauses test py4Name and py4Company, which are bound only where ContactedInfo is
		// joined. applyFilter writes one pattern slot for the first two clauses and two for the
		// third, plus a leading slot for the group id. Each QuerySet's arrays must therefore hold
		// that many entries.
		String searchNameWhere = "py4Name LIKE ?";
		String searchCompanyWhere = "py4Company LIKE ?";
		String searchNameAndCompanyWhere = "py4Name LIKE ? AND py4Company LIKE ?";
		
		searchNameQueries = new QuerySet(SqlFindFilter.countParams(searchNameWhere));
		searchNameQueries.countQuery = new SqlFindFilter[] { 
				createCountFilterStatement(searchNameWhere, false),
				createCountFilterStatement(searchNameWhere, true) };
		searchNameQueries.scrollUpQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchNameWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchNameWhere, true) };
		searchNameQueries.scrollDownQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchNameWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchNameWhere, true) };
		searchNameQueries.sameQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchNameWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchNameWhere, true) };
		searchNameQueries.sameEndQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchNameWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchNameWhere, true) };
		searchNameQueries.simpleQuery = new SqlFindFilter[] {
				createSimpleFilterStatement(searchNameWhere, false),
				createSimpleFilterStatement(searchNameWhere, true) };
		
		searchCompanyQueries = new QuerySet(SqlFindFilter.countParams(searchCompanyWhere));
		searchCompanyQueries.countQuery = new SqlFindFilter[] { 
				createCountFilterStatement(searchCompanyWhere, false),
				createCountFilterStatement(searchCompanyWhere, true) };
		searchCompanyQueries.scrollUpQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchCompanyWhere, true) };
		searchCompanyQueries.scrollDownQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchCompanyWhere, true) };
		searchCompanyQueries.sameQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchCompanyWhere, true) };
		searchCompanyQueries.sameEndQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchCompanyWhere, true) };
		searchCompanyQueries.simpleQuery = new SqlFindFilter[] {
				createSimpleFilterStatement(searchCompanyWhere, false),
				createSimpleFilterStatement(searchCompanyWhere, true) };
		
		searchNameAndCompanyQueries = new QuerySet(SqlFindFilter.countParams(searchNameAndCompanyWhere));
		searchNameAndCompanyQueries.countQuery = new SqlFindFilter[] { 
				createCountFilterStatement(searchNameAndCompanyWhere, false),
				createCountFilterStatement(searchNameAndCompanyWhere, true) };
		searchNameAndCompanyQueries.scrollUpQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchNameAndCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<", searchNameAndCompanyWhere, true) };
		searchNameAndCompanyQueries.scrollDownQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchNameAndCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">", searchNameAndCompanyWhere, true) };
		searchNameAndCompanyQueries.sameQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchNameAndCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_DOWN, ">=", searchNameAndCompanyWhere, true) };
		searchNameAndCompanyQueries.sameEndQuery = new SqlFindFilter[] {
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchNameAndCompanyWhere, false),
				createSortKeyFilterStatement(DIRECTION_UP, "<=", searchNameAndCompanyWhere, true) };
		searchNameAndCompanyQueries.simpleQuery = new SqlFindFilter[] {
				createSimpleFilterStatement(searchNameAndCompanyWhere, false),
				createSimpleFilterStatement(searchNameAndCompanyWhere, true) };		
				
	}
	
	/**
	 * filterByGroup is shared state, set only by applyFilter and read by every getter to choose
	 * index 0 or 1. It must stay consistent with the parameter array that applyFilter last filled.
	 */
	private boolean filterByGroup = false;
	
	/**
	 * Let d be the configured company delimiter. With left-anchored search, the filter "jo"
	 * becomes the name pattern "jo%". The filter "jo" d "ac" becomes name "jo%" and company "ac%".
	 * A leading d searches company only, and a trailing d searches name only. A group that is
	 * null, empty or "0" turns group filtering off.
	 */
	public ContactedServiceQueryCache applyFilter(String filter, String group) {
		if (filter == null)
			filter = "";
		else
			filter = filter.trim();
		if (group == null || group.length() == 0 || group.equals("0"))
			filterByGroup = false;
		else
			filterByGroup = true;
		String[] params = null;
		// An empty filter, or one that is only the delimiter, uses the unfiltered set. That set
		// has no pattern placeholders, so only the group id needs binding, and nothing is pushed
		// when no group is set.
		if (filter.length() == 0 || 
			(filter.length() == 1 && filter.charAt(0) == ContactedConfig.getCompanyDelimiter())) {
				currentQueries = emptyFilterQueries;
				params = currentQueries.getParams(filterByGroup);
				if (filterByGroup) {
					params[0] = group;
					currentQueries.applyFilterParams(filterByGroup);
				}
		}
		else {
			// Only the first delimiter splits the text. In the name-and-company case any later
			// delimiters stay inside the company part.
			int i = filter.indexOf(ContactedConfig.getCompanyDelimiter());
			if (i < 0 || i == (filter.length() - 1)) {
				currentQueries = searchNameQueries;
				// A trailing delimiter is stripped, so "jo" d searches names for "jo%". When i is
				// -1 this test is false, because the filter has at least one character here.
				if (i == (filter.length() - 1))
					filter = filter.substring(0, i).trim();
				// The appended % gives a prefix match. When name search is not left-anchored, a
				// leading % is added as well, so "jo" becomes "%jo%" and matches anywhere in the
				// value.
				filter += "%";
				if (!ContactedConfig.getSearchNameFromLeft())
					filter = "%" + filter;
				params = currentQueries.getParams(filterByGroup);
				if (filterByGroup) {
					params[0] = group;
					params[1] = filter;
				} else
					params[0] = filter;
			} else if (i == 0) {
				// A leading delimiter means a company-only search. For d " ac",
				// substring(1).trim() yields "ac", which becomes "ac%" or "%ac%".
				currentQueries = searchCompanyQueries;
				filter = filter.substring(1).trim();
				filter += "%";
				if (!ContactedConfig.getSearchCompanyFromLeft()) 
					filter = "%" + filter;
				params = currentQueries.getParams(filterByGroup);
				if (filterByGroup) {
					params[0] = group;
					params[1] = filter;
				} else
					params[0] = filter;
			} else {
				// When the delimiter is inside the text, the part before it is the name and the
				// part after it is the company. Each part is trimmed and gets its own anchoring
				// setting.
				currentQueries = searchNameAndCompanyQueries;
				String first = filter.substring(0, i).trim() + "%";
				if (!ContactedConfig.getSearchNameFromLeft())
					first = "%" + first;
				String second = filter.substring(i+1).trim() + "%";
				if (!ContactedConfig.getSearchCompanyFromLeft())
					second = "%" + second;
				params = currentQueries.getParams(filterByGroup);
				// The group id always goes in slot 0, because it binds the ContactedGroup join,
				// which comes before the WHERE placeholders in every filtered statement.
				if (filterByGroup) {
					params[0] = group;
					params[1] = first;
					params[2] = second;
				} else {
					params[0] = first;
					params[1] = second;
				}
			}
			// The filled array is pushed into all six statements for the current mode only. The
			// other mode's statements keep whatever they held before.
			currentQueries.applyFilterParams(filterByGroup);
		}
		// Returns this so a caller can chain a getter after applying the filter.
		return this;
	}
	
	/**
	 * The inner select groups contacts by Person_id, so COUNT(*) counts persons, not contacts. The
	 * group folder id is the only placeholder, and it is present only in the grouped variant.
	 */
	private SqlFindFilter createCountStatement(boolean filterByGroup) {
		
		SqlFindFilter sql = new SqlFindFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) FROM ");
		sb.append("(SELECT c.id FROM com_palm_pim_Contact c ");
		if (filterByGroup) {
			sb.append( "JOIN com_raltetec_contacted_ContactedGroup cg " +
					   "ON cg.com_palm_pim_Contact_id = c.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ? ");
		}
		sb.append( "GROUP BY c.com_palm_pim_Person_id)");
		sql.setCountStatement(sb.toString());
		return sql;
	}
	
	/**
	 * The inner JOIN on ContactedInfo drops persons that have no info row, and only then is the
	 * pattern applied. Placeholder order is the group id, if any, followed by the WHERE patterns.
	 */
	private SqlFindFilter createCountFilterStatement(String whereStr, boolean filterByGroup) {
				
		SqlFindFilter sql = new SqlFindFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) FROM ");
		sb.append( "(SELECT c.id FROM com_palm_pim_Contact c " +
				   "JOIN com_raltetec_contacted_ContactedInfo ci " + 
				   "ON c.com_palm_pim_Person_id = ci.com_palm_pim_Person_id ");
		if (filterByGroup) {
			sb.append( "JOIN com_raltetec_contacted_ContactedGroup cg " +
					   "ON cg.com_palm_pim_Contact_id = c.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ? ");
		}
		if (whereStr != null) {
			sb.append("WHERE ");
			sb.append(whereStr);
			sb.append(" ");
		}
		sb.append("GROUP BY c.com_palm_pim_Person_id)");
		
		sql.setCountStatement(sb.toString());
		return sql;
	}

	/**
	 * Placeholder order is the optional group id, then the sortKeyIntl bound, then LIMIT, then
	 * OFFSET. For example, "<" with DESC returns the rows just before the key, nearest first,
	 * while ">=" ascending starts at the key itself.
	 */
	private SqlFindSortKeyFilter createSortKeyStatement(int direction, String sortKeyOp, boolean filterByGroup) {

		SqlFindSortKeyFilter sql = new SqlFindSortKeyFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(joinSelectFields);
		sb.append(" FROM (SELECT co.id, co.com_palm_pim_Person_id, firstName, middleName, lastName, displayText, companyName FROM com_palm_pim_Contact co  ");
		if (filterByGroup) {
			sb.append("JOIN com_raltetec_contacted_ContactedGroup cg " +
					  "ON cg.com_palm_pim_Contact_id = co.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ?");
		}
		sb.append(
				" GROUP BY co.com_palm_pim_Person_id) AS C " + 
				"join com_palm_pim_Person as P on P.id = C.com_palm_pim_Person_id ");
		sb.append("WHERE sortKeyIntl ");
		sb.append(sortKeyOp);
		sb.append(" ? ");
		sb.append("ORDER BY sortKeyIntl ");
		if (direction == DIRECTION_UP)
			sb.append("DESC ");
		sb.append("LIMIT ? OFFSET ?");
		sql.setFindStatement(sb.toString());
		return sql;
	}
	
	/**
	 * This works like createSortKeyStatement with ContactedInfo joined and the pattern applied.
	 * Placeholders run group id, patterns, sort key, LIMIT, OFFSET, so the key is always third
	 * from the end.
	 */
	private SqlFindSortKeyFilter createSortKeyFilterStatement(int direction, String sortKeyOp, String whereStr, boolean filterByGroup) {

		SqlFindSortKeyFilter sql = new SqlFindSortKeyFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(joinSelectFields);
		sb.append( " FROM (SELECT co.id, co.com_palm_pim_Person_id, firstName, middleName, lastName, displayText, companyName FROM com_palm_pim_Contact co " +
				   "JOIN com_raltetec_contacted_ContactedInfo ci " + 
				   "ON co.com_palm_pim_Person_id = ci.com_palm_pim_Person_id ");
		if (filterByGroup) {
			sb.append("JOIN com_raltetec_contacted_ContactedGroup cg " +
					  "ON cg.com_palm_pim_Contact_id = co.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ? ");
		}
		if (whereStr != null) {
			sb.append("WHERE ");
			sb.append(whereStr);
		}
		sb.append(" GROUP BY co.com_palm_pim_Person_id) AS C join com_palm_pim_Person as P on P.id = C.com_palm_pim_Person_id ");
		sb.append("WHERE sortKeyIntl ");
		sb.append(sortKeyOp);
		sb.append(" ? ");
		sb.append("ORDER BY sortKeyIntl ");
		if (direction == DIRECTION_UP)
			sb.append("DESC ");
		sb.append("LIMIT ? OFFSET ?");
		sql.setFindStatement(sb.toString());
		return sql;
	}
	
	/**
	 * A LEFT JOIN is used here, so persons without a ContactedInfo row still appear in the
	 * unfiltered list. Rows are ascending by sortKeyIntl and paged only by LIMIT and OFFSET.
	 */
	private SqlFindOffsetLimitFilter createSimpleStatement(boolean filterByGroup) {

		SqlFindOffsetLimitFilter sql = new SqlFindOffsetLimitFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(joinSelectFields);
		sb.append(
				" FROM (SELECT co.id, co.com_palm_pim_Person_id, firstName, middleName, lastName, displayText, companyName FROM com_palm_pim_Contact co " +
				"LEFT JOIN com_raltetec_contacted_ContactedInfo ci " + 
				"ON co.com_palm_pim_Person_id = ci.com_palm_pim_Person_id ");
		if (filterByGroup) {
			sb.append("JOIN com_raltetec_contacted_ContactedGroup cg " +
					  "ON cg.com_palm_pim_Contact_id = co.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ?");
		}
		sb.append(" GROUP BY co.com_palm_pim_Person_id) AS C join com_palm_pim_Person as P on P.id = C.com_palm_pim_Person_id ");
		sb.append("ORDER BY sortKeyIntl LIMIT ? OFFSET ?");
		sql.setFindStatement(sb.toString());
		return sql;
	}
	
	/**
	 * Unlike the unfiltered simple statement, this uses an inner join, because the WHERE clause
	 * reads ContactedInfo columns.
	 */
	private SqlFindOffsetLimitFilter createSimpleFilterStatement(String whereStr, boolean filterByGroup) {

		SqlFindOffsetLimitFilter sql = new SqlFindOffsetLimitFilter();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(joinSelectFields);
		sb.append( 
			" FROM (" +
			"SELECT co.id, co.com_palm_pim_Person_id, firstName, middleName, lastName, displayText, companyName " + 
			"FROM com_palm_pim_Contact co " +
			"JOIN com_raltetec_contacted_ContactedInfo ci " + 
			"ON co.com_palm_pim_Person_id = ci.com_palm_pim_Person_id ");
		if (filterByGroup) {
			sb.append("JOIN com_raltetec_contacted_ContactedGroup cg " +
					  "ON cg.com_palm_pim_Contact_id = co.id AND cg.com_palm_accounts_ActiveRecordFolder_id = ? ");
		}
		if (whereStr != null) {
			sb.append("WHERE ");
			sb.append(whereStr);
			sb.append(" ");
		}

		sb.append(" GROUP BY co.com_palm_pim_Person_id) AS C join com_palm_pim_Person as P on P.id = C.com_palm_pim_Person_id ");
		sb.append("ORDER BY sortKeyIntl LIMIT ? OFFSET ?");
		sql.setFindStatement(sb.toString());
		return sql;
	}

	/**
	 * The params JSON is not read. The result depends only on currentQueries and filterByGroup, as
	 * set by the last applyFilter.
	 */
	@Override
	public SqlFindBase getCountStatement(JSONObject params) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.countQuery[1];
		else 
			sql = currentQueries.countQuery[0];
		return sql;
	}

	/**
	 * The key is written into the third-from-last parameter slot, which is the sortKeyIntl bound
	 * ahead of LIMIT and OFFSET. The statement object is shared, so the key stays in place until
	 * the next keyed call on it.
	 */
	@Override
	public SqlFindBase getKeyedScrollUpFindStatement(JSONObject params, Object key) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.scrollUpQuery[1];
		else 
			sql = currentQueries.scrollUpQuery[0];
		Object[] queryParams = sql.getParams();
		queryParams[queryParams.length - 3] = key;
		return sql;
	}

	/**
	 * Uses ">" ascending, so it returns the rows strictly after the key, excluding the row whose
	 * sort key equals it.
	 */
	@Override
	public SqlFindBase getKeyedScrollDownFindStatement(JSONObject params, Object key) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.scrollDownQuery[1];
		else 
			sql = currentQueries.scrollDownQuery[0]; 
		Object[] queryParams = sql.getParams();
		queryParams[queryParams.length - 3] = key;
		return sql;
	}

	/**
	 * No key is bound, so paging runs from the start of the sorted list using only LIMIT and
	 * OFFSET.
	 */
	@Override
	public SqlFindBase getSimpleFindStatement(JSONObject params) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.simpleQuery[1];
		else 
			sql = currentQueries.simpleQuery[0]; 
		return sql;
	}

	/**
	 * Uses ">=" ascending, so the row holding the key is included as the first result.
	 */
	@Override
	public SqlFindBase getKeyedSameOffsetFindStatement(JSONObject params,
			Object key) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.sameQuery[1];
		else 
			sql = currentQueries.sameQuery[0]; 
		Object[] queryParams = sql.getParams();
		queryParams[queryParams.length - 3] = key;
		return sql;
	}
	
	/**
	 * Uses "<=" descending, so the rows run from the key backwards and the key row comes first.
	 */
	@Override
	public SqlFindBase getKeyedSameEndFindStatement(JSONObject params, Object key) {
		SqlFindBase sql = null;
		if (filterByGroup)
			sql = currentQueries.sameEndQuery[1];
		else 
			sql = currentQueries.sameEndQuery[0]; 
		Object[] queryParams = sql.getParams();
		queryParams[queryParams.length - 3] = key;
		return sql;
	}

	/**
	 * Holds one filter's six statement pairs plus two parameter arrays. filterParams[0] has
	 * paramCount slots. filterParams[1] has one more, with the group id at position 0; for the
	 * unfiltered set that means lengths 0 and 1.
	 */
	private static class QuerySet {
		SqlFindFilter[] simpleQuery;
		SqlFindFilter[] countQuery;
		SqlFindFilter[] scrollUpQuery;
		SqlFindFilter[] scrollDownQuery;
		SqlFindFilter[] sameQuery;
		SqlFindFilter[] sameEndQuery;
		String[][] filterParams = new String[2][]; 
		
		public QuerySet(int paramCount) {
			filterParams[0] = new String[paramCount];
			filterParams[1] = new String[paramCount + 1];
		}
		
		/**
		 * Returns the array itself, which applyFilter fills in place before calling
		 * applyFilterParams.
		 */
		public String[] getParams(boolean filterByGroup) {
			return filterParams[filterByGroup ? 1:0];
		}
		
		/**
		 * Binds the same array instance to all six statements of one mode. A later applyFilter
		 * call that reuses this set refills the same array.
		 */
		public void applyFilterParams(boolean filterByGroup) {
			int index = filterByGroup ? 1:0;
			
			simpleQuery[index].setFilterParams(filterParams[index]);
			countQuery[index].setFilterParams(filterParams[index]);
			scrollUpQuery[index].setFilterParams(filterParams[index]);
			scrollDownQuery[index].setFilterParams(filterParams[index]);
			sameQuery[index].setFilterParams(filterParams[index]);
			sameEndQuery[index].setFilterParams(filterParams[index]);
		}
	}
	
	
}
