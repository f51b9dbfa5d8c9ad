/*
 * Lets the user replace a square cover image from the camera or the gallery, crops it, resizes it
 * to 400 by 400 pixels and hands the result to a listener. A flow starts with
 * openCameraWithPermissionCheck or openGallery, which record the source in pendingRequestCode. The
 * hosting activity must forward onActivityResult and onRequestPermissionsResult so each step can
 * continue. Camera capture and every crop write to one external file, which is then resized,
 * copied to an internal file and uploaded. notifySelectImageResult reads pendingRequestCode to tag
 * success or failure reports with the source that began the flow.
 */
package com.ixvotec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvotec.share.ActivityResultListener;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.util.crop.CropImageBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通过相机或相册选择并裁剪分享用的CD封面图片. <br>
 * 使用方法： <br>
 * 1. 调用 setOnPictureChangedListener() 设置图像改变回调 <br>
 * 2. 在OnActivityResult()里面调用 onActivityResult() <br>
 * 3. 在OnRequestPermissionsResult()里面调用 onRequestPermissionsResult() <br>
 */
public class ImagePicker implements ActivityResultListener {
    /**
     * Request codes route results back into onActivityResult, while the two permission codes in
     * the 60000 range route into onRequestPermissionsResult.
     */
    public static final int REQUEST_OPEN_CAMERA = 1004;
    public static final int REQUEST_SELECT_IMAGE = 1002;
    public static final int REQUEST_CROP_IMAGE = 1003;
    public static final int REQUEST_CROP_PICTURE_CUSTOM = 1005;
    public static final String SHARE_CD_BG_NAME = "share_CD_bg.jpg";
    public static final int REQUEST_CAMERA_PERMISSION = 60000;
    public static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 60001;
    /**
     * Side length in pixels, used both for the crop's maximum output size and for the final
     * resize; scaleAndCompressImage skips files already this wide.
     */
    public static final int CROP_PHOTO_WIDTH = 400;//修剪时用的尺寸

    private PictureChangedListener pictureChangedListener = null;
    private Activity activity = null;
    /**
     * Image the next crop reads: the gallery URI or the camera file. It is kept across a storage
     * permission prompt so onRequestPermissionsResult can resume the crop.
     */
    private Uri pendingImageUri;
    /**
     * Source that started the current flow. It stays -1 until openCamera or openGallery launches,
     * and while it is -1 notifySelectImageResult reports nothing.
     */
    private int pendingRequestCode = -1;

    public interface PictureChangedListener {
        void onPictureChanged(boolean request, String path);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }
    /**
     * 获取结果页的 tab 值
     * @return : tab
     */
    private int getResultPageTab() {
        int nScene = ShareConfig.getSceneTypeOfResultPage();
        return EventLogger.getTabByScene(nScene);
    }

