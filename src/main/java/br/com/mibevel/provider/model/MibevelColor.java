package br.com.mibevel.provider.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * A colour as the store theme sends it: red, green and blue from 0 to 255, alpha from 0 to 1.
 */
public class MibevelColor implements Cloneable {

    @SerializedName("R")
    private int r;

    @SerializedName("G")
    private int g;

    @SerializedName("B")
    private int b;

    @SerializedName("A")
    private float a = 1f;

    /**
     * For Gson, so that a colour without "A" stays opaque.
     */
    private MibevelColor() {
    }

    public MibevelColor(int r, int g, int b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    /**
     * The colour as an Android ARGB int; alpha outside 0..1 is clamped.
     */
    public int getFormattedColor() {
        int alpha = Math.round(Math.max(0f, Math.min(1f, a)) * 255);
        return Color.argb(alpha, r, g, b);
    }

    @Override
    public MibevelColor clone() {
        return new MibevelColor(r, g, b, a);
    }
}
