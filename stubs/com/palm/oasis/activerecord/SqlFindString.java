package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's find given as SQL text.
 */
public class SqlFindString extends SqlFindBase {
}
