/*
 * Base for binary SQL comparisons: parse joins attribute, comparator and the value as a quoted
 * literal with quotes doubled, so name, =, O'Neil gives name='O''Neil'.
 */
package com.zenlavia.database.sql.cond;

public abstract class CompareTo extends Condition{
	private String COMPARATOR;
	protected String attribute;
	protected Object value;
	CompareTo(String comparator,String attribute,Object value) {
		super("");
		this.COMPARATOR = comparator;
		this.attribute = attribute;
		this.value = value;
	}
	protected String formatValue(){
		String text = String.valueOf(value);
		text = "'"+text.replace("'", "''")+"'";
		return text;
	}
	@Override
	public final String parse() {
		return attribute+COMPARATOR+formatValue();
	}
}
