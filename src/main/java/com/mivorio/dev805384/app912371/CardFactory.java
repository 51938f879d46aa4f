/*
 * Builds CardViewModel objects step by step for the list adapters. A CardBuilder wraps one fresh
 * card, each setter writes one field or one group of fields and returns the builder for chaining,
 * and build hands out that card.
 */
package com.mivorio.dev805384.app912371;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class CardFactory {
    /**
     * Builds a CardViewModel; every setter returns the builder.
     */
    public static class CardBuilder {
        /**
         * The builder makes this card when it is created, so one builder makes one card. build
         * returns this same object every time, so setters called after build still change the card
         * already handed out.
         */
        private final CardViewModel card = new CardViewModel();

        public CardBuilder setTitle(CharSequence title) {
            card.title = title;
            return this;
        }

        public CardBuilder setSummary(String summary) {
            card.summary = summary;
            return this;
        }

        public CardBuilder setDate(Date date) {
            card.date = date;
            return this;
        }

        /**
         * The image URL, its cache signature and the drawable shown while it loads or when it
         * fails.
         */
        public CardBuilder setImage(String url, Key signature, int defaultResource) {
            // These three fields go together in one Glide load in PhotoItemBinder. When setImage
            // is never called, the URL and signature stay null and the default resource stays 0.
            card.image = url;
            card.imageSignature = signature;
            card.imageDefault = defaultResource;
            return this;
        }

        public CardBuilder setMediaImage(String url, Key signature, int defaultResource) {
            card.mediaImage = url;
            card.mediaImageSignature = signature;
            card.mediaImageDefault = defaultResource;
            return this;
        }

        public CardBuilder setDisplayMode(int displayMode) {
            card.displayMode = displayMode;
            return this;
        }

        public CardBuilder setDisplayOptions(String displayOptions) {
            // PhotoItemBinder expects this as "width:height". For example, "4:3" makes the image
            // 0.75 times as tall as it is wide.
            card.displayOptions = displayOptions;
            return this;
        }

        public CardBuilder setLayoutType(int layoutType) {
            card.layoutType = layoutType;
            return this;
        }

        public CardBuilder setContext(Context context) {
            card.context = context;
            return this;
        }

        public CardBuilder setPosition(int position) {
            card.position = position;
            return this;
        }

        public CardBuilder setClickListener(ItemClickListener clickListener) {
            card.clickListener = clickListener;
            return this;
        }

        public CardBuilder setLongClickListener(ItemLongClickListener longClickListener) {
            card.longClickListener = longClickListener;
            return this;
        }

        public CardBuilder setColor(int color) {
            // PhotoItemBinder paints this behind the title; 0, the int default, is a fully
            // transparent color.
            card.color = color;
            return this;
        }

        public CardViewModel build() {
            return card;
        }
    }
}
