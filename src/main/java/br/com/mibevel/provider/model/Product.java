package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A catalogue product. Callers read Skus, OrderedVarations, ImageColorsPerVariation,
 * ConditionScale, Availability and ProductName as fields, the rest through the getters.
 */
public class Product {

    @SerializedName("Id")
    private String id;

    @SerializedName("RealId")
    private String realId;

    @SerializedName("Name")
    private String name;

    @SerializedName("ProductName")
    public String ProductName;

    @SerializedName("Skus")
    public List<Sku> Skus = new ArrayList<>();

    /**
     * Names of the variations the skus differ by, e.g. "Cor", "Tamanho".
     */
    @SerializedName("Variations")
    private List<String> variations;

    /**
     * The product's variations; callers sort them (OrderVariation is Comparable) before use.
     */
    @SerializedName("OrderedVarations")
    public List<OrderVariation> OrderedVarations = new ArrayList<>();

    /**
     * Image URL of each colour variation value.
     */
    @SerializedName("ImageColorsPerVariation")
    public Map<String, String> ImageColorsPerVariation;

    /**
     * Condition of a used product, 0 (not so new) to 5 (never used); null for a new one.
     */
    @SerializedName("ConditionScale")
    public Integer ConditionScale;

    @SerializedName("Availability")
    public boolean Availability;

    /**
     * Quantity chosen in the app, sent along when the product is added to a list.
     */
    @SerializedName("Quantity")
    private int quantity;

    @SerializedName("Subscription")
    private ProductSubscription subscription;

    public String getId() {
        return id;
    }

    public String getRealId() {
        return realId;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return ProductName;
    }

    public List<Sku> getSkus() {
        return Skus;
    }

    public List<String> getVariations() {
        return variations;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ProductSubscription getSubscription() {
        return subscription;
    }
}
