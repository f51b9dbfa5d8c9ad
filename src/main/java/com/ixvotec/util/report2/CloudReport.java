/*
 * Reports a cloud deploy action with its deploy version to whitetile2_cloud2. The values are
 * filled and sent on a background thread posted through BackgroundExecutor, so report returns
 * before anything is sent.
 */
package com.ixvotec.util.report2;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;
import com.ixvotec.util.async.BackgroundExecutor;

public class CloudReport extends ReportRecord {

    public CloudReport() {
        super("whitetile2_cloud2");
    }
    public void report(final byte action, final String deployVersion) {
    	//在后台线程上报
    	BackgroundExecutor.post(new Runnable() {
			
			@Override
			public void run() {
				 // Errors as well as Exceptions are caught and dropped without logging, so a
				 // failure here does not propagate out of the posted Runnable.
				 try {
				        putLong("uptime", System.currentTimeMillis() / 1000); 	// 用户本地时间
				        putByte("action", action);   							//动作
				        putString("deploy_version", deployVersion);   			//部署版本
				        putString("resource_version", "0");  //资源版本
				        putByte("network", NetworkUtil.getNetworkState(GameApp.mContext));  	// 网络
				        NativeUtil.reportData(getTableName(), buildToReportStr(), true);    
				  } catch (Error | Exception e) {   
				        // 上报失败时忽略
				  }
			}
		});
    }


}
