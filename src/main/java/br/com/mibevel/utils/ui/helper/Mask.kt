/*
 * Formats strings against a pattern in which '#' is a slot for the next input character and every
 * other character is copied literally. apply formats a value once. create returns a TextWatcher
 * that reformats the field on each edit, and insert attaches that watcher. Each path first calls
 * unmask, so pattern literals must come from the stripped set or a second pass would treat them as
 * input.
 */
package br.com.mibevel.utils.ui.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object Mask {

  @JvmStatic
  fun apply(mask: String, value: String): String {
    // With mask "###.###-##" and value "12345" the result is "123.45": the '.' is copied and the
    // loop stops at the first slot with no input left.
    val cleanValue = unmask(value)

    val maskLength = mask.length
    // An empty mask returns the value with separators stripped.
    if (maskLength == 0) return cleanValue

    var pos = 0
    val masked = StringBuilder()

    // '#' marks a slot filled by the next character of the value
    for (m in mask) {
      if (m != '#') {
        masked.append(m)
      } else {
        if (pos >= cleanValue.length) break
        masked.append(cleanValue[pos])
        pos++
      }
    }

    return masked.toString()
  }

  @JvmStatic
  fun unmask(s: String): String {
    // Removes dots, slashes, hyphens, parentheses and spaces; letters and digits are kept.
    return s.replace("[./\\-)( ]".toRegex(), "")
  }

  @JvmStatic
  @JvmOverloads
  fun create(mask: String, ediTxt: EditText, callback: Callback? = null): TextWatcher {
    // An empty mask yields a watcher that does nothing, so the text stays as typed.
    if (mask.isEmpty()) {
      return object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
      }
    }

    return object : TextWatcher {
      private var isUpdating: Boolean = false

      override fun afterTextChanged(s: Editable) {

      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // setText below fires onTextChanged again; the flag stops that nested call from
        // reformatting.
        if (isUpdating) return

        var cursor = ediTxt.selectionStart

        val str = unmask(s.toString())

        var mascara = ""
        var i = 0

        for (m in mask.toCharArray()) {
          if (m != '#') {
            // On insertion (count > 0), a literal written at or just before the cursor moves the
            // cursor past it, so typing continues after the separator.
            if ((mascara.length == cursor || mascara.length + 1 == cursor) && count > 0) {
              cursor++
            }

            mascara += m
          } else {
            if (i >= str.length) {
              break
            }

            mascara += str[i]
            i++

            if (count < 1 && i == str.length) {
              break
            }
          }
        }

        // The cursor can run past the end of the shorter masked text, so it is clamped before
        // setSelection.
        if (cursor > mascara.length) {
          cursor = mascara.length
        }

        isUpdating = true
        ediTxt.setText(mascara)
        ediTxt.setSelection(cursor)

        isUpdating = false

        // The callback fires only on insertion, and only when the masked text is as long as the
        // full mask.
        if (count > 0 && mascara.length == mask.length) {
          callback?.onTextReachMaxSize()
        }
      }
    }
  }

  @JvmStatic
  fun create(mask: String, ediTxt: TextView): TextWatcher {
    return object : TextWatcher {

      internal var isUpdating: Boolean = false

      override fun afterTextChanged(s: Editable) {

      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (isUpdating) return

        val str = unmask(s.toString())

        var mascara = ""
        var i = 0

        for (m in mask.toCharArray()) {
          if (m != '#') {
            mascara += m
          } else {
            if (i >= str.length)
              break

            mascara += str[i]
            i++

            if (count < 1 && i == str.length)
              break
          }
        }

        isUpdating = true
        ediTxt.text = mascara
        isUpdating = false
      }
    }
  }

  @JvmOverloads
  fun insert(editText: EditText?, mask: String, callback: Callback? = null) {
    if (editText == null) return

    editText.addTextChangedListener(create(mask, editText, callback))
  }

  interface Callback {
    fun onTextReachMaxSize()
  }
}
