package com.ixvotec.internalpush;

import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.ReportRecord;

/**
 * Report rows of the promotion module, sent in the background through NativeUtil.reportData.
 * "whitetile2_neitui_app": one promotion event (type = section kind, action 1 shown, 2 clicked,
 * 3 closed, 4 not shown, 11 shielded). "whitetile2_neitui_magic": the section data was used.
 * "whitetile2_event": a named event with its parameter.
 */
public class InternalPushReporter {
    private static final InternalPushReporter INSTANCE = new InternalPushReporter();

    public static InternalPushReporter getInst() {
        return INSTANCE;
    }

    /**
     * @param action 1 = first use of the section's new data, 2 = otherwise
     */
    public void reportMagicInfoc(final String cloudVersion, final int action, final String name, final String extra) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                new Row("whitetile2_neitui_magic").magic(cloudVersion, action, name, extra);
            }
        });
    }

    /**
     * @param detail the reasons of a "not shown" row, e.g. "101:3!102:11", or "10" for no data
     */
    public void reportNeituiApp(final int type, final int action, final String pkgName, final long proId,
                                final String detail, final int scene, final int source, final long priority) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                new Row("whitetile2_neitui_app").app(type, action, pkgName, proId, detail, scene, source, priority);
            }
        });
    }

    public void reportEvent(final String event, final String param) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                new Row("whitetile2_event").event(event, param);
            }
        });
    }

    private static class Row extends ReportRecord {
        Row(String table) {
            super(table);
        }

        void magic(String cloudVersion, int action, String name, String extra) {
            putString("cloud_ver", cloudVersion);
            putByte("action", (byte) action);
            putString("name", name);
            putString("extra", extra);
            send();
        }

        void event(String event, String param) {
            putString("event", event);
            putString("param", param);
            send();
        }

        void app(int type, int action, String pkgName, long proId, String detail, int scene, int source, long priority) {
            putByte("type", (byte) type);
            putByte("action", (byte) action);
            putString("pkgname", pkgName);
            putLong("pro_id", proId);
            putString("detail", detail);
            putInt("scene", scene);
            putInt("source", source);
            putLong("priority", priority);
            send();
        }

        private void send() {
            try {
                // Same network codes as the other reports: 0 becomes 6, and 4 and 5 swap.
                int state = ContextHolder.mContext == null ? 0 : NetworkUtil.getNetworkState(ContextHolder.mContext);
                if (state == 0) {
                    state = 6;
                } else if (state == 4) {
                    state = 5;
                } else if (state == 5) {
                    state = 4;
                }
                putLong("uptime", System.currentTimeMillis() / 1000);
                putInt("network", state);
                NativeUtil.reportData(getTableName(), buildToReportStr(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
