/*
 * Shows a modal dialog where the player types a gift code, sends it as a signed GET request on a
 * worker thread, and grants the rewards named in the JSON reply. showDialog builds the dialog
 * against the current activity, and initViews wires the close and OK buttons and keeps OK disabled
 * while the input is empty. Pressing OK checks connectivity; then sendCodeRequest fetches the
 * reply and hands the body to handleGiftResponse. That method walks the exists, used, expired and
 * started flags before queuing each positive reward count onto the Cocos2d-x GL thread. Toasts are
 * posted to the UI thread, and analytics events go through BackgroundExecutor when the dialog is
 * shown, when OK is clicked, and on success or failure.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SignatureUtil;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.async.BackgroundExecutor;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own close and OK buttons, so onClick dispatches on the view
 * id.
 */
public class GiftCodeDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned in initViews, which the constructor calls before the dialog can be shown; the
     * request thread reads it when building the URL.
     */
    EditText codeInput;
    /**
     * The context passed at construction; used for toasts and the connectivity check.
     */
    private Context context;

    /**
     * setContentView and initViews run before the width adjustment, so the buttons are wired even
     * when no activity reference exists and the early return skips resizing.
     */
    public GiftCodeDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // Clears the window background so only the layout's own drawing shows around the dialog
        // content.
        getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.dialog_show_gift_convert);
        setCanceledOnTouchOutside(false);
        initViews();
        Window window = getWindow();
        Activity activity = AppActivity.getActivityRef();
        // Without a live activity the dialog keeps the width given by its style.
        if (activity == null) {
            return;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of the default display width, truncated toward zero; e.g. a 1080-pixel-wide
        // display gives 972.
        params.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(params);
    }

    /**
     * Returns true only when the code exists, is unused, is not expired and is started; only that
     * path grants rewards and dismisses the dialog. Missing flags lean to failure: exists and
     * started default to 0, used and expired to 1, so an empty object {} shows the invalid-code
     * toast. Malformed JSON shows the generic failure toast and returns false. It runs on the
     * request thread started by sendCodeRequest.
     */
    private boolean handleGiftResponse(String response) {
        boolean isSuccess = false;

        try {
            JSONObject json = new JSONObject(response);
            int exist = json.optInt("exists", 0);
            if (exist == 1) {
                int used = json.optInt("used", 1);
                if (used == 1) {
                    showToast(NativeUtil.getLanguageTextByKey("gift_beenused"));
                } else {
                    int timeout = json.optInt("expired", 1);
                    if (timeout == 1) {
                        showToast(NativeUtil.getLanguageTextByKey("gift_outofdate"));
                    } else {
                        int action = json.optInt("started", 0);
                        if (action == 0) {
                            showToast(NativeUtil.getLanguageTextByKey("gift_invalid"));
                        } else {
                            // Each reward count defaults to 0 when its key is absent, and only a
                            // positive count is applied. Each grant is queued with runOnGLThread
                            // so the native call runs on the Cocos2d-x GL thread, not on this
                            // request thread.
                            final int energy = json.optInt("TL", 0);
                            if (energy > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 活力
                                        NativeUtil.addEnergys(energy);
                                    }
                                });
                            }
                            final int gold = json.optInt("JB", 0);
                            if (gold > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 金币
                                        NativeUtil.addGolds(gold);
                                    }
                                });
                            }
                            final int diamond = json.optInt("ZS", 0);
                            if (diamond > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 钻石
                                        NativeUtil.addDiamonds(1507, diamond);
                                    }
                                });
                            }
                            final int revive = json.optInt("FHX", 0);
                            if (revive > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 复活
                                        NativeUtil.addRelives(revive);
                                    }
                                });
                            }
                            final int ipMusic = json.optInt("IPMusic", 0);
                            if (ipMusic > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 独家
                                        NativeUtil.addIPMusic(ipMusic);
                                    }
                                });
                            }
                            final int removeAds = json.optInt("QGG", 0);
                            if (removeAds > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 去广告
                                        NativeUtil.addRemoveAds(removeAds);
                                    }
                                });
                            }
                            final int comMusic = json.optInt("ComMusic", 0);
                            if (comMusic > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addComMusic(comMusic);
                                    }
                                });
                            }
                            // The sum decides whether the success event is reported. A started
                            // code whose counts are all 0 still dismisses and returns true, but
                            // reports nothing. E.g. TL=5 and FHX=1 with the rest absent gives 6.
                            int allSum = energy + gold + diamond + revive + ipMusic + removeAds + comMusic;
                            if (allSum > 0) {
                                // 上报兑换成功
                                BackgroundExecutor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.reportTabshowOfShare(500, 5008, 3);
                                    }
                                });
                                // Only energy, gold and diamond counts trigger the success toast.
                                // E.g. a code granting only FHX=1 gives an allSum of 1, so success
                                // is reported, but dianDiAllSum is 0 and the dialog closes without
                                // a toast.
                                int dianDiAllSum = energy + gold + diamond;
                                if (dianDiAllSum > 0) {
                                    showToast(NativeUtil.getLanguageTextByKey("gift_exchangesuc"));
                                }
                            }

                            // Dismissal happens for every started code, whatever the amounts.
                            dismiss();
                            isSuccess = true;
                        }
                    }
                }
            } else {
                showToast(NativeUtil.getLanguageTextByKey("gift_invalid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(NativeUtil.getLanguageTextByKey("gift_exchangesucfai"));
        }
        return isSuccess;
    }

    /**
     * A fresh thread per call does the blocking HTTP work off the UI thread. An empty body and a
     * rejected code both report the failure event with code 4. handleGiftResponse shows its own
     * toasts, so only the empty-body case toasts here.
     */
    private void sendCodeRequest() {
        new Thread() {
            @Override
            public void run() {
                // The typed code is URI-encoded before it is formatted into the route, so spaces
                // and symbols survive as one query value. The signature is computed over this
                // unsigned URL and is appended last as sig.
                String url = String.format(ROUTE_SHAKE_KEY, Uri.encode(codeInput.getText().toString()));
                String sign = SignatureUtil.sign(SignatureUtil.HttpMethod.GET, url);
                url = url + "&sig=" + sign;
                String response = ShareUploadHelper.simpleHttp(SignatureUtil.HttpMethod.GET, url);
                Log.d("CFCF", "gift:" + response);
                // An empty or null body is treated as a failed request, not as a rejected code.
                if (TextUtils.isEmpty(response)) {
                    showToast(NativeUtil.getLanguageTextByKey("gift_exchangesucfai"));
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.reportTabshowOfShare(500, 5008, 4);
                        }
                    });
                } else {
                    if (!handleGiftResponse(response)) {
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                NativeUtil.reportTabshowOfShare(500, 5008, 4);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Can be called from any thread because the toast is posted to the UI thread. If no activity
     * reference is held, the message is dropped without notice.
     */
    private void showToast(final String msg) {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Does nothing when no activity is available, because the dialog is built on an activity
     * context.
     */
    public static void showDialog() {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            new GiftCodeDialog(activity).show();
        }
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * OK starts disabled at half opacity, and the watcher toggles both together as the text
     * changes.
     */
    void initViews() {
        MsgTextView title = (MsgTextView) findViewById(R.id.title_textview);
        title.setText(NativeUtil.getLanguageTextByKey("gift_inputcode"));
        title.setTextSize(22);
        ImageView close = (ImageView) findViewById(R.id.close_button);
        final Button okButton = (Button) findViewById(R.id.btn_ok);
        codeInput = (EditText) findViewById(R.id.edt_convert_code);

        close.setOnClickListener(this);
        okButton.setOnClickListener(this);

        okButton.setEnabled(false);
        okButton.setAlpha(0.5F);
        okButton.setText(NativeUtil.getLanguageTextByKey("gift_ok"));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. Enabling depends only on emptiness, so a single
                // space is enough to enable OK.
                String text = codeInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    okButton.setEnabled(true);
                    okButton.setAlpha(1F);
                } else {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.5F);
                }
            }
        });
    }

    /**
     * The OK click is reported with codes 5007 and 2 before connectivity is checked. When offline,
     * the failure toast and the failure event with code 4 replace the request, and the dialog
     * stays open so the user can retry.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.btn_ok:
                // 上报点击ok，无网络时上报兑换失败
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.reportTabshowOfShare(500, 5007, 2);
                    }
                });
                if (NetworkUtil.isNetworkAvailable(context)) {
                    sendCodeRequest();
                } else {
                    showToast(NativeUtil.getLanguageTextByKey("gift_network"));
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.reportTabshowOfShare(500, 5008, 4);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reports the display event with codes 5007 and 1 after super.show, so the event follows the
     * window being shown.
     */
    @Override
    public void show() {
        super.show();
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reportTabshowOfShare(500, 5007, 1);
            }
        });
    }

    /**
     * Format template whose single %s is filled with the encoded code in sendCodeRequest.
     */
    private static final String ROUTE_SHAKE_KEY = "https://gifts.example/api/cdkeys?cdkey=%s";
}
