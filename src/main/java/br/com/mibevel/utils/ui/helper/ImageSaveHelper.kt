package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget

/**
 * Holds the Glide target of an image being saved, so it is not collected before the image
 * arrives, and the context Glide loads it with.
 */
class ImageSaveHelper(activity: Activity) {
    val context: Context = activity
    var target: CustomTarget<Drawable>? = null
}
