/*
 * Holds a DOM string in a Parcelable, so it can pass through Android bundles.
 */
package br.com.mibevel.provider.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Html(var dom: String) : Parcelable
