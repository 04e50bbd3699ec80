/*
 * Extends ShopFragment to fill its fields and to run some of its methods on a given thread.
 * onCreate swaps in this fragment's view notifier, loads four title string arrays from resources,
 * looks up the app and the helper singletons, and then runs the superclass onCreate. onViewCreated
 * fires onViewChanged, which binds every view field, collects the buttons, wires the close button,
 * and calls setupBase and then init. The overridden popup, title and loading methods run their
 * superclass body on the main thread. setBestDealProductForCtaCall runs its superclass body on a
 * background executor.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.helper.CtaTitleHelper_;
import com.application.xeropan.shop.helper.ShopScreenInvoker_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.shop.view.ShopButton;
import com.application.xeropan.shop.view.ShopCommonQuestionView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.shop.view.SupportUsView;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Wraps ShopFragment with its layout, views, string arrays, beans and thread switching. Create it
 * through builder().
 */
public final class ShopFragment_
    extends ShopFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is current; notifyViewChanged in onViewCreated calls
     * them back with this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view and the base of every lookup; it is null before onCreateView and
     * after onDestroyView.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Needs an attached activity, because getActivity() supplies the resources and the context for
     * each singleton lookup.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        shopScreenTitlePartials = resources_.getStringArray(R.array.shop_screen_title_partials);
        shopScreenTrialTitlePartials = resources_.getStringArray(R.array.shop_screen_trial_title_partials);
        highlightedWords = resources_.getStringArray(R.array.shop_screen_title_highlighted_words);
        highlightedTrialWords = resources_.getStringArray(R.array.shop_screen_trial_title_highlighted_words);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        shopScreenInvoker = ShopScreenInvoker_.getInstance_(getActivity());
        ctaTitleHelper = CtaTitleHelper_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static register call in init_ attach this fragment to its own
        // notifier; the previous notifier is put back after super.onCreate, so outer listeners are
        // left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the superclass onCreate already sees the string arrays and helpers.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may already supply a view; fragment_shop is inflated here only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment, which binds the fields from the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared; the view fields keep their old values until the next
        // onViewChanged rebinds them.
        contentView_ = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before a view exists or after it is destroyed give null rather than
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type; an id absent from the layout leaves its field
        // null.
        notchContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        buttonsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonsContainer));
        alreadyPROUserHint = ((TextView) hasViews.internalFindViewById(R.id.alreadyPROUserHint));
        closeButton = ((FrameLayout) hasViews.internalFindViewById(R.id.closeButton));
        buttonsTitle = ((ShopSectionTitleView) hasViews.internalFindViewById(R.id.buttonsTitle));
        mainTitle = ((ShopSectionTitleView) hasViews.internalFindViewById(R.id.mainTitle));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollView));
        productsView = ((ShopProductionsView) hasViews.internalFindViewById(R.id.productsView));
        compareTableView = ((CompareTableView) hasViews.internalFindViewById(R.id.compareTableView));
        proViewPager = ((ProFunctionsViewPager) hasViews.internalFindViewById(R.id.proViewPager));
        socialRefViewContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.socialRefViewContainer));
        indicator = ((ScrollingPagerIndicator) hasViews.internalFindViewById(R.id.indicator));
        alreadyProUserView = ((AlreadyProUserView) hasViews.internalFindViewById(R.id.alreadyProUserView));
        commonQuestionOne = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionOne));
        commonQuestionTwo = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionTwo));
        commonQuestionThree = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionThree));
        commonQuestionFour = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionFour));
        commonQuestionFive = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionFive));
        supportUsView = ((SupportUsView) hasViews.internalFindViewById(R.id.supportUsView));
        clickTrap = ((View) hasViews.internalFindViewById(R.id.clickTrap));
        buyProGradientView = ((BuyProGradientView) hasViews.internalFindViewById(R.id.buyProGradientView));
        // A fresh list on each bind holds up to four buttons in layout order; missing ones are
        // skipped, so the indices shift when one is absent.
        buttons = new ArrayList<>();
        for (int id : new int[] {R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour}) {
            ShopButton button = hasViews.internalFindViewById(id);
            if (button != null) {
                buttons.add(button);
            }
        }
        // Guarded because the close button may be absent from the layout; a tap calls
        // onCloseClick.
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseClick());
        }
        // setupBase runs before init, and both run only after every field above is bound.
        setupBase();
        init();
    }

    @Override
    public void showShopScreen(final View shopContainer) {
        // The lambda uses ShopFragment_.super to reach the superclass body; a plain call would hit
        // this override again and post again without end. Each main-thread override below follows
        // the same pattern.
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.showShopScreen(shopContainer), 0L);
    }

    @Override
    protected void bindMainTitle() {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.bindMainTitle(), 0L);
    }

    /**
     * The parameters are final so the lambda can capture them for the deferred run.
     */
    @Override
    public void proPopupCTATitleReady(final BillingVM billingVM, final String ctaTitle, final boolean hasFreeTrialPeriod) {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.proPopupCTATitleReady(billingVM, ctaTitle, hasFreeTrialPeriod), 0L);
    }

    @Override
    public void proPopupCTATitleFailedToLoad(final String ctaTitleMessage, final boolean hasFreeTrialPeriod) {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.proPopupCTATitleFailedToLoad(ctaTitleMessage, hasFreeTrialPeriod), 0L);
    }

    @Override
    protected void showFullScreenSalePopup(final XActivity activity) {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.showFullScreenSalePopup(activity), 0L);
    }

    @Override
    protected void showReSubscriptionPopup(final String formattedMonthlyPrice, final String formattedWholePrice, final String monthPeriod) {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.showReSubscriptionPopup(formattedMonthlyPrice, formattedWholePrice, monthPeriod), 0L);
    }

    @Override
    protected void showGracePeriodStartPopup() {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.showGracePeriodStartPopup(), 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", () -> ShopFragment_.super.hideXLoading(), 0L);
    }

    @Override
    public void setBestDealProductForCtaCall() {
        // The superclass body runs on the executor's worker thread, not on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShopFragment_.super.setBestDealProductForCtaCall();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so a
                    // failure reaches that handler instead of ending silently inside the executor
                    // task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Keeps the arguments in the inherited args bundle until build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ShopFragment>
    {

        @Override
        public ShopFragment build() {
            // build creates this subclass rather than ShopFragment, because only this subclass
            // binds the views and switches threads; the args bundle becomes the fragment's
            // arguments.
            ShopFragment_ fragment_ = new ShopFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
