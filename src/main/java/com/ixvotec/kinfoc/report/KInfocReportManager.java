/*
 * Tracks one play session across resume and pause calls. On exit it queues the session's start and
 * foreground time for upload on a background executor. The instance state is guarded by
 * synchronized methods, and the user identity sits in static volatile fields so any thread can set
 * it before a record is built.
 */
package com.ixvotec.kinfoc.report;

import android.os.SystemClock;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.ReportRecord;

/**
 * The game's report session: counts the time the game is in front between resume and pause, and
 * sends one session row when the game exits, with the user identity the game has set.
 */
public class KInfocReportManager {
    private static final String TABLE_SESSION = "whitetile2_session";

    private static KInfocReportManager instance = null;

    private static volatile String gameUserUuid = "";
    private static volatile String gameUserId = "";

    /**
     * Wall-clock start of the open session in ms; 0 means no session is open.
     */
    private long sessionStartTime = 0;
    /**
     * elapsedRealtime at the last resume, or 0 while paused, so wall-clock changes do not distort
     * the foreground time.
     */
    private long resumeTime = 0;
    private long foregroundMillis = 0;

    public static synchronized KInfocReportManager getInstance() {
        if (instance == null) {
            instance = new KInfocReportManager();
        }
        return instance;
    }

    public static void setGameUserUUID(String uuid, String userId) {
        gameUserUuid = uuid == null ? "" : uuid;
        gameUserId = userId == null ? "" : userId;
    }

    public synchronized void onGameResume() {
        // Only the first resume of a session stamps its start; later resumes just restart the
        // foreground timer.
        if (sessionStartTime == 0) {
            sessionStartTime = System.currentTimeMillis();
            foregroundMillis = 0;
        }
        // A second resume without a pause keeps the earlier timestamp, so no foreground time is
        // lost or counted twice.
        if (resumeTime == 0) {
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void onGamePause() {
        if (resumeTime != 0) {
            // For example, a resume at 5000 and a pause at 65000 add 60000 ms.
            foregroundMillis += SystemClock.elapsedRealtime() - resumeTime;
            resumeTime = 0;
        }
    }

    public synchronized void onGameExit() {
        // Closes any open foreground span first so its time is counted in this session.
        onGamePause();
        if (sessionStartTime == 0) {
            return;
        }
        // Both values are truncated to seconds, so 61999 ms becomes 61. Resetting before posting
        // lets the next resume open a new session.
        final SessionRecord record = new SessionRecord(sessionStartTime / 1000, foregroundMillis / 1000);
        sessionStartTime = 0;
        foregroundMillis = 0;
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                record.report();
            }
        });
    }

    private static class SessionRecord extends ReportRecord {
        SessionRecord(long startSeconds, long durationSeconds) {
            super(TABLE_SESSION);
            putLong("start_time", startSeconds);
            putLong("duration", durationSeconds);
            // The identity is read when the record is made, so a later setGameUserUUID call does
            // not change this row.
            putString("uuid", gameUserUuid);
            putString("user_id", gameUserId);
        }

        void report() {
            // uptime and network are taken when the background task runs, not at the moment of
            // exit.
            putLong("uptime", System.currentTimeMillis() / 1000);
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext));
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        }
    }
}
