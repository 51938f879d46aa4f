/*
 * Holds one card's values in public mutable fields that CardFactory.CardBuilder fills and an
 * ItemBinder reads. A field that is never set keeps its Java default, null for references and 0
 * for numbers.
 */
package com.mivorio.dev805384.app912371;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * The values of one card, as CardFactory.CardBuilder sets them.
 */
public class CardViewModel {
    public CharSequence title;
    public String summary;
    public Date date;
    public String image;
    public Key imageSignature;
    public int imageDefault;
    public String mediaImage;
    public Key mediaImageSignature;
    public int mediaImageDefault;
    public int displayMode;
    public String displayOptions;
    public int layoutType;
    public Context context;
    public int position;
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;
    public int color;
}
