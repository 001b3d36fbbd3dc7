/*
 * Equality condition: new IqualTo("id", 5) parses to id='5'.
 */
package com.zenlavia.database.sql.cond;

public class IqualTo extends CompareTo {
	public IqualTo(String attribute,Object value) {
		super("=", attribute, value);
	}
}
