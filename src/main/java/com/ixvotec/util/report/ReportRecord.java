/*
 * Base for report records: subclasses put typed values into a ContentValues under column keys,
 * then buildToReportStr flattens them into one key=value string for the table named at
 * construction.
 */
package com.ixvotec.util.report;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportRecord {
	
	//上报的表名
	protected String tableName = null;
	//待上报的字段
	protected ContentValues values = null;
	
	public ReportRecord(String table) {
		this.tableName = table;
		values = new ContentValues();
	}

	protected void putByte(String key, byte value) {
		values.put(key, value);
	}

	protected void putShort(String key, short value) {
		values.put(key, value);
	}
	
	protected void putInt(String key, int value) {
		values.put(key, value);
	}
	
	protected void putLong(String key, long value) {
		values.put(key, value);
	}
	
	protected void putString(String key, String value) {
		values.put(key, value);
	}
	
	// 拼接为 key=value&key=value 形式
	public String buildToReportStr() {
		// Each pair uses the value's string form with no escaping, so a null string gives key=null
		// and an empty one gives key=. Pairs follow valueSet order, not put order, and with no
		// values the result is an empty string.
		String reportStr = "";
		if (values != null && values.valueSet() != null) {
			List<String> strList = new ArrayList<String>();
			String valueStr = null;
			for (Map.Entry<String, Object> entry : values.valueSet()) {
				valueStr = entry.getKey() + "=" + entry.getValue();
				strList.add(valueStr);
			}
	
			reportStr = TextUtils.join("&", strList);
		}

		return reportStr;
	}
	public String getTableName() {
		return tableName;
	}
	
	

}
