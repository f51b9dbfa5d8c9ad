/*
 * Two-page activity shown when the player leaves the game: page 1 shows how many songs were
 * played, and page 2 shows a promoted app with cancel and ok buttons. onCreate inflates the layout
 * and binds views, then parseIntent registers a home-key receiver, parses the card data, fills
 * both pages, slides page 1 away after 1.5 s to reveal page 2 and reports the show. Button and
 * icon clicks report through TabShowReporter and pass the card to ExitPopupManager. exitReason and
 * adClicked are written by the input handlers and read in onDestroy, which reports the leave only
 * when no ad was clicked.
 */
package com.ixvotec.exitpopup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.lptms1.R;

/**
 * 游戏退出, Activity显示.
 * 
 */
public class GameExitPopupActivity extends Activity implements View.OnClickListener {

    /** 显示弹窗时附加的广告数据，json格式 */
    public static final String GAME_EXIT_POPDATA = "game_exit_data";
    /** 显示弹窗时附加的 已游玩歌曲文案数据 */
    public static final String GAME_EXIT_POP_PLAYEDSONG_TEXT = "game_exit_playedsongs_text";
    /** 显示弹窗时附加的 已游玩歌曲个数 */
    public static final String GAME_EXIT_POP_SONGNUM = "game_exit_songs_num";

    // 第一页用
    private RelativeLayout page1Layout;
    /** 背景图片 */
    private ImageView bgImageView;
    /** 游玩个数 */
    private TextView songNumStartText, songNumText, songNumEndText;
    /** 背景图片Bitmap */
    private Bitmap bgBitmap;
    /** icon图片Bitmap */
    private Bitmap iconBitmap;

    // 第二页用
    private RelativeLayout page2Layout;
    /** 标题 */
    private TextView titleText;
    /** app icon */
    private ImageView appIconView;
    /** app名字 */
    private TextView appNameText;
    /** 取消和确定按钮 */
    private Button cancelButton, okButton;

    /**
     * Set true in parseIntent; the home-key receiver acts only while this is true.
     */
    private boolean isPopupShowing = false;

    /** 显示的广告数据 */
    private ExitGameCardInfo promotion;
    /**
     * Read from the intent in initPage1 and passed to every TabShowReporter call.
     */
    private int playedSongNum = 0;

    // 点击广告标签
    private boolean adClicked = false;
    // 退出原因，用在离开页面统计中，1 点击返回键，|2 点取消|3 默认|4 点击Home键
    private String exitReason = "3";

