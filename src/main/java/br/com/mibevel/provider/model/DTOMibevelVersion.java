package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app version named in the store configuration, with the title and message to show for it.
 */
public class DTOMibevelVersion {

    @SerializedName("Version")
    private String version;

    @SerializedName("Title")
    private String title;

    @SerializedName("Message")
    private String message;

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
