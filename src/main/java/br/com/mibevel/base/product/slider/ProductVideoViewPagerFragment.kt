/*
 * Plays one product video as a pager page with a Media3 ExoPlayer. The URL arrives as a string
 * argument from newInstance, and onCreate parses it into videoUri. onViewCreated then builds the
 * player, attaches it to the PlayerView and prepares the media item. After that, the lifecycle
 * drives playback: onResume prepares and plays, onPause stops, and onDestroy releases and clears
 * the player.
 */
package br.com.mibevel.base.product.slider

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import br.com.mibevel.base.R

class ProductVideoViewPagerFragment : Fragment() {

    private lateinit var playerView: PlayerView
    /**
     * player is null before onViewCreated and after playerRelease, and the player!! calls in
     * onPause and onResume depend on a view having been created.
     */
    private var player: ExoPlayer? = null
    private var videoUri: Uri? = null

    companion object {
        private const val VIDEO_URL_ARGS = "videoUrl"

        fun newInstance(videoUrl: String): ProductVideoViewPagerFragment {
            return ProductVideoViewPagerFragment().apply {
                arguments = Bundle().apply {
                    putString(VIDEO_URL_ARGS, videoUrl)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            videoUri = Uri.parse(args.getString(VIDEO_URL_ARGS))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_product_video_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        player = ExoPlayer.Builder(requireContext()).build()
        playerView = view.findViewById(R.id.video_view)
        val mediaItem = MediaItem.fromUri(videoUri!!)
        playerView.player = player
        player!!.apply {
            setMediaItem(mediaItem)
            prepare()
        }
    }

    override fun onPause() {
        super.onPause()
        // stop moves the player to the idle state but keeps its media item.
        player!!.stop()
    }

    override fun onResume() {
        super.onResume()
        // prepare is needed again because stop left the player idle, and play would not start from
        // that state.
        player!!.prepare()
        player!!.play()
    }

    override fun onDestroy() {
        // The player is released before the superclass teardown runs.
        playerRelease()
        super.onDestroy()
    }

    private fun playerRelease() {
        player?.run {
            stop()
            release()
        }
        // Clearing the field makes any later player?. call do nothing instead of touching a
        // released player.
        player = null
    }
}
