/*
 * Builds a bracketed AND list: the constructor renders each condition at once, addFilter appends
 * later ones, and parse closes it, giving (a='1' AND b='2').
 */
package com.zenlavia.database.sql.cond;

public class Y extends Condition{
	StringBuilder sb;
	public Y(Condition...filter) {
		super("");
		sb = new StringBuilder();
		sb.append("(");
		for(int i=0;i<filter.length;i++){
			if(i==0)
				sb.append(filter[i].parse());
			else
				addFilter(filter[i]);
		}
	}
	public void addFilter(Condition filter){
		sb.append(" AND ");
		sb.append(filter.parse());
	}
	@Override
	public String parse() {
		return sb.toString()+")";
	}
}
