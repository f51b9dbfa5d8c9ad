/*
 * Runs a themed screen where the user writes a greeting, picks one of several preset blessings
 * from a swipeable pager, optionally swaps the spinning CD cover for a camera or gallery picture,
 * and then shares the result. The theme comes from an integer type in the launching Intent, and
 * every resource getter maps that same value to a background, CD, arrow, dash-line or colour
 * resource. Setup runs in onCreate as parseIntent, setContentView, initViews and then initData.
 * Pressing share copies the typed text, the current pager text and the "dear" label into the
 * static uploadInfos array. It then reports events, starts the upload helpers and calls
 * ShareHelper.loveShare, throttled by a minimum interval. ShareHelper later calls back through
 * onShare, which builds the share description from the same three texts.
 */
package com.ixvotec.tile2.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.Logger;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.TrackPlayer;
import com.ixvotec.base.util.MainThreadUtil;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LoveShareActivity extends Activity implements View.OnClickListener, ShareHelper.OnShareListener, ImagePicker.PictureChangedListener {

    /**
     * Intent extra name for the theme number, written by invokeActivity and read by parseIntent.
     */
    public static final String KEY_TYPE = "key_type";
    /**
     * Static flag that is -1 while no screen is open, set to 1 in initData and put back to -1 in
     * finish.
     */
    public static int uploadTrackTag;
    /**
     * Static three-slot buffer filled on each share tap: slot 0 holds the typed recipient text,
     * slot 1 holds the current pager blessing and slot 2 holds the "dear" label. Being static, it
     * outlives this instance.
     */
    public static String[] uploadInfos;
    /**
     * Shortest gap in milliseconds between two loveShare calls, compared against
     * System.currentTimeMillis differences in onClick.
     */
    private static int minShareInterval;
    private ImagePicker picturePicker;
    private CircularImageView cdImage;
    private TextView shareButton;
    private ImageView closeButton;
    private ViewPager viewPager;
    /**
     * Blessing texts that back the pager pages; destroyItem writes edited page text back into this
     * array so a re-created page shows the user's edit.
     */
    private String[] blessings;
    /**
     * Untouched copy of the preset texts, used only to detect whether the user changed the current
     * page's blessing before sharing.
     */
    private String[] defaultBlessings;
    private EditText blessEdit;
    private ImageView arrowLeftButton;
    private ImageView arrowRightButton;
    private View rootView;
    private View dashLine;
    /**
     * Theme number from the Intent; 0 when the extra is absent, and any value other than 2 or 3
     * selects the first theme's resources.
     */
    private int type;
    private Bitmap cdBitmap;
    private BlessingPagerAdapter pagerAdapter;
    private TextView dearText;
    private TextView songNameText;
    private ImageView cdShadow;
    /**
     * Time of the last share that passed the throttle; 0 at start, so the first tap always passes.
     */
    private long lastShareTime;
    private ImageView openCameraButton;
    private ImageView openGalleryButton;
    /**
     * The running CD spin, kept so onPause and a later startRotation can cancel it.
     */
    private ObjectAnimator rotation;

    static {
        // -1 marks that no share screen has set the tag yet.
        uploadTrackTag = -1;
        uploadInfos = new String[0x3];
        // 0x320 is 800 ms.
        minShareInterval = 0x320;
    }

    public LoveShareActivity() {
        this.picturePicker = null;
        this.pagerAdapter = null;
        this.lastShareTime = 0x0;
    }

    /**
     * Each getter below uses the same mapping: 2 and 3 pick the matching resource, and 1, 0 or any
     * other value keeps the first theme's resource.
     */
    private int getBackgroundRes(int type) {
        int resId = R.drawable.love_bg_1;
        switch (type) {
            case 1:
                break;
            case 2:
                resId = R.drawable.love_bg_2;
                break;
            case 3:
                resId = R.drawable.love_bg_3;
                break;
            default:
                break;
        }
        return resId;
    }

    private int getCdBackgroundRes(int type) {
        int res = R.drawable.lov_cd_bg_1;
        switch (type) {
            case 1:
                break;
            case 2:
                res = R.drawable.lov_cd_bg_2;
                break;
            case 3:
                res = R.drawable.lov_cd_bg_3;
                break;
            default:
                break;
        }
        return res;
    }

    private int getCdShadowRes(int type) {
        int res = R.drawable.love_share_cd_shadow_1;
        switch (type) {
            case 1:
                break;
            case 2:
                res = R.drawable.love_share_cd_shadow_2;
                break;
            case 3:
                res = R.drawable.love_share_cd_shadow_3;
                break;
            default:
                break;
        }
        return res;
    }

    private int getArrowLeftRes(int type) {
        int imgResId = R.drawable.love_arrow_left_1;
        switch (type) {
            case 1:
                break;
            case 2:
                imgResId = R.drawable.love_arrow_left_2;
                break;
            case 3:
                imgResId = R.drawable.love_arrow_left_3;
                break;
            default:
                break;
        }
        return imgResId;
    }

    private int getArrowRightRes(int type) {
        int imgResId = R.drawable.love_arrow_right_1;
        switch (type) {
            case 1:
                break;
            case 2:
                imgResId = R.drawable.love_arrow_right_2;
                break;
            case 3:
                imgResId = R.drawable.love_arrow_right_3;
                break;
            default:
                break;
        }
        return imgResId;
    }

    /**
     * Returns a colour resource id, not a colour; callers resolve it with getResources().getColor.
     */
    private int getTextColor(int type) {
        int colorResId = R.color.lov_type_1;
        switch (type) {
            case 1:
                break;
            case 2:
                colorResId = R.color.lov_type_2;
                break;
            case 3:
                colorResId = R.color.lov_type_3;
                break;
            default:
                break;
        }
        return colorResId;
    }

    /**
     * Colour for the pager's blessing EditTexts, kept apart from getTextColor, which tints the
     * labels and the recipient field.
     */
    private int getDefaultBlessColor(int type) {
        int colorId = R.color.lov_defaultBlesses_type_1;
        switch (type) {
            case 1:
                break;
            case 2:
                colorId = R.color.lov_defaultBlesses_type_2;
                break;
            case 3:
                colorId = R.color.lov_defaultBlesses_type_3;
                break;
            default:
                break;
        }
        return colorId;
    }

    private int getDashLineRes(int type) {
        int dashId = R.drawable.lov_line_interval_1;
        switch (type) {
            case 1:
                break;
            case 2:
                dashId = R.drawable.lov_line_interval_2;
                break;
            case 3:
                dashId = R.drawable.lov_line_interval_3;
                break;
            default:
                break;
        }
        return dashId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startRotation(final View viewToAnimate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The previous turn stops, so only one rotation runs; onPause stops it and onResume
            // starts it again.
            if(this.rotation != null) {
                this.rotation.cancel();
            }
            final ObjectAnimator rotate = ObjectAnimator.ofFloat(viewToAnimate, "rotation", new float[]{0, 360});
            this.rotation = rotate;
            rotate.setDuration(15000);
            rotate.setRepeatMode(ValueAnimator.RESTART);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.start();
        }
    }

    /**
     * Builds four localized strings: three theme-specific blessings plus one shared closing text.
     * Unknown types get the first theme's set. The pager shows one page per entry, so this length
     * fixes the page count.
     */
    private String[] getBlessings(int type) {
        String[] displayStrings;
        switch (type) {
            case 1:
                displayStrings = new String[0x4];
                displayStrings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word11");
                displayStrings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word12");
                displayStrings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word13");
                displayStrings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            case 2:
                displayStrings = new String[0x4];
                displayStrings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word21");
                displayStrings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word22");
                displayStrings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word23");
                displayStrings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            case 3:
                displayStrings = new String[0x4];
                displayStrings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word31");
                displayStrings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word32");
                displayStrings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word33");
                displayStrings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            default:
                displayStrings = new String[0x4];
                displayStrings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word11");
                displayStrings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word12");
                displayStrings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word13");
                displayStrings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
        }
        return displayStrings;
    }

    /**
     * Builds the same four strings as getBlessings, but into a separate array. That array stays
     * unchanged when destroyItem overwrites entries in blessings, so it can serve as the baseline
     * for edit detection.
     */
    private String[] getDefaultBlessings(int type) {
        String[] dftBlessings;
        switch (type) {
            case 1:
                dftBlessings = new String[0x4];
                dftBlessings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word11");
                dftBlessings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word12");
                dftBlessings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word13");
                dftBlessings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            case 2:
                dftBlessings = new String[0x4];
                dftBlessings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word21");
                dftBlessings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word22");
                dftBlessings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word23");
                dftBlessings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            case 3:
                dftBlessings = new String[0x4];
                dftBlessings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word31");
                dftBlessings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word32");
                dftBlessings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word33");
                dftBlessings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
            default:
                dftBlessings = new String[0x4];
                dftBlessings[0] = NativeUtil.getLanguageTextByKey("share_valentine_word11");
                dftBlessings[1] = NativeUtil.getLanguageTextByKey("share_valentine_word12");
                dftBlessings[0x2] = NativeUtil.getLanguageTextByKey("share_valentine_word13");
                dftBlessings[0x3] = NativeUtil.getLanguageTextByKey("shareh5_cm_words_5");
                break;
        }
        return dftBlessings;
    }

    /**
     * A null Intent leaves type as it was; a missing extra sets it to 0, which renders as the
     * first theme.
     */
    private void parseIntent(Intent intent) {
        if(intent != null) {
            this.type = intent.getIntExtra(KEY_TYPE, 0x0);
        }
    }

    public static void invokeActivity(Context ctx, int type) {
        Intent intent = new Intent(ctx, LoveShareActivity.class);
        intent.putExtra(KEY_TYPE, type);
        ctx.startActivity(intent);
    }

    /**
     * Runs on every resume. If share_CD_bg.jpg exists in the app's private files directory, its
     * decoded picture replaces whatever the CD view currently shows; otherwise the current image
     * is kept. decodeFile returns null for an unreadable file, and that null goes straight into
     * the drawable.
     */
    private void loadCdBackground() {
        File file = getFileStreamPath("share_CD_bg.jpg");
        if(file.exists()) {
            Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
            BitmapDrawable cdBackgroundBd = new BitmapDrawable(this.getResources(), image);
            this.cdImage.setImageDrawable(cdBackgroundBd);
        }

    }

    /**
     * Advances one page, stopping at the last index; with four blessings, a tap on page 3 does
     * nothing.
     */
    private void moveToNextPage() {
        final int NUM = this.viewPager.getCurrentItem();
        if(NUM < this.blessings.length - 0x1) {
            this.viewPager.setCurrentItem(NUM + 0x1);
        }

    }

    /**
     * Steps back one page and does nothing on page 0.
     */
    private void moveToPrevPage() {
        final int NUM = this.viewPager.getCurrentItem();
        if(NUM > 0x0) {
            this.viewPager.setCurrentItem(NUM - 0x1);
        }

    }

    /**
     * Creates the picker lazily, on the first camera, gallery or CD tap, and registers this
     * activity for its picture callbacks. onActivityResult and onRequestPermissionsResult forward
     * only once the picker exists.
     */
    private void ensurePicturePicker() {
        if(this.picturePicker == null) {
            this.picturePicker = new ImagePicker(this);
            this.picturePicker.setOnPictureChangedListener(this);
        }

    }

    /**
     * Must run after setContentView, because it looks up the views, and after parseIntent, because
     * every themed resource is chosen from type. It also registers this activity as the click
     * listener for all seven tappable views.
     */
    void initViews() {
        this.arrowLeftButton = (ImageView) this.findViewById(R.id.img_arrow_left);
        this.arrowLeftButton.setBackgroundDrawable(this.getResources().getDrawable(this.getArrowLeftRes(this.type)));
        this.arrowRightButton = (ImageView) this.findViewById(R.id.img_arrow_right);
        this.arrowRightButton.setBackgroundDrawable(this.getResources().getDrawable(this.getArrowRightRes(this.type)));
        this.closeButton = (ImageView) this.findViewById(R.id.img_btn_close);
        this.openCameraButton = (ImageView) this.findViewById(R.id.img_open_camera);
        this.openGalleryButton = (ImageView) this.findViewById(R.id.img_open_gallery);
        this.cdShadow = (ImageView) this.findViewById(R.id.cd_shadow);
        this.cdShadow.setBackgroundDrawable(this.getResources().getDrawable(this.getCdShadowRes(this.type)));
        this.shareButton = (TextView) this.findViewById(R.id.btn_share);
        this.dearText = (TextView) this.findViewById(R.id.txt_dear);
        this.dearText.setTextColor(this.getResources().getColor(this.getTextColor(this.type)));
        this.songNameText = (TextView) this.findViewById(R.id.txt_song_name);
        this.songNameText.setTextColor(this.getResources().getColor(this.getTextColor(this.type)));
        this.rootView = this.findViewById(R.id.root_view);
        this.rootView.setBackgroundDrawable(this.getResources().getDrawable(this.getBackgroundRes(this.type)));
        this.dashLine = this.findViewById(R.id.view_dash_line);
        this.dashLine.setBackgroundDrawable(this.getResources().getDrawable(this.getDashLineRes(this.type)));
        this.cdImage = (CircularImageView) this.findViewById(R.id.img_CD);
        // Casts the theme CD drawable to BitmapDrawable and shows its bitmap. loadCdBackground or
        // onPictureChanged may later replace it.
        BitmapDrawable cdbg = ((BitmapDrawable)this.getResources().getDrawable(this.getCdBackgroundRes(this.type)));
        this.cdImage.setImageBitmap(cdbg.getBitmap());

        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager_bless);

        this.blessEdit = (EditText) this.findViewById(R.id.edt_send_bless_to);
        this.blessEdit.setTextColor(this.getResources().getColor(this.getTextColor(this.type)));
        this.arrowLeftButton.setOnClickListener(this);
        this.openCameraButton.setOnClickListener(this);
        this.openGalleryButton.setOnClickListener(this);
        this.arrowRightButton.setOnClickListener(this);
        this.cdImage.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        return;
    }

    /**
     * The Cocos2dx helper is initialised with the main activity reference, which onCreate has
     * already checked to be non-null. The track player starts here, is stopped in onPause and is
     * resumed in onResume.
     */
    void initData() {
        EventLogger.getInst().logEvent("active_share_activity");
        Cocos2dxHelper.init(AppActivity.getActivityRef());
        TrackPlayer.getInstance().initTrack(ShareConfig.sTrackJson);
        TrackPlayer.getInstance().playRecord();
        this.dearText.setText(NativeUtil.getLanguageTextByKey("shareh5_cm_dear_valentine") + ":");
        this.shareButton.setText(NativeUtil.getLanguageTextByKey("shareh5_cm_button_valentine"));
        this.songNameText.setText(NativeUtil.getLanguageTextByKey("share_valentine_tit"));
        this.uploadTrackTag = 1;
        // blessings must be filled before setAdapter, because the adapter's getCount reads
        // blessings.length.
        this.blessings = this.getBlessings(this.type);
        this.defaultBlessings = this.getDefaultBlessings(this.type);
        this.pagerAdapter = new BlessingPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens on the second page (index 1) rather than the first.
        this.viewPager.setCurrentItem(0x1);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Hides the arrow that cannot move any further: the left arrow on page 0 and the right
            // arrow on the last page, which is index 3 for four blessings.
            @Override
            public void onPageSelected(int position) {
                if(position == 0x0) {
                    LoveShareActivity.this.arrowLeftButton.setVisibility(View.INVISIBLE);
                } else {
                    LoveShareActivity.this.arrowLeftButton.setVisibility(View.VISIBLE);
                }

                if(position == LoveShareActivity.this.blessings.length - 0x1) {
                    LoveShareActivity.this.arrowRightButton.setVisibility(View.INVISIBLE);
                } else {
                    LoveShareActivity.this.arrowRightButton.setVisibility(View.VISIBLE);
                }

            }
        };
        this.viewPager.addOnPageChangeListener(onPageChangeListener);
        return;
    }

    /**
     * Notifies the native side that the share view closed and clears the static upload tag before
     * the activity finishes. This also runs when onCreate finishes early.
     */
    @Override
    public void finish() {
        NativeUtil.onShareH5ViewClosed();
        Logger.debug("LoveShareActivity", "finish");
        this.uploadTrackTag = -1;
        super.finish();
        return;
    }

    /**
     * Each result goes to ShareHelper first, then to the picker if one was created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if(this.picturePicker != null) {
            this.picturePicker.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * shareImg starts true but is overwritten in the share case before it is read.
     */
    @Override
    public void onClick(View view) {
        boolean shareImg = true;
        switch(view.getId()) {
            // Tapping the CD opens the gallery, just as the gallery button does.
            case R.id.img_CD:
                this.ensurePicturePicker();
                picturePicker.openGallery();
                return;
            // Reporting, filling uploadInfos and starting the uploads happen on every tap. Only
            // the final loveShare call is throttled by minShareInterval.
            case R.id.btn_share:
                final String CONTENT = this.blessEdit.getText().toString();
                EventLogger.getInst().logEvent("clk_quit_chg_cd_cover_pg");
                int tab = EventLogger.getTabByScene(ShareConfig.getSceneTypeOfResultPage());
                ShareHelper.getInstance().reportShareData(tab, 6300, 0x0, 0x2);
                // The second report is sent only when the recipient field holds text.
                if(!TextUtils.isEmpty(CONTENT)) {
                    ShareHelper.getInstance().reportShareData(tab, 9101, 0x0, 0x2);
                }

                // Reads the EditText of the current pager page, or an empty string if that page
                // has no cached EditText.
                final String PAGER_CONTENT = this.pagerAdapter.getCurrentEdtContent();
                this.uploadInfos[0] = CONTENT;
                this.uploadInfos[1] = PAGER_CONTENT;
                this.uploadInfos[0x2] = this.dearText.getText().toString();
                int pos = this.viewPager.getCurrentItem();
                // Compares the current page text against the untouched preset at the same index.
                // For example, with page 1 left at its preset text, no extra report is sent.
                if(!this.defaultBlessings[pos].equals(PAGER_CONTENT)) {
                    ShareHelper.getInstance().reportShareData(tab, 9102, 0x0, 0x2);
                }

                ShareConfig.generateNewShareUUID();
                ShareUploadHelper.getH5ShareUrl("valentine_2017", null);

                // When isFacebookInstalled returns true, the composed-picture upload starts and
                // the loveShare call is delayed by 2000 ms; otherwise loveShare runs at once.
                shareImg = NativeUtil.isFacebookInstalled();
                if(shareImg) {
                    ShareUploadHelper.uploadValentineInfoForComposePicture();
                }

                long curTime = System.currentTimeMillis();
                // Worked example with an 800 ms interval: a tap at t = 10000 passes and stores
                // 10000, a tap at 10500 is skipped, and a tap at 10900 passes again.
                if(curTime - this.lastShareTime > minShareInterval) {
                    this.lastShareTime = curTime;
                    if(!shareImg) {
                        ShareHelper.getInstance().loveShare(null, 0x2, CONTENT);
                        EventLogger.getInst().logEvent("clk_share_btn_h5_pg");
                    } else {
                        // CONTENT is captured when the tap happens, so later edits to the field do
                        // not change what the delayed call shares.
                        MainThreadUtil.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.getInstance().loveShare(null, 0x2, CONTENT);
                                EventLogger.getInst().logEvent("clk_share_btn_h5_pg");
                            }
                        },2000L);
                    }

                }
                return;
            // Reports the close event and then leaves through the overridden finish, so the native
            // close notification and the tag reset still run.
            case R.id.img_btn_close:
                EventLogger.getInst().logEvent("clk_quit_chg_cd_cover_pg");
                int closeTab = EventLogger.getTabByScene(ShareConfig.getSceneTypeOfResultPage());
                ShareHelper.getInstance().reportShareData(closeTab, 6355, 0x0, 0x2);
                this.finish();
                return;
            case R.id.img_arrow_left:
                this.moveToPrevPage();
                return;
            case R.id.img_arrow_right:
                this.moveToNextPage();
                return;
            // Goes through the picker's permission-checking path, whose result comes back through
            // onRequestPermissionsResult.
            case R.id.img_open_camera:
                this.ensurePicturePicker();
                picturePicker.openCameraWithPermissionCheck();
                break;
            case R.id.img_open_gallery:
                this.ensurePicturePicker();
                picturePicker.openGallery();
                break;
            default:
                break;

        }
    }

    /**
     * Without a main activity reference, the screen finishes immediately without inflating its
     * layout. Otherwise it builds the views, then the data, and reports that the page opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("LoveShareActivity", "onCreate");
        this.parseIntent(this.getIntent());
        if(AppActivity.getActivityRef() == null) {
            finish();
        } else {
            this.setContentView(R.layout.activity_love);
            this.initViews();
            this.initData();

            int tab = EventLogger.getTabByScene(ShareConfig.getSceneTypeOfResultPage());
            ShareHelper.getInstance().reportShareData(tab, 6300, 0x0, 0x1);
        }

    }

    /**
     * Recycles cdBitmap only when it is set and not yet recycled, then nulls the field so it
     * cannot be recycled twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.cdBitmap != null && !this.cdBitmap.isRecycled()) {
            this.cdBitmap.recycle();
            this.cdBitmap = null;
            System.gc();
        }

    }

    /**
     * Only updates type; the views and blessings already built from the old type are left as they
     * are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        this.parseIntent(intent);
    }

    /**
     * The CD spin is cancelled here and started again in onResume, and the track player is
     * stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.hideSystemUi();
        UMGameAgent.onPause(this);
        ActivityLogger.log("LoveShareActivity onPause", this);
        if(this.rotation != null) {
            this.rotation.cancel();
        }
        TrackPlayer.getInstance().stopRecord();
    }

    /**
     * Shows the new picture only when the pick succeeded with a non-empty path. The spin is
     * restarted either way; startRotation cancels any running spin first.
     */
    @Override
    public void onPictureChanged(boolean success, String newPath) {
        if(success && !TextUtils.isEmpty(newPath)) {
            Bitmap image = BitmapFactory.decodeFile(newPath, null);
            BitmapDrawable cdBackgroundBd = new BitmapDrawable(this.getResources(), image);
            this.cdImage.setImageDrawable(cdBackgroundBd);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.startRotation(this.cdImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(this.picturePicker != null) {
            this.picturePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Reloads the saved CD picture before starting the spin, so the restarted rotation applies to
     * the image shown after the reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadCdBackground();
        this.hideSystemUi();
        UMGameAgent.onResume(this);
        Logger.debug("LoveShareActivity", "onResume");
        ActivityLogger.log("LoveShareActivity onResume ", this);
        this.startRotation(this.cdImage);
        TrackPlayer.getInstance().onResume();
    }

    /**
     * Callback from ShareHelper that fills the description as "<dear label>
     * <recipient><blessing>". The recipient and blessing are joined with no separator, so "Dear:",
     * "X" and "Hello" give "Dear: XHello".
     */
    @Override
    public void onShare(ShareContent info) {
        info.setDesc(this.dearText.getText() + " " + this.blessEdit.getText().toString() + this.pagerAdapter.getCurrentEdtContent());
        ShareHelper.getInstance().sharePlatform(this, info);
    }

    /**
     * Activity.onTouchEvent receives only touches that no view consumed, so tapping empty space
     * closes the keyboard before default handling continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(this.blessEdit.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Runs only above JELLY_BEAN_MR2, and is called from both onPause and onResume. It applies two
     * visibility flag values one after the other, and the second call replaces the first.
     */
    private void hideSystemUi() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            decorView.setSystemUiVisibility(5895);
        }

    }

    /**
     * Pager adapter that builds one EditText per blessing page and caches it by position, so a
     * page that is created again reuses its EditText. Page text is saved into blessings when a
     * page is destroyed and restored from blessings when the page is created.
     */
    class BlessingPagerAdapter extends PagerAdapter {
        HashMap<Integer, EditText> editTexts;

        BlessingPagerAdapter() {
            // Initial capacity 5 is enough for the four blessing pages without a resize.
            this.editTexts = new HashMap<>(0x5);
        }

        /**
         * Returns the cached EditText for the position, or creates one with the theme's blessing
         * colour, no background or padding, size 20 text, centred, fake-bold, and caches it.
         */
        EditText getEditText(int position) {
            EditText edtText = null;
            if(this.editTexts.get(position) != null) {
                edtText = this.editTexts.get(position);
            } else {
                edtText = new EditText(LoveShareActivity.this);
                int color = LoveShareActivity.this.getResources().getColor(LoveShareActivity.this.getDefaultBlessColor(LoveShareActivity.this.type));
                edtText.setTextColor(color);
                edtText.setBackgroundDrawable(null);
                edtText.setPadding(0x0, 0x0, 0x0, 0x0);
                edtText.setTextSize(0x14);
                edtText.setGravity(Gravity.CENTER);
                edtText.getPaint().setFakeBoldText(true);
                this.editTexts.put(position, edtText);
            }

            return edtText;
        }

        /**
         * Copies the page's current text into blessings before the view is removed, so the next
         * instantiateItem for this position shows the edit rather than the preset.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            EditText edtText = this.editTexts.get(position);
            if(edtText != null) {
                String text = edtText.getText().toString();
                LoveShareActivity.this.blessings[position] = text;
            }

            collection.removeView(((View)view));
        }

        @Override
        public int getCount() {
            return LoveShareActivity.this.blessings.length;
        }

        /**
         * Reads the text of the page the ViewPager currently shows, or returns "" when that
         * position has no cached EditText.
         */
        public String getCurrentEdtContent() {
            int curPos = LoveShareActivity.this.viewPager.getCurrentItem();
            EditText edtText = this.editTexts.get(curPos);
            return edtText != null?edtText.getText().toString():"";
        }

        /**
         * Sets the text from blessings each time the page is created, so the saved edit from
         * destroyItem wins over the cached EditText's old content.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            String bless = LoveShareActivity.this.blessings[position];
            EditText edtText = this.getEditText(position);
            edtText.setText(bless);
            collection.addView(edtText);
            return edtText;
        }

        /**
         * instantiateItem returns the EditText itself as the key, so identity comparison matches a
         * page to its view.
         */
        @Override
        public boolean isViewFromObject(View view, Object key) {
            return view == key;
        }
    }

}
