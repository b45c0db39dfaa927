package app.db.sql;

/**
 * 拼接 SQL 语句
 */
public class SqlBuilder {

	/**
	 * Wraps the name in double quotes; the name is appended exactly as given.
	 */
	public static StringBuilder appendQuoted(StringBuilder sql, String columnName) {
		sql.append('"');
		sql.append(columnName);
		sql.append('"');
		return sql;
	}
//匹配数据库字段的sql
 public static StringBuilder appendQualifiedConditions(StringBuilder sql, String tableName, String[] columnNames) {
  for (int i = 0; i < columnNames.length; i++) {
   String columnName = columnNames[i];
   appendQualifiedName(sql, tableName, columnName);
   sql.append("=?");
   if (i < columnNames.length - 1) {
    sql.append(" AND ");
   }
  }
  return sql;
 }

 public static StringBuilder appendQualifiedName(StringBuilder sql, String tableName, String columnName) {
   // tableName is appended unchanged, so callers pass it already quoted.
   sql.append(tableName).append(".\"").append(columnName).append('"');
   return sql;
 }

 //Quoted  匹配数组数据
 public static StringBuilder appendQuotedList(StringBuilder sql, String[] columnNames) {
  int columnCount = columnNames.length;
  for (int i = 0; i < columnCount; i++) {
   appendQuoted(sql, columnNames[i]);
   if (i < columnCount - 1) {
    sql.append(',');
   }
  }
  return sql;
 }

	public static StringBuilder appendAssignments(StringBuilder sql, String[] columnNames) {
		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			appendQuoted(sql, columnName).append("=?");
			if (i < columnNames.length - 1) {
				sql.append(',');
			}
		}
		return sql;
	}

	/**
	 * A count of 3 gives "?,?,?"; zero or less appends nothing.
	 */
	public static StringBuilder appendPlaceholders(StringBuilder sql, int count) {
		for (int i = 0; i < count; i++) {
			if (i < count - 1) {
				sql.append("?,");
			} else {
				sql.append('?');
			}
		}
		return sql;
	}


	public static String buildInsertSql(String prefix, String table,
			String[] insertColumns) {
		// prefix is copied verbatim and must end with its own trailing space, since the quoted
		// table name follows directly.
		StringBuilder sql = new StringBuilder(prefix);
		sql.append('"').append(table).append('"');
		sql.append(" (");
		appendQuotedList(sql, insertColumns);
		sql.append(") VALUES (");
		// One placeholder per column, so bind values follow the order of insertColumns.
		appendPlaceholders(sql, insertColumns.length);
		sql.append(')');
		return sql.toString();
	 }

	public static String buildDeleteSql(String table, String[] whereColumns) {
		String quotedTable = '"' + table + '"';
		StringBuilder sql = new StringBuilder("DELETE FROM ");
		sql.append(quotedTable);
		// A null or empty whereColumns means no WHERE clause, so every row of the table is
		// deleted.
		if (whereColumns != null && whereColumns.length > 0) {
			sql.append(" WHERE ");
			appendQualifiedConditions(sql, quotedTable,
					whereColumns);
		}
		return sql.toString();
	}

	public static String buildUpdateSql(String table, String[] setColumns,
			String[] whereColumns) {
		String quotedTable = '"' + table + '"';
		StringBuilder sql = new StringBuilder("UPDATE ");
		sql.append(quotedTable);
		sql.append(" SET ");
		appendAssignments(sql, setColumns);
		// A null or empty whereColumns means no WHERE clause, so every row is updated.
		if (whereColumns != null && whereColumns.length > 0) {
			sql.append(" WHERE ");
			appendQualifiedConditions(sql, quotedTable,
					whereColumns);
		}
		return sql.toString();
	}

}
