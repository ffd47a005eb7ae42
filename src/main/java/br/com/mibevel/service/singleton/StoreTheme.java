package br.com.mibevel.service.singleton;

import android.app.Activity;

import br.com.mibevel.provider.model.MibevelTheme;

/**
 * The store's colours, loaded at start; a store without its own theme gets the default colours.
 */
public class StoreTheme {

    private static final StoreTheme instance = new StoreTheme();

    private MibevelTheme mibevelTheme;

    public static StoreTheme getInstance() {
        return instance;
    }

    /**
     * Takes the theme kept from the last start, until the new one arrives.
     */
    public static void init(Activity activity) {
        if (instance.mibevelTheme == null) {
            instance.mibevelTheme = new Cache().getTheme();
        }
    }

    public static MibevelTheme getMockedTheme() {
        return new MibevelTheme();
    }

    public MibevelTheme getMibevelTheme() {
        return mibevelTheme != null ? mibevelTheme : getMockedTheme();
    }

    public void setMibevelTheme(MibevelTheme mibevelTheme) {
        this.mibevelTheme = mibevelTheme;
    }
}
