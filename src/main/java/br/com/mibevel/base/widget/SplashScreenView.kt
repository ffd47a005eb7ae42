/*
 * Inflates the splash layout, then clears the background of every descendant tagged "noShimmer".
 * It skips that work when this view's own tag is "noShimmer".
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.mibevel.base.R

import java.util.Stack

class SplashScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        FrameLayout.inflate(context, R.layout.view_splash_screen, this)

        if (this.tag != "noShimmer") {
            // Walks the view tree without recursion, clearing the background of children tagged "noShimmer"
            val stack = Stack<StackItem>()
            // A page pairs a ViewGroup with the index of its next unvisited child. The stack holds
            // the parent pages to resume later.
            var page = StackItem(this)
            // Children are visited depth-first, each before its own children. With root children A
            // (holding B) and C, the order is A, B, then C after popping root. The loop ends when
            // the current page is exhausted and the stack is empty.
            while (!stack.empty() || page.view.childCount > page.position) {
                if (page.view.childCount <= page.position) {
                    page = stack.pop()
                    continue
                }
                val view = page.view.getChildAt(page.position++)
                if (view.tag == "noShimmer") {
                    view.background = null
                }
                if (view is ViewGroup) {
                    // The parent's page is saved with its index already moved past this child, so
                    // the parent resumes at the next sibling.
                    stack.push(page)
                    page = StackItem(view)
                }
            }
            invalidate()
        }
    }

    class StackItem(val view: ViewGroup, var position: Int = 0)

}
