/*
 * Static Glide helpers that always use the application context. String paths are resolved through
 * AppHelper.getAbsoluteUrl before loading, while Uri loads skip that step. Both kinds use one
 * drawable as both placeholder and error image, with ic_default used when none is given.
 */
package com.elritix.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.base.MultiApp;

/**
 * 图片加载辅助函数 加载图片用
 */
public class ImageLoader {
        /**
         * Glide requires this call to run off the main thread.
         */
        public static void clearDiskCache() {
            Glide.get(MultiApp.getAppContext()).clearDiskCache();
        }

        /**
         * Glide requires this call to run on the main thread.
         */
        public static void clearMemoryCache() {
            Glide.get(MultiApp.getAppContext()).clearMemory();
        }

        public static void loadImage(String avatar, ImageView imageView) {
            loadImageWithPlaceholder(avatar, imageView, R.drawable.ic_default);
        }

        public static void loadImageWithPlaceholder(String url, ImageView imageView, int placeholder) {
            String fixUrl = AppHelper.getAbsoluteUrl(url);
            loadUrlWithPlaceholder(fixUrl, imageView, placeholder);
        }

        public static void loadUriWithPlaceholder(Uri uri, ImageView imageView, int placeholder) {
            // A null target returns without starting a request.
            if (imageView == null) {
                return;
            }
            // Because the request uses the application context, it is not tied to any activity's
            // lifecycle.
            Glide.with(MultiApp.getAppContext()).load(uri)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        }

        public static void loadUrlWithPlaceholder(String url, ImageView imageView, int placeholder) {
            if (imageView == null) {
                return;
            }
            Glide.with(MultiApp.getAppContext()).load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        }

    public static void loadUri(Uri uri, ImageView imageView) {
        loadUriWithPlaceholder(uri, imageView, R.drawable.ic_default);    }
}
