package com.quabenix.imageloader

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide的应用模块，注解处理器据此生成 GlideApp
 */
@GlideModule
class ImageLoaderGlideModule : AppGlideModule()