    /** homekey广播接收 */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is also sent for other reasons, so only the "homekey"
            // reason closes the popup.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && isPopupShowing) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    isPopupShowing = false;
                    DebugLog.d("按home键销毁-----");
                    // Set before finish so onDestroy reports the home key as the leave reason.
                    exitReason = "4";
                    finish();
                }
            }
        }
    };

    /* 供外面启动退出弹框 */
    public static void startExitGameActivity(final Context context, final String exitData, final int songnum,
            final String[] playedSongsText) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the Runnable runs about 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.d("Exit game ReporstService------");

                final Intent activityIntent = new Intent(context, GameExitPopupActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra(GAME_EXIT_POPDATA, exitData);
                activityIntent.putExtra(GAME_EXIT_POP_SONGNUM, songnum);
                activityIntent.putExtra(GAME_EXIT_POP_PLAYEDSONG_TEXT, playedSongsText);
                context.getApplicationContext().startActivity(activityIntent);
            }
        }, 100);
    }

    public void initPage1(Intent intent, ExitGameCardInfo cardData) {
        playedSongNum = intent.getIntExtra(GAME_EXIT_POP_SONGNUM, 0);
        final String[] playedSongsText = intent.getStringArrayExtra(GAME_EXIT_POP_PLAYEDSONG_TEXT);
        // playedSongsText must be non-null with at least four entries. Counts of 0 or 1 use
        // entries 0 and 1, and larger counts use 2 and 3; for example, 3 songs uses entries 2 and
        // 3. Empty entries leave the layout's default text.
        if (playedSongNum <= 1) {
            if (!TextUtils.isEmpty(playedSongsText[0])) {
                songNumStartText.setText(playedSongsText[0]);
            }
            if (!TextUtils.isEmpty(playedSongsText[1])) {
                songNumEndText.setText(playedSongsText[1]);
            }
        } else {
            if (!TextUtils.isEmpty(playedSongsText[2])) {
                songNumStartText.setText(playedSongsText[2]);
            }
            if (!TextUtils.isEmpty(playedSongsText[3])) {
                songNumEndText.setText(playedSongsText[3]);
            }
        }
        // The size check is deferred to the next layout pass, when the views have a width.
        reSetTextSize(songNumStartText);
        reSetTextSize(songNumEndText);

        // 歌曲个数
        songNumText.setText("" + playedSongNum);

        // 背景图片
        bgBitmap = path2Bitmap(cardData.mBgImagePath);
        // decodeFile returns null when the file is missing or can't be decoded; the view then
        // keeps the image from the layout.
        if (bgBitmap != null) {
            bgImageView.setImageBitmap(bgBitmap);
        }
    }

    /**
     * cardData and promotion are the same object when called from parseIntent, so mixing them
     * reads one card.
     */
    public void initPage2(ExitGameCardInfo cardData) {
        // 标题
        titleText.setText(
                TextUtils.isEmpty(cardData.mTitle) ? "Try our other games" : cardData.mTitle);

        // app icon
        iconBitmap = path2Bitmap(promotion.mIconImagePath);
        if (iconBitmap != null) {
            appIconView.setImageBitmap(iconBitmap);
        }
        // 副标题
        appNameText.setText(TextUtils.isEmpty(promotion.mSubtitle) ? "" : promotion.mSubtitle);
        reSetTextSize(appNameText);
        // 取消和确定按钮
        if (!TextUtils.isEmpty(cardData.mButtonTxt)) {
            // "A||B" gives cancel "A" and ok "B". Without "||", both buttons show the whole text.
            // The pipes are escaped because split takes a regex; limit -1 keeps an empty part, so
            // "A||" gives an empty ok label.
            cancelButton.setText(
                    cardData.mButtonTxt.contains("||") ? cardData.mButtonTxt.split("\\|\\|", -1)[0] : cardData.mButtonTxt);
            // Index 1 always exists here, because contains("||") ensures the split gives at least
            // two parts; for example, "No||Yes" gives cancel "No" and ok "Yes".
            okButton.setText(
                    cardData.mButtonTxt.contains("||") ? cardData.mButtonTxt.split("\\|\\|", -1)[1] : cardData.mButtonTxt);
            reSetTextSize(cancelButton);
            reSetTextSize(okButton);
        }
    }

    /**
     * Must run before parseIntent, because the init methods write into these fields.
     */
    public void initView() {
        // 第一页
        page1Layout = (RelativeLayout) findViewById(R.id.page1);
        bgImageView = (ImageView) findViewById(R.id.img_music_bg);
        songNumText = (TextView) findViewById(R.id.tv_song_num);
        songNumStartText = (TextView) findViewById(R.id.tv_songnum_start);
        songNumEndText = (TextView) findViewById(R.id.tv_songnum_end);
        // 第二页
        page2Layout = (RelativeLayout) findViewById(R.id.page2);
        titleText = (TextView) findViewById(R.id.tv_title);
        appIconView = (ImageView) findViewById(R.id.img_app_icon);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        // 取消和确定按钮
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        // 注册点击监听
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The icon acts like the ok button but reports a different action code.
        appIconView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // 点击返回键
        exitReason = "1";
        // The default back handling finishes the activity, so onDestroy reports reason "1".
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                exitReason = "2";
                // Cancel stores a shield time for the promoted package and reports it; adClicked
                // stays false, so onDestroy also reports the leave with reason "2".
                ExitPopupManager.getInst().onClickShield(this, promotion);
                finish();
                break;
            case R.id.btn_ok:
                // Setting adClicked stops onDestroy from sending the leave report for this exit.
                adClicked = true;
                new TabShowReporter().report(1039, 0, 2, (int) promotion.getProId(),
                        playedSongNum, "");
                ExitPopupManager.getInst().onClickAd(this, promotion);
                finish();
                break;
            case R.id.img_app_icon:
                adClicked = true;
                new TabShowReporter().report(1039, 0, 22, (int) promotion.getProId(),
                        playedSongNum, "");
                ExitPopupManager.getInst().onClickAd(this, promotion);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameexit_popup_layout);
        // initView must come before parseIntent, which fills the bound views.
        initView();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // promotion is only assigned in parseIntent, so this report depends on that having run.
        if (!adClicked) {
            new TabShowReporter().report(1039, 0, 19, (int) promotion.getProId(),
                    playedSongNum, exitReason);
        }
        isPopupShowing = false;
        // Pairs with the registerReceiver call in parseIntent.
        unregisterReceiver(homeKeyReceiver);
        page1Layout.clearAnimation();
        // The bitmaps are recycled only in onDestroy, after the views that display them are no
        // longer shown.
        if (bgBitmap != null) {
            bgBitmap.recycle();
        }
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void parseIntent() {
        final Intent intent = getIntent();
        // With no intent there is no card data, so the activity closes before any setup.
        if (intent == null) {
            finish();
            return;
        }

        // Set before the receiver is registered, so a home-key broadcast received afterwards finds
        // it true.
        isPopupShowing = true;

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);

        // 解析广告数据
        promotion = new ExitGameCardInfo(intent.getStringExtra(GAME_EXIT_POPDATA));

        // UI填充
        initPage1(intent, promotion);
        initPage2(promotion);

        // 第一页向左滑出
        slideview(page1Layout, 0, -1.0f);

        // 显示统计
        new TabShowReporter().report(1039, 0, 1, (int) promotion.getProId(), playedSongNum,
                "");
    }

    /**
     * Treats the file as 320 dpi and scales it to the screen density; for example, a
     * 100-pixel-wide image on a 480 dpi screen decodes 150 pixels wide. Returns null if decoding
     * fails.
     */
    public Bitmap path2Bitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDensity = 320;
        opt.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
        opt.inScaled = true;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 判断是否会越界,若越界,则将textSize减小
     * 
     * @param textView
     */
    public void reSetTextSize(final TextView textView) {
        if (textView != null) {
            // The one-shot listener runs after the next layout, when getWidth returns the real
            // width.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first stops the setText call below from starting
                    // another shrink pass on the next layout.
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    String text = textView.getText().toString();
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    TextPaint textPaint = textView.getPaint();
                    float oldSize = textPaint.getTextSize();
                    DebugLog.d("文案宽：" + textPaint.measureText(text) + ", 控件宽：" + maxWidth + ", 原有size= " + oldSize);
                    // Lowers the paint size one pixel at a time until the text fits the width
                    // inside the padding or the size reaches 10; for example, size 40 with text
                    // measuring 300 in a 250-wide space stops at the first size whose text is at
                    // most 250 wide.
                    while (textPaint.measureText(text) > maxWidth && oldSize > 10) {
                        oldSize--;
                        textPaint.setTextSize(oldSize);
                    }
                    DebugLog.d("文案宽：" + textPaint.measureText(text) + ", 新有size= " + oldSize);
                    // The paint was changed directly, so setting the same text again makes the
                    // view re-measure and redraw at the new size.
                    textView.setText(text);
                }
            });
        }
    }

    /**
     * 滑动动画
     */
    public void slideview(final View view, float fromXDelta, float toXDelta) {
        // X moves between the two fractions of the view's own width, and Y stays fixed.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        // 开始时间，1500毫秒后开始执行
        animation.setStartOffset(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(android.view.animation.Animation animation) {
                DebugLog.d("tag_pop_exit", "动画结束");
                if (view != null) {
                    // The animation has no fill-after, so hiding the view here keeps it from
                    // jumping back over page 2 when it ends.
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                }
            }

            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            public void onAnimationStart(android.view.animation.Animation animation) {
                DebugLog.d("tag_pop_exit", "动画开始");

            }
        });
        // The view is made visible before the animation starts, so it shows during the 1500 ms
        // start offset.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        DebugLog.d("tag_pop_exit", "startAnimation");
    }

}
