package com.zenlavia.solutionviva.database.dao;

/**
 * Helpers that append pieces of a WHERE clause to a StringBuilder.
 */
public class DaoUtil {
	
	
	/**
	 * Appends " AND " when isQuery is true.
	 */
    public static void checkAnd(StringBuilder querySql, boolean isQuery)
    {
        if (isQuery)
        {
            querySql.append(" AND ");
        }
    }

    /**
     * Appends "=".
     */
    public static void addEqual(StringBuilder querySql)
    {
    	querySql.append("=");
    }
    
    /**
     * 
     * Add Equal String: appends ='value' with quotes in the value doubled.
     */
    public static void addEqualString(StringBuilder querySql, String string)
    {
    	querySql.append("='");
    	// A null value becomes the text "null". For example, it's is written as ='it''s'.
    	querySql.append(String.valueOf(string).replace("'", "''"));
    	querySql.append("'");
    }
}
