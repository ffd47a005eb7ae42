/*
 * Holds one client's profile as a plain Gson bean. Each field is read from and written to the JSON
 * key named in its @SerializedName, so renaming a Java field is harmless, but a key that no longer
 * matches the JSON leaves its field at its default. Every accessor is a bare get or set with no
 * checks, so nothing here validates, trims or defaults a value. RegisterClientBody extends this
 * class, so the same keys go out when a client is registered or updated.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in client as the backend returns it and as the app stores it (ClientUtils).
 * cookieExpiresIn is in seconds; currentSecond is the wall-clock time in seconds when it was stored.
 */
public class ClientData {

    /**
     * Gson leaves a String field null when its key is absent or null in the JSON, so callers must
     * expect null here and in every String field below.
     */
    @SerializedName("Token")
    private String token;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("BirthDate")
    private String birthDate;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Gender")
    private String gender;

    @SerializedName("Document")
    private String document;

    @SerializedName("DocumentType")
    private String documentType;

    /**
     * Primitive, so a missing IsCorporate key reads as false rather than null. RegisterClientBody
     * exposes the same value as getCorporate as well as isCorporate.
     */
    @SerializedName("IsCorporate")
    private boolean corporate;

    @SerializedName("CorporateDocument")
    private String corporateDocument;

    @SerializedName("CorporateName")
    private String corporateName;

    @SerializedName("TradeName")
    private String tradeName;

    @SerializedName("StateInscription")
    private String stateInscription;

    /**
     * Boxed Long, unlike currentSecond, so an absent or null CookieExpiresIn stays null, and
     * unboxing it to long without a null check throws NullPointerException.
     */
    @SerializedName("CookieExpiresIn")
    private Long cookieExpiresIn;

    /**
     * Primitive long, so an absent CurrentSecond reads as 0, which cannot be told apart from a
     * value really set to 0.
     */
    @SerializedName("CurrentSecond")
    private long currentSecond;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    public String getCorporateDocument() {
        return corporateDocument;
    }

    public void setCorporateDocument(String corporateDocument) {
        this.corporateDocument = corporateDocument;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getStateInscription() {
        return stateInscription;
    }

    public void setStateInscription(String stateInscription) {
        this.stateInscription = stateInscription;
    }

    public Long getCookieExpiresIn() {
        // Returns the boxed value as it is, possibly null; for example, a response without
        // CookieExpiresIn gives null here.
        return cookieExpiresIn;
    }

    public void setCookieExpiresIn(Long cookieExpiresIn) {
        // Accepts null, which puts the expiry back in the same state as a response that never sent
        // it.
        this.cookieExpiresIn = cookieExpiresIn;
    }

    public long getCurrentSecond() {
        return currentSecond;
    }

    public void setCurrentSecond(long currentSecond) {
        this.currentSecond = currentSecond;
    }
}
