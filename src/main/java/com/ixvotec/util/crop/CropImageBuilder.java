package com.ixvotec.util.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the Intent for the in-app crop screen, CropImageActivity.
 */
public class CropImageBuilder {
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";

    private final Uri source;
    private final Uri output;
    private boolean square;
    private int maxX;
    private int maxY;

    private CropImageBuilder(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }

    /**
     * Crops the image at source and writes the result as JPEG to output.
     */
    public static CropImageBuilder of(Uri source, Uri output) {
        return new CropImageBuilder(source, output);
    }

    public CropImageBuilder asSquare() {
        square = true;
        return this;
    }

    /**
     * The written image is scaled down to fit width x height.
     */
    public CropImageBuilder withMaxSize(int width, int height) {
        maxX = width;
        maxY = height;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra(EXTRA_SQUARE, square);
        intent.putExtra(EXTRA_MAX_X, maxX);
        intent.putExtra(EXTRA_MAX_Y, maxY);
        return intent;
    }
}
