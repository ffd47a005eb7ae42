/*
 * Shows one product image as a pager page by loading its URL into an ImageView with Glide and
 * hiding a progress bar once the load either succeeds or fails. newInstance packs an Args parcel
 * into the fragment arguments, onCreate unpacks it into params, and onViewCreated looks up the
 * views and then picks a display path from itsActivity. The two paths both load into imageView.
 * The touch path keeps the image at its source size and forwards taps to onClick, while the other
 * path fits the image to the view and resets the touch view's zoom. params and the three views
 * must be set, in that order, before either path runs.
 */
package br.com.mibevel.base.product.slider

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import br.com.mibevel.base.R
import br.com.mibevel.base.product.ProductImageHelper
import br.com.mibevel.base.product.SizeImage
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.TouchImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlinx.parcelize.Parcelize

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * the fragment system uses when it recreates a fragment; such an instance gets the empty callback.
 */
class ProductImageViewPagerFragment(
    private val onClick: () -> Unit = {}
) : Fragment() { // Construtor com callback

    // View references stay null until onViewCreated finds them in the inflated layout.
    private var imageView: ImageView? = null
    private var touchImageView: TouchImageView? = null
    private var loading: ProgressBar? = null
    // params stays null until onCreate finds an Args parcel in the arguments.
    private var params: Args? = null

    companion object {
        private const val ARGS_KEY = "args"

        /**
         * Args travels in the arguments bundle, while onClick is passed to the constructor because
         * a lambda cannot be put in a Bundle.
         */
        fun newInstance(args: Args, onClick: () -> Unit): ProductImageViewPagerFragment {
            return ProductImageViewPagerFragment(onClick).apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_KEY, args)
                }
            }
        }
    }

    // Parcelize generates the Parcelable code, so Args can be stored under ARGS_KEY; itsActivity
    // chooses the display path.
    @Parcelize
    data class Args(
        val imageUrl: String,
        val itsActivity: Boolean
    ) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
                args.getParcelable(ARGS_KEY, Args::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Args>(ARGS_KEY)
            }
            // If no parcel is found, params stays null, and the params!! in onViewCreated then
            // throws, so callers must create this fragment through newInstance.
            parcelable?.let { params = it }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_product_image_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.image_view)
        touchImageView = view.findViewById(R.id.touch_image_view)
        loading = view.findViewById(R.id.progress)

        // When itsActivity is true the page takes the touch path, and otherwise it takes the
        // fit-center path.
        if (params!!.itsActivity) showTouchImageView() else showImageView()
    }

    private fun showTouchImageView() {
        // The returned size is only tested for null; when it is null, the view switches to
        // FIT_CENTER scaling.
        val size: SizeImage? = ProductImageHelper.getSize(3)
        imageView!!.visible()
        if (size == null) {
            imageView!!.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        Glide.with(this)
            .load(params!!.imageUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The error and its cause are logged, and the spinner is hidden so it does not
                    // keep spinning after a failure.
                    Log.e("Glidea", "Erro no carregamento da imagem", e)
                    loading!!.gone()
                    // Returning false leaves Glide to run its normal failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    loading!!.gone()
                    // Returning false lets Glide put the drawable into imageView itself.
                    return false
                }
            })
            .apply(RequestOptions.placeholderOf(R.color.transparent))
            .override(Target.SIZE_ORIGINAL)
            .into(imageView!!)

        imageView!!.apply {
            // A tap runs the callback given at construction.
            setOnClickListener { onClick() } // Usar o callback
        }
    }

    private fun showImageView() {
        imageView!!.apply {
            visible()
            // A zoom of 1 means no magnification on the touch view.
            touchImageView!!.setZoom(1f)
            adjustViewBounds = true
        }

        Glide.with(this)
            .load(params!!.imageUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The spinner is hidden on failure just as on success.
                    loading!!.gone()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    loading!!.gone()
                    return false
                }
            })
            .fitCenter()
            .apply(RequestOptions.placeholderOf(R.color.transparent))
            .into(imageView!!)
    }
}
