/*
 * Plays a parsed sequence of timed sound cues through native code and loops it. initTrack fills
 * the cue list from JSON; playRecord starts a fresh timer that first fires after one second and
 * then every period ms, and each tick plays every cue whose time has elapsed, advancing a cursor.
 * Once the cursor passes the last cue, tick restarts playback from the beginning. onResume
 * restarts the timer while keeping elapsed progress, and stopRecord cancels it; timer fields and
 * the cursor are guarded by the instance lock, which ticks also take.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackPlayer  {
    private static TrackPlayer instance;
    private TimerTask timerTask;
    private Timer timer;

    public class TrackCell {
        public String inst;
        public String key;
        /**
         * Offset in ms from playback start; cues must be in ascending time, since tick stops at
         * the first cue not yet due.
         */
        public int time;
    }
    private List<TrackCell> cells = new ArrayList<TrackCell>();

    private long startTime;
    /**
     * Tick interval in milliseconds passed to Timer.schedule.
     */
    private long period = 3;

    private void ensureTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // A run that stopRecord or onResume replaced meanwhile plays and restarts nothing.
                    synchronized (TrackPlayer.this) {
                        if (timerTask == this) {
                            tick();
                        }
                    }
                }
            };
        }
    }

    private int cursor = 0;
    private long elapsed = 0;
    private void tick() {
        elapsed = System.currentTimeMillis() - startTime;
        int nSize = cells.size();
        // E.g. with cues at 0, 500 and 1200 ms and elapsed 600, the first two play and cursor
        // becomes 2.
        if (cursor < nSize) {
            for (int i = cursor; i < nSize; ++i) {
                TrackCell cell = cells.get(i);
                if (elapsed < cell.time) {
                    break;
                }
                Log.d("shengming", "android cell inst =" + cell.inst + " cell name =" + cell.key);
                NativeUtil.playSoundEffect(cell.inst, cell.key);
                ++cursor;
            }
        } else {
            // Restarting from inside a tick cancels this timer during its own run and schedules a
            // new one, which loops the track.
            stopRecord();
            playRecord();
        }
    }
    public static TrackPlayer getInstance() {
        if (instance == null) {
            synchronized (TrackPlayer.class) {
                instance = new TrackPlayer();

            }
        }
        return instance;
    }

    /**
     * Each play_track entry is an array [inst, key, time]; empty input keeps the old cues, and a
     * JSON error keeps the cues added before it.
     */
    public void initTrack(String trackStr) {
        if (TextUtils.isEmpty(trackStr)) {
            return;
        }
        cells.clear();
        try {
            JSONObject object = new JSONObject(trackStr);
            if (!object.isNull("play_track")) {
                JSONArray playTrack = object.getJSONArray("play_track");
                if (playTrack != null) {
                    for (int i = 0; i < playTrack.length(); ++i) {
                        JSONArray cellArray = playTrack.getJSONArray(i);
                        if (cellArray != null) {
                            TrackCell cell = new TrackCell();
                            cell.inst = cellArray.getString(0);
                            cell.key = cellArray.getString(1);
                            cell.time = cellArray.getInt(2);
                            cells.add(cell);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void onResume(){
    	stopRecord();
    	ensureTimer();
        // Backing startTime off by elapsed resumes in place: paused at 2000 gives startTime =
        // now-1000, so the first tick one second later sees elapsed 2000.
        startTime = System.currentTimeMillis() + 1000 - elapsed;
        // ensureTimer built a new Timer because stopRecord cancelled the old one, and a cancelled
        // Timer cannot schedule again.
        timer.schedule(timerTask, 1000, period);
    }

    public synchronized void playRecord() {
        stopRecord();
        ensureTimer();
        cursor = 0;
        elapsed = 0;
        // The extra 1000 matches the one-second initial delay so elapsed is about 0 at the first
        // tick.
        startTime = System.currentTimeMillis() + 1000;
        timer.schedule(timerTask, 1000, period);
    }

    public synchronized void stopRecord() {
        if (timer != null) {
            timer.cancel();
            // Nulling both fields makes ensureTimer build fresh ones on the next start.
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
