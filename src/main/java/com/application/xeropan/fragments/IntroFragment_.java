/*
 * Copies the arguments into the fields of IntroFragment, inflates its layout and binds its views
 * and OK click. onCreate reads the arguments before super.onCreate, so the fields are set before
 * any view work. onViewCreated then fires the notifier, whose callback finds the views, wires OK
 * and calls init. builder() collects the three arguments in a Bundle and creates the subclass with
 * them.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroFragment_ extends IntroFragment implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The arguments are read before super.onCreate, so init sees them whenever the views are
        // bound.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Missing int keys read as 0, and a missing type reads as null.
            expirationDay = args_.getInt("expirationDay");
            remainingCoins = args_.getInt("remainingCoins");
            introPopupType = (IntroPopupType) args_.getSerializable("introPopupType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass supplies no view, the intro layout is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_intro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references releases the old views. They are found again on the next
        // onViewCreated.
        contentView_ = null;
        introTitle = null;
        introText = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        introTitle = hasViews.internalFindViewById(R.id.introTitle);
        introText = hasViews.internalFindViewById(R.id.introText);
        View ok = hasViews.internalFindViewById(R.id.introOk);
        // OK is wired only when the layout contains it.
        if (ok != null) {
            ok.setOnClickListener(v -> onOkClick());
        }
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IntroFragment> {
        @Override
        public IntroFragment build() {
            IntroFragment_ fragment_ = new IntroFragment_();
            // The arguments are attached before the fragment is added, which setArguments
            // requires.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ expirationDay(int expirationDay) {
            args.putInt("expirationDay", expirationDay);
            return this;
        }

        public FragmentBuilder_ remainingCoins(int remainingCoins) {
            args.putInt("remainingCoins", remainingCoins);
            return this;
        }

        public FragmentBuilder_ introPopupType(IntroPopupType introPopupType) {
            // Enum constants are Serializable, so the type is stored with putSerializable and read
            // back with getSerializable.
            args.putSerializable("introPopupType", introPopupType);
            return this;
        }
    }
}
