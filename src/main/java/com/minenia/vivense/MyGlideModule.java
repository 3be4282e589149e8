/*
 * Registers an app-wide Glide module, so Glide's annotation processor generates GlideApp.
 */
package com.minenia.vivense;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideModule extends AppGlideModule {
}
