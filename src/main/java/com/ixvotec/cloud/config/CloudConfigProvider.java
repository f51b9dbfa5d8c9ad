/*
 * Carries cloud config lookups and refresh requests across an IPC channel, with a client half and
 * a server half. Each client method packs a numeric "func_type" code and positional "arg1" to
 * "arg4" values into ContentValues, then hands them to IpcProvider.invoke with this object as the
 * callback. The nested handler runs where the config lives: it switches on the same code, calls
 * the matching CloudConfigManager method and returns its result as a string. Both halves must
 * agree on every code number and on each argument's position and type.
 */
package com.ixvotec.cloud.config;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.ipc.IpcCallback;
import com.ixvotec.ipc.IpcProvider;
import com.ixvotec.ipc.IpcRequestHandler;

import java.util.ArrayList;
import java.util.List;

public class CloudConfigProvider implements com.ixvotec.cloud.CloudConfigProvider, IpcCallback {

	@Override
	public int getIpcId() {
		return 1;
	}

	@Override
	public void refreshData(Context context, boolean bForceRefresh) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				8);
		cv.put("arg1", bForceRefresh);
		IpcProvider.invoke(cv, this); // 执行远程调用
	}

	@Override
	public void forceRefreshData(Context context) {
		// Code 9 carries no arguments, and the context again stays local.
		ContentValues cv = new ContentValues();
		cv.put("func_type", 9);
		IpcProvider.invoke(cv, this); // 执行远程调用
	}

	@Override
	public boolean getBooleanValue(int aId, String aAppName, String aKey,
			boolean defaultValue) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				6);
		cv.put("arg1", aId);
		cv.put("arg2", aAppName);
		cv.put("arg3", aKey);
		cv.put("arg4", defaultValue);
		String res = IpcProvider.invoke(cv, this); // 执行远程调用
		// A null or empty reply keeps the caller's default. Boolean.valueOf reads any text other
		// than "true" (ignoring case) as false.
		if (!TextUtils.isEmpty(res)) {
			defaultValue = Boolean.valueOf(res);
		}
		return defaultValue;
	}

	@Override
	public String getData(int aId, String aKey) {
		ContentValues cv = new ContentValues();
		cv.put("func_type", 1);
		cv.put("arg1", aId);
		cv.put("arg2", aKey);
		return IpcProvider.invoke(cv, this); // 执行远程调用
	}

	@Override
	public List<String> getDatas(int aId, String aKey) {
		ContentValues cv = new ContentValues();
		cv.put("func_type", 2);
		cv.put("arg1", aId);
		cv.put("arg2", aKey);
		String result = IpcProvider.invoke(cv, this); // 执行远程调用

		// The handler joins the list with "**" and sends null for a null or empty list, so null
		// here maps back to null. For example, "a**b" splits into [a, b].
		if (result != null) {
			// The asterisks are escaped because split takes a regex. An empty reply string yields
			// a one-element list holding "".
			String[] strings = result.split("\\*\\*");
			if (strings != null && strings.length > 0) {
				List<String> listStr = new ArrayList<String>(strings.length);
				for (String s : strings) {
					listStr.add(s);
				}
				return listStr;
			}

		}
		return null;
	}

	@Override
	public double getDoubleValue(int aId, String aAppName, String aKey,
			double defaultValue) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				7);
		cv.put("arg1", aId);
		cv.put("arg2", aAppName);
		cv.put("arg3", aKey);
		cv.put("arg4", defaultValue);
		String res = IpcProvider.invoke(cv, this); // 执行远程调用
		if (!TextUtils.isEmpty(res)) {
			// The reply comes from String.valueOf(double) on the handler side, for example "1.5".
			// Text that does not parse throws NumberFormatException.
			defaultValue = Double.valueOf(res);
		}
		return defaultValue;
	}

	@Override
	public int getIntValue(int aId, String aAppName, String aKey,
			int defaultValue) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				4);
		cv.put("arg1", aId);
		cv.put("arg2", aAppName);
		cv.put("arg3", aKey);
		cv.put("arg4", defaultValue);
		String res = IpcProvider.invoke(cv, this); // 执行远程调用
		if (!TextUtils.isEmpty(res)) {
			// Parses the String.valueOf(int) text sent by case 4; the default is used only when
			// the reply is empty.
			defaultValue = Integer.valueOf(res);
		}
		return defaultValue;
	}

	@Override
	public long getLongValue(int aId, String aAppName, String aKey,
			long defaultValue) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				5);
		cv.put("arg1", aId);
		cv.put("arg2", aAppName);
		cv.put("arg3", aKey);
		cv.put("arg4", defaultValue);
		String res = IpcProvider.invoke(cv, this); // 执行远程调用
		if (!TextUtils.isEmpty(res)) {
			defaultValue = Long.valueOf(res);
		}
		return defaultValue;
	}

	@Override
	public String getStringValue(int aId, String aAppName, String aKey,
			String defaultValue) {
		ContentValues cv = new ContentValues();
		cv.put("func_type",
				3);
		cv.put("arg1", aId);
		cv.put("arg2", aAppName);
		cv.put("arg3", aKey);
		cv.put("arg4", defaultValue);
		String res = IpcProvider.invoke(cv, this); // 执行远程调用
		if (!TextUtils.isEmpty(res)) {
			// A remote empty string cannot be told apart from no answer, so it also returns the
			// default.
			defaultValue = res;
		}
		return defaultValue;
	}

	/**
	 * Serves the remote calls on the side that holds the cloud config.
	 */
	public static class ConfigRequestHandler extends IpcRequestHandler {

		@Override
		public String handleRequest(ContentValues args) {
			// The code is unboxed to int, so a request without "func_type" fails here. The case
			// numbers mirror the ones the client methods send.
			int cmd = args.getAsInteger("func_type");
			String res = null;
			switch (cmd) {
			case 1: {
				res = CloudConfigManager.getInstance().getData(
						args.getAsInteger("arg1"), // int aId
						args.getAsString("arg2")); // String aKey
			}
				break;
			case 2: {
				List<String> strings = CloudConfigManager.getInstance().getDatas(
						args.getAsInteger("arg1"), // int aId
						args.getAsString("arg2")); // String aKey
				// The list is joined in order with "**" between elements, for example [a, b, c]
				// becomes "a**b**c".
				if (strings != null && strings.size() > 0) {
					StringBuilder builder = new StringBuilder(strings.get(0));
					for (int i = 1; i < strings.size(); ++i) {
						builder.append("**");
						builder.append(strings.get(i));
					}
					res = builder.toString();
				} else {
					res = null;
				}
			}
				break;
			case 3: {
				res = CloudConfigManager
						.getInstance()
						.getStringValue(
								args.getAsInteger("arg1"), // int aId
								args.getAsString("arg2"), // String aAppName
								args.getAsString("arg3"), // String aKey
								args.getAsString("arg4"));

			}
				break;
			case 4: {
				// Primitive results are turned into text because the channel returns only strings;
				// the client parses them back with the matching valueOf.
				res = String.valueOf(CloudConfigManager
						.getInstance()
						.getIntValue(
								args.getAsInteger("arg1"),
								args.getAsString("arg2"),
								args.getAsString("arg3"),
								args.getAsInteger("arg4")));
			}
				break;
			case 5: {
				res = String.valueOf(CloudConfigManager
						.getInstance()
						.getLongValue(
								args.getAsInteger("arg1"),
								args.getAsString("arg2"),
								args.getAsString("arg3"),
								args.getAsLong("arg4")));
			}
				break;
			case 6: {
				res = String.valueOf(CloudConfigManager
						.getInstance()
						.getBooleanValue(
								args.getAsInteger("arg1"),
								args.getAsString("arg2"),
								args.getAsString("arg3"),
								args.getAsBoolean("arg4")));
			}
				break;
			case 7: {
				res = String.valueOf(CloudConfigManager
						.getInstance()
						.getDoubleValue(
								args.getAsInteger("arg1"),
								args.getAsString("arg2"),
								args.getAsString("arg3"),
								args.getAsDouble("arg4")));
			}
				break;
			case 8: {
				// Unboxing assumes refreshData always put "arg1".
				boolean bForceRefresh = args
						.getAsBoolean("arg1");
				CloudConfigManager
						.getInstance()
						.refreshData(getContext() ,
								bForceRefresh);
			}
				break;
			case 9: {
				CloudConfigManager.getInstance().forceRefreshData(
						getContext());
			}
				break;
			// Unknown codes fall through with a null reply, as do the refresh codes 8 and 9.
			default:
				break;
			}

			return res;
		}

	}

}
