/*
 * Loads logo, article and icon images for the app. getImage fetches a logo bitmap through
 * HttpsEngine on a background task. Then, on the main thread, it stores the bitmap in CacheUtil's
 * memory and file caches under a slash-free key, or drops those entries when the server answered
 * 404. The set methods hand URLs to Glide, which loads them straight into an ImageView with a
 * placeholder, and setIcon also shows the result as a circle.
 */
package com.solbevio.code.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.util.CacheUtil;

public class ImageBusiness {
    private CacheUtil mCacheUtil;
    private HttpsEngine mHttpsEngine;

    public ImageBusiness(Context context) {
        mCacheUtil = CacheUtil.getInstance(context);
        mHttpsEngine = HttpsEngine.getInstance();
    }

    public void getImage(final String url) {
        // The cache key is the URL with every slash removed, e.g. "a/b.png" becomes "ab.png"; a
        // URL made only of slashes gives an empty key and nothing is fetched.
        final String finalUrl = url.replace("/", "");
        if (TextUtils.isEmpty(finalUrl))
            return;

        new AsyncTask<Void, Void, Bitmap>() {
            // Set on the background thread right after the fetch and read in onPostExecute, which
            // runs after doInBackground returns.
            private int responseCode;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bm = mHttpsEngine.getBitmap("/logo/" + url, true);
                responseCode = mHttpsEngine.getResponseCode();
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mCacheUtil.addBitmapToMemoryCache(finalUrl, bitmap);
                    mCacheUtil.saveBitmapToFileCache(finalUrl, bitmap);
                }
                // Checked separately from the bitmap, so a 404 clears both the memory entry and
                // the cached file for this key, even one that was just added above.
                if (responseCode == 404) {
                    mCacheUtil.removeImageCache(finalUrl);
                    mCacheUtil.deleteFile(finalUrl);
                }
            }
        }.execute();
    }

    public static void setProduct(ImageView view, String url, int defaultPic) {//默认图片
        // Glide shows defaultPic until the image at the logo path plus url has loaded.
        Glide.with(view.getContext()).load(HttpsEngine.address("https://api.scale-service.example/v3/logo/") + url).placeholder(defaultPic).into(view);
    }

    public void setPush(final ImageView view, String url, int defaultPic) {
        Glide.with(view.getContext()).load(HttpsEngine.address("https://api.scale-service.example/v3/article/") + url).placeholder(defaultPic).into(view);
    }

    public static void setIcon(final ImageView view, String url, final int defaultPic) {
        // asBitmap makes Glide deliver a Bitmap to the BitmapImageViewTarget below, and centerCrop
        // is applied before the circle is drawn.
        Glide.with(view.getContext())
                .asBitmap()
                .load(HttpsEngine.address("https://api.scale-service.example/v3/icon/") + url)
                .placeholder(defaultPic)
                .centerCrop()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The bitmap is shown through a circular RoundedBitmapDrawable rather than
                        // being set on the view directly.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(view.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
