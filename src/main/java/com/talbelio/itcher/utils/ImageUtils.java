package com.talbelio.itcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.models.media.PrimaryImages;
import com.talbelio.itcher.models.media.ProductImage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Image picking, loading with Picasso, category placeholders and picked-image upload encoding.
 */
public class ImageUtils {

    public enum ImageStyle {
        BACKGROUND, INSET
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public interface LoadCallback {
        void onResult(boolean success);
    }

    /**
     * url is null when the product has no image for the style; size is the size to load it at.
     */
    public static class ImageSelection {
        public final String url;
        public final DisplayUtils.Size size;

        public ImageSelection(String url, DisplayUtils.Size size) {
            this.url = url;
            this.size = size;
        }
    }

    /**
     * Backgrounds take the landscape image, insets the portrait one (the square one for a square
     * target); either falls back to the other images. The url asks the server for the target size.
     */
    public static ImageSelection selectImage(PrimaryImages images, ImageStyle style, DisplayUtils.Size target) {
        ProductImage image = null;
        if (images != null) {
            ProductImage[] candidates;
            if (style == ImageStyle.BACKGROUND) {
                candidates = new ProductImage[] {images.getPrimaryLandscapeImage(), images.getPrimarySquareImage(), images.getPrimaryPortraitImage()};
            } else if (target.width == target.height) {
                candidates = new ProductImage[] {images.getPrimarySquareImage(), images.getPrimaryPortraitImage(), images.getPrimaryLandscapeImage()};
            } else {
                candidates = new ProductImage[] {images.getPrimaryPortraitImage(), images.getPrimarySquareImage(), images.getPrimaryLandscapeImage()};
            }
            for (ProductImage candidate : candidates) {
                if (candidate != null && candidate.getImageUrl() != null) {
                    image = candidate;
                    break;
                }
            }
        }
        return new ImageSelection(image != null ? resizeUrl(image.getImageUrl().toString(), target) : null, target);
    }

    /**
     * Adds the pixel size to an image server url, e.g. https://img.example/a.jpg?w=200&h=300.
     */
    public static String resizeUrl(String url, DisplayUtils.Size size) {
        if (TextUtils.isEmpty(url) || size == null || size.width <= 0 || size.height <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + size.width + "&h=" + size.height;
    }

    /**
     * The category's landscape placeholder; portrait and unknown categories get the plain one.
     */
    public static int getPlaceholder(String rootCategoryId, Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            try {
                CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(rootCategoryId);
                if (descriptor != null) {
                    return descriptor.placeholderImage;
                }
            } catch (IllegalStateException e) {
                // categories not loaded yet: plain placeholder
            }
        }
        return R.drawable.placeholder;
    }

    public static void load(String url, ImageView target) {
        load(url, target, null);
    }

    public static void load(URL url, ImageView target) {
        load(url != null ? url.toString() : null, target, null);
    }

    public static void load(String url, ImageView target, LoadCallback callback) {
        load(url, target, callback, null, null);
    }

    public static void load(String url, ImageView target, LoadCallback callback, Integer borderColorRes, Integer borderWidth) {
        load(url, target, callback, borderColorRes, borderWidth, R.drawable.placeholder_avatar);
    }

    /**
     * Loads url into target, showing placeholderRes while loading and for an empty or failed url.
     * A border colour and width (dp) frame the image. The callback hears the outcome in every case.
     */
    public static void load(String url, ImageView target, final LoadCallback callback, Integer borderColorRes, Integer borderWidth, int placeholderRes) {
        if (borderColorRes != null && borderWidth != null) {
            int border = Math.round(borderWidth * target.getResources().getDisplayMetrics().density);
            target.setBackgroundColor(ContextCompat.getColor(target.getContext(), borderColorRes));
            target.setPadding(border, border, border, border);
        }
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(placeholderRes);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        Picasso.with(target.getContext()).load(url).placeholder(placeholderRes).error(placeholderRes).into(target, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Reads the picked image, scales it down to fit maxWidth x maxHeight and returns it as a
     * base64 JPEG data URI, ready to upload.
     */
    public static String toDataUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open image " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
