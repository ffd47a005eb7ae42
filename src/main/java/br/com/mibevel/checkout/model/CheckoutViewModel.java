package br.com.mibevel.checkout.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's checkout terms (configuration CheckoutTerms): the checkboxes the profile step shows,
 * by name ("savedata", "news", "terms") with their titles. Java, as its callers read it both as
 * properties and through getters.
 */
public class CheckoutViewModel {

    @SerializedName("Checkbox")
    private List<CheckBox> checkbox = new ArrayList<>();

    public List<CheckBox> getCheckbox() {
        return checkbox;
    }

    public static class CheckBox {
        @SerializedName("Name")
        private String name;

        @SerializedName("Title")
        private String title;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
