package com.palm.accounts;

import com.palm.oasis.activerecord.ActiveRecordBase;

/**
 * Stand-in for the host's account record; its name is a column the service queries.
 */
public class Account extends ActiveRecordBase {
}