    /**
     * Decodes only the bounds first, so no pixels are read for the width check. A width of exactly
     * 400 returns early; otherwise the full image is decoded, scaled to 400 by 400 regardless of
     * aspect ratio and written back over the same path as JPEG at quality 100. For example, a 480
     * by 480 crop becomes 400 by 400, but a 400 by 600 file is left alone because only width is
     * checked. A file that fails to decode is left untouched.
     */
    private void scaleAndCompressImage(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        int width = opts.outWidth;
        if (width == CROP_PHOTO_WIDTH) {
            return ;
        }
        opts.inJustDecodeBounds = false;
        Bitmap newBitmap = BitmapFactory.decodeFile(pathName, opts);
        if (newBitmap != null) {
            Bitmap resizeBmp = Bitmap.createScaledBitmap(newBitmap, CROP_PHOTO_WIDTH, CROP_PHOTO_WIDTH, true);
            FileOutputStream outputStream = null;
            try {
                // Opening the stream truncates the file, so the source must already be decoded
                // into newBitmap above.
                outputStream = new FileOutputStream(pathName);
                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private File getInternalShareFile() {
        // Private app file with the share name; a successful crop is copied here.
        return activity.getFileStreamPath(SHARE_CD_BG_NAME);
    }

    private File getExternalShareFile() {
        File file;
        // The path is fixed under the external storage root in a piano2 folder. Missing folders
        // and an empty file are created so the camera and cropper have an existing target.
        // Creation errors are only printed and the File is returned anyway, which is why callers
        // check exists().
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getAbsolutePath() + File.separator + "piano2/" + SHARE_CD_BG_NAME;
        file = new File(path);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Calls the listener with (false, null) on every call; the successful crop paths then call it
     * again with true and the path.
     */
    public void notifySelectImageResult(boolean request, String path) {
        if (pictureChangedListener != null) {
            pictureChangedListener.onPictureChanged(false, null);
        }

        int nTab = getResultPageTab();

        // Camera reports use 6353 and gallery reports use 6354, with 3 as the last argument on
        // success and 4 on failure; the launches themselves report 2.
        if (request) {
            switch (pendingRequestCode) {
                case REQUEST_OPEN_CAMERA:
                    EventLogger.getInst().logEvent("at_change_cd_cover_success_ca");
                    ShareHelper.getInstance().reportShareData(nTab, 6353, 0, 3);
                    break;
                case REQUEST_SELECT_IMAGE:
                    EventLogger.getInst().logEvent("at_change_cd_cover_success_ga");
                    ShareHelper.getInstance().reportShareData(nTab, 6354, 0, 3);
                    break;
            }
        } else {
            switch (pendingRequestCode) {
                case REQUEST_OPEN_CAMERA:
                    EventLogger.getInst().logEvent("at_change_cd_cover_fail_ca");
                    ShareHelper.getInstance().reportShareData(nTab, 6353, 0, 4);
                    break;
                case REQUEST_SELECT_IMAGE:
                    EventLogger.getInst().logEvent("at_change_cd_cover_fail_ga");
                    ShareHelper.getInstance().reportShareData(nTab, 6354, 0, 4);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery pick leads to a crop, camera capture leads to a crop, and a crop result leads to
        // resize, copy and upload.
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // 选择图片之后启动Crop 来裁剪图像
                    Uri originalUri = data.getData();
                    // Saved before the permission check, because a prompt that is later granted
                    // resumes from this field rather than from a parameter.
                    pendingImageUri = originalUri;
                    startPhotoZoomCustomWithPermissionCheck(pendingImageUri);

                } else {
                    notifySelectImageResult(false, null);
                }
                break;
            case REQUEST_CROP_PICTURE_CUSTOM:
            // Both crop codes are handled alike and always read the external share file, the
            // destination that startPhotoZoomCustom sets.
            case REQUEST_CROP_IMAGE:
                if(resultCode == Activity.RESULT_OK && data != null){
                    File file = getExternalShareFile();
                    if (file.exists()) {
                        File internalFile = getInternalShareFile();
                        try {
                            // The resize runs before the copy so the internal file receives the
                            // 400 pixel version.
                            scaleAndCompressImage(file.getAbsolutePath());
                            IoUtil.copyFile(file, internalFile);
                            notifySelectImageResult(true, file.getAbsolutePath());
                            // The upload starts only when the copy succeeds; the catch below still
                            // reports success and informs the listener, but uploads nothing.
                            ShareUploadHelper.startUploadImage();
                            if (pictureChangedListener != null) {
                                pictureChangedListener.onPictureChanged(true, file.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifySelectImageResult(true, file.getAbsolutePath());
                            if (pictureChangedListener != null) {
                                pictureChangedListener.onPictureChanged(true, file.getAbsolutePath());
                            }
                        }
                    } else {
                        notifySelectImageResult(false, null);
                    }
                } else {
                    notifySelectImageResult(false, null);
                }
                break;
            case REQUEST_OPEN_CAMERA:
                // No intent data is checked here, because the camera writes straight to the file
                // passed as EXTRA_OUTPUT, so the file's existence is the test.
                if (resultCode == Activity.RESULT_OK) {
                    File file = getExternalShareFile();
                    if (file.exists()) {
                        // 打开剪切Activity
                        pendingImageUri = Uri.fromFile(file);
                        startPhotoZoomCustomWithPermissionCheck(pendingImageUri);
                    } else {
                        notifySelectImageResult(false, null);
                    }
                } else {
                    notifySelectImageResult(false, null);
                }
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Only the first grant result is checked, since each request asks for one
                // permission. A denial ends the flow without notifying the listener or reporting
                // failure.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the crop with the URI saved before the prompt.
                    startPhotoZoomCustom(pendingImageUri);
                }
                break;
        }
    }

    public void openCamera() {
        // Any exception, including one from the launch, is caught and only logged at debug level;
        // pendingRequestCode is set after the launch, so a throwing launch leaves the previous
        // value.
        try {
            File externalShareFile = getExternalShareFile();
            int nTab = getResultPageTab();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(externalShareFile));
            AppServiceUtil.startActivityForResult(activity, cameraIntent, REQUEST_OPEN_CAMERA);
            pendingRequestCode = REQUEST_OPEN_CAMERA;

            EventLogger.getInst().logEvent("clk_camera");
            ShareHelper.getInstance().reportShareData(nTab, 6353, 0, 2);
        } catch (Exception ex) {
            Logger.debug("Camera", "exception " + ex.getMessage());
        }
    }

    public void openCameraWithPermissionCheck() {
        if (AppServiceUtil.checkSelfPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            AppServiceUtil.requestPermissions(activity, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void openGallery() {
        // Ensures the external target file exists before the crop; the picked URI itself returns
        // through onActivityResult.
        File externalShareFile = getExternalShareFile();
        int nTab = getResultPageTab();
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        AppServiceUtil.startActivityForResult(activity, photoPickerIntent, REQUEST_SELECT_IMAGE);
        pendingRequestCode = REQUEST_SELECT_IMAGE;

        EventLogger.getInst().logEvent("clk_Gallery");
        ShareHelper.getInstance().reportShareData(nTab, 6354, 0,2);
    }

    public void setOnPictureChangedListener(PictureChangedListener listener) {
        pictureChangedListener = listener;
    }



    /**
     * Builds a system crop request for a 1:1 region output at 400 by 400. The result goes to
     * fileSaveTo as JPEG rather than being returned in the intent, and comes back as
     * REQUEST_CROP_IMAGE. onActivityResult reads the external share file for that code, so a
     * result is found only when fileSaveTo is that file.
     */
    public void startPhotoZoom(Uri inputUri, File fileSaveTo) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_PHOTO_WIDTH);
        intent.putExtra("outputY", CROP_PHOTO_WIDTH);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);

        Uri croppedImagePath = Uri.fromFile(fileSaveTo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImagePath);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 设置剪切后的图片格式
        intent.putExtra("noFaceDetection", true);

        AppServiceUtil.startActivityForResult(activity, intent, REQUEST_CROP_IMAGE);
    }

    public void startPhotoZoomCustom(Uri inputUri) {
        // Square aspect, maximum 400 by 400, and output to the external share file that
        // onActivityResult reads for REQUEST_CROP_PICTURE_CUSTOM.
        Intent intent = CropImageBuilder.of(inputUri, Uri.fromFile(getExternalShareFile()))
                .asSquare().withMaxSize(CROP_PHOTO_WIDTH, CROP_PHOTO_WIDTH)
                .getIntent(activity);
        AppServiceUtil.startActivityForResult(activity, intent, REQUEST_CROP_PICTURE_CUSTOM);
    }

    public void startPhotoZoomCustomWithPermissionCheck(Uri inputUri) {
        // Without the permission, the crop waits for onRequestPermissionsResult, which uses
        // pendingImageUri and not inputUri, so callers must set that field first.
        if (AppServiceUtil.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startPhotoZoomCustom(inputUri);
        } else {
            AppServiceUtil.requestPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
        }
    }
}
