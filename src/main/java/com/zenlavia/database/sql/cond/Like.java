/*
 * Substring match: parse yields field LIKE '%value%' with single quotes doubled, so a'b gives
 * '%a''b%'.
 */
package com.zenlavia.database.sql.cond;

public class Like extends Condition{
	String field;
	Object value;
	public Like(String field,Object value) {
		super("");
		this.field = field;
		this.value = value;
	}
	@Override
	public String parse() {
		return field+" LIKE '%"+String.valueOf(value).replace("'", "''")+"%'";
	}
}
