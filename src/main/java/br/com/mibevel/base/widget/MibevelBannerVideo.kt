/*
 * Embeds a video banner in a WebView that loads the element's URL with JavaScript enabled. A
 * WebViewClient injects a script after each page load to hide player controls, and it keeps
 * navigation inside the WebView. An observer on the supplied Lifecycle pauses, resumes and finally
 * destroys the WebView to match the host's state.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.BannerVideo

class MibevelBannerVideo(context: Context, element: BannerVideo, lifecycle: Lifecycle) : LinearLayout(context) {

    private var youtubePlayer: WebView

    init {
        View.inflate(context, R.layout.widget_banner_video, this)
        youtubePlayer = findViewById(R.id.youtube_player)

        val webViewSettings = youtubePlayer.settings
        webViewSettings.javaScriptEnabled = true

        // onPageFinished runs after every page load in this WebView, so the script is injected
        // again on each navigation.
        youtubePlayer.webViewClient = object : WebViewClient() {
            // Hides the player's title bar, YouTube button and fullscreen button once loaded
            override fun onPageFinished(view: WebView?, url: String?) {
                view?.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-chrome-top ytp-show-cards-title')[0].style.display='none';document.getElementsByClassName('ytp-youtube-button ytp-button yt-uix-sessionlink')[0].style.display='none';document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='none';})()");
            }

            // Returning false lets the WebView load every link itself rather than passing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        youtubePlayer.loadUrl(element.url)

        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> youtubePlayer.onPause()
                    Lifecycle.Event.ON_RESUME -> youtubePlayer.onResume()
                    // The observer removes itself before destroying the WebView so the lifecycle
                    // stops holding it, and no further calls reach the WebView after destroy.
                    Lifecycle.Event.ON_DESTROY -> {
                        source.lifecycle.removeObserver(this)
                        youtubePlayer.destroy()
                    }
                    else -> Unit
                }
            }
        })
    }

}
