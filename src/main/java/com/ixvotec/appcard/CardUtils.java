/*
 * Static helpers for app cards with no shared state: colon-terminated string constants, award
 * codes, and scene numbers 1 to 4 for the result, setting, battle and popup sections. Section
 * names map to a scene number through getSectionType, and getTrackerSection maps that number to a
 * tracker code. The date helpers build day gaps and year-plus-week or year-plus-day strings from
 * the default calendar. The file also has a Wi-Fi state check and a "||" splitter that hands each
 * piece to a listener or collects the non-empty ones.
 */
package com.ixvotec.appcard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardUtils {


	public static final String AWARD_MAX_KEY = "award_max:";

	public static final String CARD_SHOW_MAX_COUNTS = "card_show_max:";

	public static final String CARD_SHOW_COUNTS = "card_show:";

	public static final String CARD_CLICK = "card_click:";

	public static final String CARD_INSTALL = "card_install:";

	public static final String CARD_ID_KEY = "card_id:";

	public static final String CARD_POLL_END = "poll_end:";

	public static final int APP_CARD_AWARD_CODE = 1016;

	public static final int AWARD_DIAMOND = 1;

	public static final int AWARD_GOLD = 2;

	public static final int AWARD_RECOM = 3;

	/**
	 * Scene numbers start at 1, so the mapping methods below can use 0 for an unknown section.
	 */
	public static final int RESULT_SCENE = 1;

	public static final int SETTING_SCENE = 2;

	public static final int BATTLE_SCENE = 3;

	public static final int POPUP_SCENE = 4;


	/**
	 * Counts calendar days in the default time zone. Both times are truncated to midnight first,
	 * so 23:59 and 00:01 the next day give 1. The result is negative when last is before first.
	 * The span is rounded, so a day made 23 or 25 hours long by daylight saving counts as one.
	 */
	public static int getDayInterval(long first, long last) {
		Calendar firstCalendar = Calendar.getInstance();
		firstCalendar.setTimeInMillis(first);
		firstCalendar.set(Calendar.HOUR_OF_DAY, 0);
		firstCalendar.set(Calendar.MINUTE, 0);
		firstCalendar.set(Calendar.SECOND, 0);
		firstCalendar.set(Calendar.MILLISECOND, 0);

		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(last);
		lastCalendar.set(Calendar.HOUR_OF_DAY, 0);
		lastCalendar.set(Calendar.MINUTE, 0);
		lastCalendar.set(Calendar.SECOND, 0);
		lastCalendar.set(Calendar.MILLISECOND, 0);

		long diff = lastCalendar.getTimeInMillis() - firstCalendar.getTimeInMillis();

		// Dividing as a double before rounding keeps daylight saving shifts out of the count:
		// 90,000,000 ms / 86,400,000 is about 1.04, which rounds to 1.
		return (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
	}


    /**
     * Any name other than the four listed, including null, gives 0; for example
     * "section_battle_card" gives 3.
     */
    public static int getSectionType(String section) {
        int res = 0;
        if (TextUtils.equals(section, "section_result_card")) {
            res = RESULT_SCENE;
        } else if (TextUtils.equals(section, "section_setting_card")) {
            res = SETTING_SCENE;
        } else if (TextUtils.equals(section, "section_battle_card")) {
            res = BATTLE_SCENE;
        } else if (TextUtils.equals(section, "section_popup_card")) {
            res = POPUP_SCENE;
        }
        return res;
    }


    /**
     * The codes are not in scene order (setting gives 13, battle gives 12). POPUP_SCENE and any
     * other value give 0.
     */
    public static int getTrackerSection(int section) {
        int res = 0;
        if (section == RESULT_SCENE) {
            res = 11;
        } else if (section == SETTING_SCENE) {
            res = 13;
        } else if (section == BATTLE_SCENE) {
            res = 12;
        }
        return res;
    }


	/**
	 * The numbers are joined without padding, so week 5 adds "5" and week 15 adds "15". Near the
	 * end of a year WEEK_OF_YEAR can already be 1 while YEAR is still the old year; that week
	 * takes the next year, as in January.
	 */
	public static String getWeekConcatYear() {
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);
		if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			year++;
		}
		return "" + year + week;
	}

	/**
	 * DAY_OF_YEAR runs from 1 to 366 within YEAR itself, so this key needs no year correction. It
	 * is joined without padding, like the week key.
	 */
	public static String getYearConcatDay() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);
		return "" + year + day;
	}
	
	/**
	 * True only when the Wi-Fi NetworkInfo is CONNECTED or CONNECTING, so a link still being set
	 * up counts as available. A missing ConnectivityManager or missing info gives false.
	 */
	public static boolean isWifiNetworkAvailable(Context context) {
        boolean result = false;
        
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
        	NetworkInfo activeNetInfo = null;;
        	try {
        		activeNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        		if (activeNetInfo == null) return result;
        	} catch(Exception e) {
        		// Any exception from the lookup is treated as having no Wi-Fi.
        		return result;
        	}
        	
        	NetworkInfo.State state = activeNetInfo.getState();
        	if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
        		result = true;
        	}
        	
        }

        return result;
    }


    /**
     * Called once per piece, in the order the pieces appear in the string.
     */
    public interface PieceListener {
        public void onPieceFound(String piece);
    }

    /**
     * 按照指定分割符分割字符串，如果有多个分隔符，则依次调用分段监听器
     */
    public static void splitStr(String value, String token, PieceListener listener) {
        // An empty value or token, or a null listener, produces no callbacks at all.
        if (!TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(token) && listener != null) {
                int startPos = 0;
                int beginPos = 0;
                // Tracing "a||b||" with "||": a match at 1 gives "a" and moves both positions to
                // 3, a match at 4 gives "b" and moves them to 6, then indexOf returns -1. Adjacent
                // tokens, or a token at the start, report an empty piece.
                while ((beginPos = value.indexOf(token, beginPos)) != -1) {
                    String piece = value.substring(startPos, beginPos);
                    int length = beginPos - startPos + token.length();
                    beginPos = startPos + length;
                    startPos = beginPos;
                    listener.onPieceFound(piece);
                }

                // Text after the last token is reported. A token at the very end reports no
                // trailing empty piece, because startPos then equals the length.
                if (startPos < value.length()) {
                    listener.onPieceFound(value.substring(startPos));
                }
            }
        }
    }


    /**
     * Empty pieces are dropped, so "||a||||b" gives [a, b]. A null or empty text gives an empty
     * list, never null.
     */
    public static List<String> splitString(String text) {
        final List<String> pieces = new ArrayList<String>();
        if (!TextUtils.isEmpty(text)) {
            splitStr(text, "||", new PieceListener() {
                @Override
                public void onPieceFound(String piece) {
                    if (!TextUtils.isEmpty(piece)) {
                        pieces.add(piece);
                    }
                }
            });
        }
        return pieces;
    }

}
