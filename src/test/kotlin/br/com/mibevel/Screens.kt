package br.com.mibevel

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File

/**
 * For the tours of the start command: prints a screen's class and the texts it shows, and saves it
 * as target/screens/NN-name.png (run under @GraphicsMode(NATIVE) for real pixels).
 */
object Screens {

    private var count = 0

    fun show(activity: Activity) = show(activity.javaClass.simpleName, activity.window.decorView)

    fun show(name: String, view: View) {
        println("== $name")
        texts(view).forEach { println("   $it") }
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(++count, name))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   [${file.path}]")
    }
}
