package br.com.mibevel.redirect.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * Opens a module's screen. Java, as its callers read isEnabled both as a property and as a method.
 */
public interface RedirectInterface {

    boolean isEnabled();

    void redirect(Context context, Object param);

    void redirect(Activity activity, int code, Object param);
}
