package com.elvalio.itelmobiledialer.util;

/** One emoticon: the code typed in a message and its picture. */
public final class EmoticonItem {

    public final String text;
    public final int image;

    EmoticonItem(String text, int image) {
        this.text = text;
        this.image = image;
    }
}
