/*
 * Gives the offer dialog its view and click wiring. onCreateView uses the superclass's view, or
 * inflates dialog_open_with_pro_offer when that is null, then routes the two buttons to the base
 * class's onOfferClick and onCloseClick. Instances are created through builder().
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;

public final class OpenWithProOfferDialogFragment_ extends OpenWithProOfferDialogFragment {

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Without this fallback a null view would make the findViewById calls below throw a
        // NullPointerException.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_open_with_pro_offer, container, false);
        }
        contentView_.findViewById(R.id.proOfferButton).setOnClickListener(v -> onOfferClick());
        contentView_.findViewById(R.id.proOfferClose).setOnClickListener(v -> onCloseClick());
        return contentView_;
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OpenWithProOfferDialogFragment> {
        @Override
        public OpenWithProOfferDialogFragment build() {
            OpenWithProOfferDialogFragment_ fragment_ = new OpenWithProOfferDialogFragment_();
            // args is the bundle the builder has collected; build passes it to a new subclass
            // instance.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
