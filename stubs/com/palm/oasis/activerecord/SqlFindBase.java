package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's prepared find: a find statement, a count statement and the
 * parameters they are run with.
 */
public class SqlFindBase {
	private String findStatement;
	private String countStatement;
	private Object[] params = {};

	public String getFindStatement() {
		return findStatement;
	}

	public void setFindStatement(String findStatement) {
		this.findStatement = findStatement;
	}

	public String getCountStatement() {
		return countStatement;
	}

	public void setCountStatement(String countStatement) {
		this.countStatement = countStatement;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
}
