/*
 * Holds a visual theme that Gson fills from JSON into private, nullable backing fields, each named
 * by its @SerializedName key. Readers never see a missing colour, because every public colour
 * getter except placeOrderLoadingColor returns a fixed fallback MibevelColor when its field is
 * null. Only id, name, discountFlagType, navigationBarCartBadgeColor and mibevelColor can be set
 * after parsing. The cart badge colour falls back to the primary button colour, not to its own
 * constant. The two nested enums list flag styles.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class MibevelTheme {
    /**
     * Gson writes these private fields directly by reflection, so the public accessors below hold
     * no mapping of their own.
     */
    @SerializedName("Id")
    private var _id: Int = 0
    @SerializedName("Name")
    private var _name: String? = null

    @SerializedName("DiscountFlagType")
    private var _discountFlagType: Int = 0

    @SerializedName("NavigationBarColor")
    private var _navigationBarColor: MibevelColor? = null
    @SerializedName("NavigationBarItensColor")
    private var _navigationBarItensColor: MibevelColor? = null
    @SerializedName("ButtonPrimaryColor")
    private var _buttonPrimaryColor: MibevelColor? = null
    @SerializedName("ButtonSecondaryColor")
    private var _buttonSecondaryColor: MibevelColor? = null
    @SerializedName("GreetingTextColor")
    private var _greetingTextColor: MibevelColor? = null
    @SerializedName("SubtitleGreetingTextColor")
    private var _subtitleGreetingTextColor: MibevelColor? = null
    @SerializedName("DetailColor")
    private var _detailColor: MibevelColor? = null
    @SerializedName("FavoriteButtonColor")
    private var _favoriteButtonColor: MibevelColor? = null
    @SerializedName("PriceLabelColor")
    private var _priceLabelColor: MibevelColor? = null
    @SerializedName("DiscountFlagColor")
    private var _discountFlagColor: MibevelColor? = null
    @SerializedName("DiscountFlagTextColor")
    private var _discountFlagTextColor: MibevelColor? = null
    @SerializedName("BuyButtonColor")
    private var _buyButtonColor: MibevelColor? = null
    @SerializedName("NavigationBarCartBadgeColor")
    private var _navigationBarCartBadgeColor: MibevelColor? = null
    /**
     * The JSON key here is InstallmentPrice, without a Color suffix, unlike the field and getter
     * names.
     */
    @SerializedName("InstallmentPrice")
    private var _installmentPriceColor: MibevelColor? = null

    @SerializedName("MibevelColor")
    private var _mibevelColor: MibevelColor? = null

    /**
     * This is the only public colour without a fallback, so readers must handle null when the key
     * is absent.
     */
    @SerializedName("PlaceOrderLoadingColor")
    var placeOrderLoadingColor: MibevelColor? = null

    /**
     * These are eleven flag shapes with ordinals 0 to 10, in declaration order.
     */
    enum class DiscountFlagListType {
        Circular, RoundedSquare, SinglePointedHorizontal,
        DoublePointedHorizontal,
        CutedHorizontal, Ticket, TriangularRight, TriangularLeft, Rectangular, Square, Transparente
    }

    var id: Int
        get() = _id
        set(value) {
            _id = value
        }

    var name: String?
        get() = _name
        set(value) {
            _name = value
        }

    /**
     * There are four constants with ordinals 0 to 3; discountFlagType below stays a raw Int and is
     * not converted here.
     */
    enum class DiscountFlagType {
        Circular, Vertical, Diagonal, Horizontal
    }

    /**
     * This is an Int read straight from JSON; it stays 0 when the key is missing.
     */
    var discountFlagType: Int
        get() = _discountFlagType
        set(value) {
            _discountFlagType = value
        }

    /**
     * When the field is unset, every read builds a new MibevelColor, so compare by value rather
     * than identity.
     */
    val navigationBarColor: MibevelColor
        get() = _navigationBarColor ?: MibevelColor(255, 195, 18, 1.0f)

    val navigationBarItensColor: MibevelColor
        get() = _navigationBarItensColor ?: MibevelColor(27, 20, 100, 1.0f)

    val buttonPrimaryColor: MibevelColor
        get() = _buttonPrimaryColor ?: MibevelColor(18, 203, 196, 1.0f)

    val buttonSecondaryColor: MibevelColor
        get() = _buttonSecondaryColor ?: MibevelColor(253, 167, 223, 1.0f)

    val greetingTextColor: MibevelColor
        get() = _greetingTextColor ?: MibevelColor(237, 76, 103, 1.0f)

    val subtitleGreetingTextColor: MibevelColor
        get() = _subtitleGreetingTextColor ?: MibevelColor(238, 90, 36, 1.0f)

    val detailColor: MibevelColor
        get() = _detailColor ?: MibevelColor(153, 128, 250, 1.0f)

    val favoriteButtonColor: MibevelColor
        get() = _favoriteButtonColor ?: MibevelColor(131, 52, 113, 1.0f)

    val priceLabelColor: MibevelColor
        get() = _priceLabelColor ?: MibevelColor(234, 32, 39, 1.0f)

    val discountFlagColor: MibevelColor
        get() = _discountFlagColor ?: MibevelColor(0, 98, 102, 1.0f)

    val discountFlagTextColor: MibevelColor
        get() = _discountFlagTextColor ?: MibevelColor(196, 229, 56, 1.0f)

    val buyButtonColor: MibevelColor
        get() = _buyButtonColor ?: MibevelColor(0, 184, 148, 1.0f)

    /**
     * This falls back to buttonPrimaryColor, which has its own fallback, so with both keys absent
     * it yields MibevelColor(18, 203, 196, 1.0f). Setting it stores a colour that overrides the
     * chain.
     */
    var navigationBarCartBadgeColor: MibevelColor
        get() = _navigationBarCartBadgeColor ?: buttonPrimaryColor
        set(value) {
            _navigationBarCartBadgeColor = value
        }

    /**
     * Its fallback equals priceLabelColor's fallback, so the two look alike unless the JSON sets
     * one.
     */
    val installmentPriceColor: MibevelColor
        get() = _installmentPriceColor ?: MibevelColor(234, 32, 39, 1.0f)

    /**
     * Writes go to the backing field, so later reads return the assigned colour instead of the
     * fallback.
     */
    var mibevelColor: MibevelColor
        get() = _mibevelColor ?: MibevelColor(64, 140, 171, 1.0f)
        set(mibevelColor) {
            _mibevelColor = mibevelColor
        }
}
