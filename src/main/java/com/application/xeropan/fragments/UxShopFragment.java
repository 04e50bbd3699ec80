/*
 * Runs the subscription shop screen as an abstract AndroidAnnotations fragment. It binds the shop
 * layout, fetches priced products through the subscription component, and feeds them to the
 * product list and the shop buttons. It also shows the pro, purchase-cancelled, re-subscription,
 * grace-period and sale popups. Control enters through init after the views are injected, through
 * onActivityCreated, which sets up the billing component, and through showShopScreen and
 * hideShopScreen, which animate the container and call handleOnScreenState. Billing results arrive
 * through the SubscriptionManagerAdapter callbacks, and bus events switch between base, pro and
 * more-about-pro layouts. The onScreen, shopAlreadyInitialized and displayMode fields gate many
 * steps, and pendingCommands holds fetches that must wait for the billing client to connect.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.ClosePurchaseCancelPopup;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.core.event.ShopReadyAndConnectedEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.command.FetchProductsCommand;
import com.application.xeropan.shop.command.SetShopScreenCommand;
import com.application.xeropan.shop.command.ShopToMoreAboutProCommand;
import com.application.xeropan.shop.command.StartBestDealProductPurchaseCommand;
import com.application.xeropan.shop.event.MoreAbourProDismissEvent;
import com.application.xeropan.shop.event.MoreAboutProStartPurchaseEvent;
import com.application.xeropan.shop.event.ShopToBaseEvent;
import com.application.xeropan.shop.event.ShopToProEvent;
import com.application.xeropan.shop.helper.CtaTitleHelper;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.helper.ShopScreenInvoker;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.shop.view.SalesPopupFragment_;
import com.application.xeropan.shop.view.ShopButton;
import com.application.xeropan.shop.view.ShopCommonQuestionView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.shop.view.SupportUsView;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.Command;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.SocialReferenceView;
import com.application.xeropan.views.SocialReferenceView_;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit.RetrofitError;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Subclasses supply onScreen(boolean) and may override onIsland and canDismiss, which change what
 * init shows (the pro pager, the close button) and what onStop refreshes.
 */
@EFragment
public abstract class UxShopFragment extends XFragment {

    /**
     * Milliseconds the best-deal purchase command waits on a Handler before it runs, so the shop
     * container has time to appear first.
     */
    private static final int PURCHASE_DELAY = 600;
    /**
     * Milliseconds used by both the show and the hide AnimatorSet for the slide-and-fade of the
     * shop container.
     */
    private static final int SHOP_ANIM_DURATION = 600;
    private static final int CHANGE_MAIN_TITLE_BLOW_SPEED = 200;

    /**
     * Title fragments used when the main title is not in trial mode; bindMainTitle and
     * provideMainTitleText pick between this array and the trial one.
     */
    @StringArrayRes(R.array.shop_screen_title_partials)
    protected String[] shopScreenTitlePartials;

    /**
     * Trial-mode counterpart of shopScreenTitlePartials, chosen whenever the highlighted or
     * best-deal product has a trial period.
     */
    @StringArrayRes(R.array.shop_screen_trial_title_partials)
    protected String[] shopScreenTrialTitlePartials;

    /**
     * Container whose height is set once, after the first layout pass in init, to the device notch
     * height so content starts below the cutout.
     */
    @ViewById
    protected FrameLayout notchContainer;

    @ViewById
    protected LinearLayout buttonsContainer;

    /**
     * Text turned into a single underlined clickable span by initAlreadyProUserHint; tapping it
     * opens the already-pro explanation dialog.
     */
    @ViewById
    protected TextView alreadyPROUserHint;

    /**
     * Shown only when canDismiss() returns true; clicks route to onCloseClick, which calls the
     * dismiss callback if one is set.
     */
    @ViewById
    protected FrameLayout closeButton;

    @ViewById
    protected ShopSectionTitleView buttonsTitle;

    @ViewById
    protected ShopSectionTitleView mainTitle;

    @ViewById
    protected NestedScrollView scrollView;

    @ViewById
    protected ShopProductionsView productsView;

    @ViewById
    protected CompareTableView compareTableView;

    @ViewById
    protected ProFunctionsViewPager proViewPager;

    @ViewById
    protected ViewGroup socialRefViewContainer;

    @ViewById
    protected ScrollingPagerIndicator indicator;

    @ViewById
    protected AlreadyProUserView alreadyProUserView;

    @ViewById
    protected ShopCommonQuestionView commonQuestionOne;

    @ViewById
    protected ShopCommonQuestionView commonQuestionTwo;

    @ViewById
    protected ShopCommonQuestionView commonQuestionThree;

    @ViewById
    protected ShopCommonQuestionView commonQuestionFour;

    @ViewById
    protected ShopCommonQuestionView commonQuestionFive;

    @ViewById
    protected SupportUsView supportUsView;

    /**
     * The four shop buttons in layout order; initShopButtons binds button i to sorted product i,
     * so this order decides which product appears on which button.
     */
    @ViewsById({
        R.id.buttonOne,
        R.id.buttonTwo,
        R.id.buttonThree,
        R.id.buttonFour})
    protected List<ShopButton> buttons;

    /**
     * Highlight words paired with the non-trial title fragments; buttonsTitle always uses this
     * pair, while mainTitle switches pairs with the trial mode.
     */
    @StringArrayRes(R.array.shop_screen_title_highlighted_words)
    protected String[] highlightedWords;

    @StringArrayRes(R.array.shop_screen_trial_title_highlighted_words)
    protected String[] highlightedTrialWords;

    /**
     * Overlay made visible by setScreenEnabledOrDisabled(false) so touches are swallowed while a
     * purchase is running.
     */
    @ViewById
    protected View clickTrap;

    @ViewById
    protected BuyProGradientView buyProGradientView;

    /**
     * Wraps billing: product and price fetches, purchase flows and popups. Its adapter callbacks,
     * set in initBaseSubscriptionComponent, report back into this fragment.
     */
    @Bean
    protected SubscriptionComponent baseSubscriptionComponent;

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Holds the views handed over in init and decides which components are visible for the current
     * DisplayMode and subscription status.
     */
    @Bean
    protected ShopScreenInvoker shopScreenInvoker;

    @Bean
    protected CtaTitleHelper ctaTitleHelper;

    // PROVIDERS
    protected ShopProvider shopProvider;
    protected ShopProvider.ProvideFor provideFor;

    // Flags
    protected boolean shopAlreadyInitialized;
    /**
     * Guards initProViewPager so the pager gets its transformer, listener, mode and adapter only
     * once. Nothing in this class resets it, so a disposed pager is not bound again.
     */
    protected boolean viewPagerInitialized;
    /**
     * Trial mode the main title was last bound in; bindScreen passes it to setMainTitle together
     * with the new mode so the invoker can tell whether the mode changed.
     */
    protected boolean mainTitleInTrialMode;
    /**
     * Trial flag of the last cancelled purchase, written by doOnPurchaseCancelled just before
     * showPurchaseCancelledPopup reads it to choose title and message.
     */
    protected boolean cancelledPurchaseHasTrial;
    /**
     * Mirrors whether the shop container is visible. It is set at the end of handleOnScreenState
     * and read by bindScreen, resetShop and provideStartBestDealPurchaseCommand.
     */
    protected boolean onScreen;
    /**
     * Ensures the social-reference analytics event fires at most once per product fetch;
     * fetchProductsWithPrice resets it to false.
     */
    protected boolean socialRefOnScreenAnalyticsSent;
    /**
     * When false, MoreAboutProStartPurchaseEvent is ignored, so the more-about-pro screen cannot
     * start a purchase through this fragment.
     */
    protected boolean enablePurchaseFromMoreAboutPro = true;

    /**
     * SHOP or MORE_ABOUT_PRO. It is set to SHOP in init and changed by prepareScreen. It decides
     * shimmering, best-deal auto-purchase and how bindScreen binds the title.
     */
    protected DisplayMode displayMode;

    /**
     * Commands queued while the billing client is not alive; doOnBillingClientSetupFinished
     * executes them. They are cleared when the screen goes off screen and on dispose, and set to
     * null on dispose.
     */
    protected List<Command> pendingCommands;
    /**
     * Best-deal purchase waiting to run once the shop is on screen in SHOP mode. It is nulled
     * after running, when the shop is hidden and on dispose.
     */
    protected Command startBestDealProductPurchaseCommand;

    protected DismissCallback dismissCallback;
    /**
     * Created lazily in startLookingForRestartTime, so onStart restarts the timer watch only after
     * a timer popup has already been shown once.
     */
    private LessonTimer lessonTimer;
    protected SimplePopupHelper simplePopupHelper;
    protected SocialReferenceView socialReferenceView;

    public SubscriptionComponent getBaseSubscriptionComponent() {
        return baseSubscriptionComponent;
    }

    /**
     * MORE_ABOUT_PRO shows the explanatory layout with the gradient buy button, while SHOP shows
     * the product list and shimmering buttons.
     */
    public enum DisplayMode {
        MORE_ABOUT_PRO,

        SHOP
    }

    /**
     * Listener target for the products view: non-pro users get the billing purchase flow for the
     * tapped product, and pro users get the unsuccessful-payment popup. The position argument is
     * not used.
     */
    public void purchaseProduct(int position, BillingVM billingVM) {
        if(!salesFlowManager.isUserPro()) {
            baseSubscriptionComponent.startPurchaseFlow(billingVM);
        }else{
            baseSubscriptionComponent.showUnsuccessfulPaymentPopup();
        }
    }

    /**
     * Runs once the injected views exist. It binds the static content, hands the views to
     * shopScreenInvoker, applies the initial visibility for SHOP mode and prepares the
     * status-dependent parts. Products are not fetched here; that happens in onStart or resetShop
     * once the shop is initialized.
     */
    @AfterViews
    protected void init() {
        simplePopupHelper = new SimplePopupHelper();

        // The trial flag is read once here as the starting value for bindScreen's change
        // detection; bindMainTitle, mainTitle and compareTableView re-read it below.
        mainTitleInTrialMode = salesFlowManager.bindShopScreenInTrialMode();

        displayMode = DisplayMode.SHOP;

        // Must exist before any fetch, because fetchProductsWithPrice adds to this list when the
        // billing client is down.
        pendingCommands = new ArrayList<>();

        // The social-reference block is shown only when the user and their AB info exist and the
        // AB info enables it; otherwise socialReferenceView stays null and the scroll tracking
        // below is skipped.
        boolean showSocialReference = app.getUser() != null && app.getUser().getAbInfo() != null && app.getUser().getAbInfo().showSocialReference();

        if(showSocialReference) {
            socialReferenceView = SocialReferenceView_.build(getContext());
            socialRefViewContainer.setVisibility(View.VISIBLE);
            socialRefViewContainer.addView(socialReferenceView);
            socialReferenceView.bind(getChildFragmentManager());
        }

        bindMainTitle();

        commonQuestionOne.bind(getString(R.string.shop_common_question_have_to_do_title),
                getString(R.string.shop_common_question_have_to_do_text));

        commonQuestionTwo.bind(getString(R.string.shop_common_question_what_support_title),
                getString(R.string.shop_common_question_what_support_text));

        commonQuestionThree.bind(getString(R.string.shop_common_question_what_include_title),
                getString(R.string.shop_common_question_what_include_text));

        commonQuestionFour.bind(getString(R.string.shop_common_question_when_charched_title),
                getString(R.string.shop_common_question_when_charched_text));

        commonQuestionFive.bind(getString(R.string.shop_common_question_what_do_you_have_to_do_title),
                getString(R.string.shop_common_question_what_do_you_have_to_do_text));

        buttonsTitle.bind(shopScreenTitlePartials, highlightedWords);

        // When the screen can be dismissed, the close button appears and the main title's top
        // padding grows to _37sdp so the title does not sit under the button.
        if (canDismiss()) {
            closeButton.setVisibility(View.VISIBLE);
            mainTitle.setPadding(
                    mainTitle.getPaddingLeft(),
                    Math.round(getResources().getDimension(R.dimen._37sdp)),
                    mainTitle.getPaddingRight(),
                    mainTitle.getPaddingBottom());
        }

        mainTitle.bindSimpleTitleWithoutCrownImage(salesFlowManager.bindShopScreenInTrialMode());

        compareTableView.bind(salesFlowManager.bindShopScreenInTrialMode());

        // The builder gives the invoker every view whose visibility depends on status, plus
        // onIsland and the lesson-timer flag, which is why bind must run before the visibility and
        // status calls that follow.
        SetShopScreenCommand.Builder builder = new SetShopScreenCommand.Builder()
                .setMainTitle(mainTitle)
                .setProViewPager(proViewPager)
                .setProductsView(productsView)
                .setAlreadyPROUserHint(alreadyPROUserHint)
                .setButtonsTitle(buttonsTitle)
                .setButtonsContainer(buttonsContainer)
                .setBottomView(supportUsView)
                .setCloseButton(closeButton)
                .setCompareTableView(compareTableView)
                .setBuyProGradientView(buyProGradientView)
                .setAlreadyProUserView(alreadyProUserView)
                .setOnIsland(onIsland())
                .setHasTimeInLessonsLimit(hasTimer())
                .setSalesFlowManager(salesFlowManager);

        shopScreenInvoker.bind(builder);

        shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus(displayMode);

        // BASE_STATUS keeps the purchase UI: the already-pro hint becomes clickable, and the pro
        // pager is set up here only on the island (otherwise showShopScreen does it). PRO and
        // MORE_ABOUT_PRO statuses tear down the product list and pager instead.
        switch (shopScreenInvoker.getScreenStatus(displayMode)) {
            case BASE_STATUS:
                initAlreadyProUserHint();
                if (onIsland()) {
                    initProViewPager();
                }

                break;

            case PRO_STATUS:
            case MORE_ABOUT_PRO_STATUS:
                removeProductsView();
                removeProViewPager();

                break;
        }

        // An advertisement entry point prepares the best-deal purchase now; it runs when the shop
        // becomes visible in SHOP mode.
        if (provideFor != null && provideFor.equals(ShopProvider.ProvideFor.ADVERTISEMENT)) {
            provideStartBestDealPurchaseCommand();
        }

        // The notch height is applied after the first global layout, when the activity window
        // insets are known. The listener removes itself first so the resize does not run on every
        // later layout.
        final ViewTreeObserver obs = notchContainer.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(null!=notchContainer){
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getXActivity());

                    notchContainer.requestLayout();
                }
            }
        });

        if(socialReferenceView != null) {
            setSocialRefVisibilityCheck();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Billing setup waits until the activity exists because initComponent receives
        // getXActivity(). provideFor must already be set here to pick the ADVERTISEMENT purchase
        // type.
        initBaseSubscriptionComponent();
    }

    /**
     * Hook invoked from handleOnScreenState before the onScreen field is updated, so inside it
     * this.onScreen still holds the previous state.
     */
    protected abstract void onScreen(boolean onScreen);

    protected boolean onIsland() {
        return false;
    }

    protected boolean canDismiss() {
        return false;
    }

    @Click(R.id.closeButton)
    protected void onCloseClick() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceBus.register(this);

        // Products are refetched on each restart only after the first bind or failure has marked
        // the shop initialized; before that, the first fetch comes through other paths.
        if (shopAlreadyInitialized) {
            fetchProductsWithPrice();
            startButtonsShimming();
        }

        // The timer watch resumes only when a timer popup created lessonTimer earlier, the popup
        // helper exists and the user still has a lesson time limit.
        if (lessonTimer != null && simplePopupHelper != null && hasTimeInLessonsLimit()) {
            startLookingForRestartTime();
        }
    }

    /**
     * Keeps the remaining-time label of the timer pro popup current. If lesson time is still
     * available, the label gets the fallback text and no callback is registered. Otherwise a
     * callback under the "pro_popup" key rewrites the label on each countdown tick and resets it
     * when the session restarts.
     */
    private void startLookingForRestartTime() {

        if (!isAdded()) {
            return;
        }

        if (lessonTimer == null) {
            lessonTimer = LessonTimer_.getInstance_(getContext());
        }

        if (lessonTimer.hasTimeToSolveLessons()) {
            TextView remainingTime = simplePopupHelper.getRemainingTimeTextView();
            if (remainingTime != null) {
                remainingTime.setText(getResources().getString(R.string.pro_popup_time_fallback));
            }

            return;
        }

        // Each callback checks isAdded and looks the label up again on every call, because the
        // popup may have been closed or the fragment detached between ticks.
        LessonTimer.LessonTimerCallback lessonTimerCallback = new LessonTimer.LessonTimerCallback() {
            @Override
            public void provideInitialAvailableTime(String text) {
                if (!isAdded()) {
                    return;
                }

                if (simplePopupHelper != null) {
                    TextView remainingTime = simplePopupHelper.getRemainingTimeTextView();
                    if (remainingTime != null) {
                        remainingTime.setText(getResources().getString(R.string.pro_popup_time_fallback));
                    }
                }
            }

            @Override
            public void onAvailableTimeTick(String text) {
            }

            @Override
            public void onRemainingTimeUntilSessionRestartTick(String text) {
                if (!isAdded()) {
                    return;
                }

                if (simplePopupHelper != null) {
                    TextView remainingTime = simplePopupHelper.getRemainingTimeTextView();
                    if (remainingTime != null) {
                        remainingTime.setText(getResources().getString(R.string.pro_popup_time_until_unblock, text));
                    }
                }
            }

            @Override
            public void onSessionRestarted() {
                if (!isAdded()) {
                    return;
                }

                if (simplePopupHelper != null) {
                    TextView remainingTime = simplePopupHelper.getRemainingTimeTextView();
                    if (remainingTime != null) {
                        remainingTime.setText(getResources().getString(R.string.pro_popup_time_fallback));
                    }
                }
            }
        };

        lessonTimer.addLessonTimerCallback(lessonTimerCallback, "pro_popup");
    }

    /**
     * Stops the shimmer and auto-swipe started in onStart. On the island the billing component is
     * also told to prepare for refresh, so the next start refetches prices.
     */
    @Override
    public void onStop() {
        super.onStop();
        ServiceBus.unregister(this);

        if (shopAlreadyInitialized) {
            stopButtonsShimming();
            if (onIsland()) {
                baseSubscriptionComponent.prepareForRefresh();
            }
        }
    }

    /**
     * Posts ClosePurchaseCancelPopup on the bus instead of closing the dialog directly; used as
     * the cancel callback of the purchase-cancelled popup.
     */
    public void dismissPurchaseCancelPopup() {
        if (!isAdded()) {
            return;
        }
        ServiceBus.triggerEvent(new ClosePurchaseCancelPopup());
    }

    /**
     * Central switch for visibility changes, called at the end of the show and hide paths. Going
     * on screen for the first time with a Play Services error stored handles the error, marks the
     * shop initialized and skips everything else, including the hook and the onScreen update.
     * Otherwise it runs any pending best-deal purchase and starts shimmering.
     */
    public void handleOnScreenState(boolean onScreen) {
        if (onScreen) {
            if (!shopAlreadyInitialized && baseSubscriptionComponent.hasPendingError()) {
                baseSubscriptionComponent.handlePlayServiceError();
                shopAlreadyInitialized = true;
                return;
            }

            if (startBestDealProductPurchaseCommand != null) {
                executeBestDealProductPurchaseCommand();
            }

            startButtonsShimming();
        } else {
            // Going off screen drops queued fetches and resets the tracked purchase type to SHOP,
            // so a later popup-driven purchase does not inherit this screen's type.
            stopButtonsShimming();
            if (pendingCommands != null) {
                pendingCommands.clear();
            }
        }

        if (!onScreen && baseSubscriptionComponent != null) {
            baseSubscriptionComponent.setPurchaseType(SubscriptionTrackingHelper.PurchaseType.SHOP);
        }

        onScreen(onScreen);
        this.onScreen = onScreen;
    }

    /**
     * Only SHOP mode auto-starts the best-deal purchase, and it waits PURCHASE_DELAY (600 ms) on
     * the main thread. The runnable checks the field again because hideShopScreen or onDispose may
     * null it during the delay; running it also nulls it, so it executes at most once.
     */
    private void executeBestDealProductPurchaseCommand() {
        if (displayMode.equals(DisplayMode.SHOP)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (startBestDealProductPurchaseCommand != null) {
                        startBestDealProductPurchaseCommand.execute();
                        startBestDealProductPurchaseCommand = null;
                    }
                }
            }, PURCHASE_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        onDispose();
        super.onDestroy();
    }

    /**
     * Purchase requested from the more-about-pro screen. It is ignored when detached, when there
     * is no product or when such purchases are disabled. Pro status comes from the user's payment
     * state; pro users get the gradient button's loading stopped and the unsuccessful-payment
     * popup.
     */
    @Subscribe
    public void onMoreAboutProStartPurchaseEvent(MoreAboutProStartPurchaseEvent e) {
        if (!isAdded() || e == null || e.getProduct() == null || !enablePurchaseFromMoreAboutPro) {
            return;
        }
        if(!app.getUser().getState().getPayment().isProStatus()) {
            baseSubscriptionComponent.startPurchaseFlow(e.getProduct());
        }else{
            buyProGradientView.stopButtonLoading();
            baseSubscriptionComponent.showUnsuccessfulPaymentPopup();
        }
    }

    @Subscribe
    public void onMoreAboutProDismissEvent(MoreAbourProDismissEvent e) {
        if (!isAdded()) {
            return;
        }

        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * Switching to the pro layout removes the purchase views: the pager is stopped and disposed
     * and the product list cleared.
     */
    @Subscribe
    public void onShopToProEvent(ShopToProEvent event) {
        removeProViewPager();
        removeProductsView();
    }

    /**
     * Subscribes to the ShopToMoreAboutProCommand object posted on the bus and tears down the
     * pager and products the same way as the pro switch.
     */
    @Subscribe
    public void onShopToMoreAboutProEvent(ShopToMoreAboutProCommand command) {
        removeProViewPager();
        removeProductsView();
    }

    /**
     * Back to base status: the hint is made clickable again and the pager set up if it never was.
     */
    @Subscribe
    public void onShopToBaseEvent(ShopToBaseEvent event) {
        initAlreadyProUserHint();
        initProViewPager();
    }

    /**
     * Shimmer and pager auto-swipe run only in SHOP mode; with no displayMode (before init)
     * nothing starts.
     */
    protected void startButtonsShimming() {
        if (displayMode == null) {
            return;
        }

        if (displayMode.equals(DisplayMode.SHOP)) {

            if (buttons != null) {
                for (ShopButton button : buttons) {
                    button.startShimming();
                }
            }

            if (proViewPager != null) {
                proViewPager.startAutoSwipe();
            }
        }
    }

    /**
     * Unlike starting, stopping ignores displayMode, so leaving MORE_ABOUT_PRO also halts anything
     * started earlier in SHOP mode.
     */
    protected void stopButtonsShimming() {
        if (buttons != null) {
            for (ShopButton button : buttons) {
                button.stopShimming();
            }
        }

        if (proViewPager != null) {
            proViewPager.stopAutoSwipe();
        }
    }

    /**
     * Releases the pager, invoker, social view and billing component, drops callbacks and
     * commands, and empties the scroll view. It runs from onDestroy. After it, pendingCommands is
     * null and baseSubscriptionComponent is cleared.
     */
    public void onDispose() {
        if (proViewPager != null) {
            proViewPager.dispose();
        }

        if (shopScreenInvoker != null) {
            shopScreenInvoker.clear();
        }

        if (pendingCommands != null) {
            pendingCommands.clear();
        }

        if(socialReferenceView != null)
            socialReferenceView.dispose();

        shopProvider = null;
        dismissCallback = null;
        pendingCommands = null;
        startBestDealProductPurchaseCommand = null;

        baseSubscriptionComponent.clear();

        if (scrollView != null) {
            scrollView.removeAllViews();
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setShopProvider(ShopProvider shopProvider, ShopProvider.ProvideFor provideFor) {
        this.shopProvider = shopProvider;
        this.provideFor = provideFor;
    }

    /**
     * Asks the helper for the best-deal CTA title and hands the callback through; when the helper
     * is absent the callback is never called.
     */
    public void getTitleForPopupCTA(CtaTitleCallback callback) {
        if (ctaTitleHelper != null) {
            ctaTitleHelper.provideBestDealProductForCTA(getContext(), baseSubscriptionComponent, callback);
        }
    }

    /**
     * CTA action of the pro popup: switches to SHOP mode, queues the best-deal purchase and opens
     * the shop. The popup dialogs are closed even when activity is null. selectedItems is not
     * used.
     */
    public void showShopScreenWithBestDeal(XActivity activity, List<DialogItemVM> selectedItems) {
        if (activity != null) {
            prepareScreen(DisplayMode.SHOP);

            provideStartBestDealPurchaseCommand();

            activity.showShop();
        }

        simplePopupHelper.closeDialogs();
    }

    /**
     * Secondary popup action: opens the shop in MORE_ABOUT_PRO mode, where no best-deal purchase
     * auto-runs.
     */
    public void showMoreAboutProScreen(XActivity activity) {

        if (activity != null) {
            prepareScreen(DisplayMode.MORE_ABOUT_PRO);

            activity.showShop();
        }

        simplePopupHelper.closeDialogs();
    }

    /**
     * Slides the container up from one screen height below (translationY = screen height to 0)
     * while fading alpha from 0 to 1 over 600 ms, then marks it on screen. The pager is prepared
     * first so auto-swipe can start when handleOnScreenState(true) runs.
     */
    @UiThread
    public void showShopScreen(final View shopContainer) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        initProViewPager();

        if (UiUtils.isAnimationEnabled(getContext())) {
            ObjectAnimator ObjAnimTranslateY = ObjectAnimator.ofFloat(
                    shopContainer,
                    View.TRANSLATION_Y, UiUtils.getHeight(getContext()), 0);

            ObjectAnimator objAnimAlpha = ObjectAnimator.ofFloat(shopContainer, View.ALPHA, 0, 1);

            AnimatorSet showSet = new AnimatorSet();
            showSet.play(ObjAnimTranslateY).with(objAnimAlpha);
            showSet.setDuration(SHOP_ANIM_DURATION);
            showSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    handleOnScreenState(true);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    // Visibility and the start offset are set at animation start so the container
                    // never flashes at its final position before the slide begins.
                    shopContainer.setVisibility(View.VISIBLE);
                    shopContainer.setTranslationY(UiUtils.getHeight(getContext()));
                }

            });
            showSet.start();
        } else {
            shopContainer.setTranslationY(0);
            shopContainer.setAlpha(1);
            shopContainer.setVisibility(View.VISIBLE);

            handleOnScreenState(true);
        }
    }

    /**
     * Reverse of showShopScreen: it drops any queued best-deal purchase immediately, slides the
     * container down by one screen height while fading it out, then hides it, marks it off screen
     * and reports success. If the fragment is detached when the animation ends, neither the
     * off-screen handling nor the callback runs.
     */
    public void hideShopScreen(final View shopContainer, final SimpleSuccessCallback callback) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        startBestDealProductPurchaseCommand = null;

        if (UiUtils.isAnimationEnabled(getContext())) {
            ObjectAnimator ObjAnimTranslateY = ObjectAnimator.ofFloat(
                    shopContainer,
                    View.TRANSLATION_Y, 0, UiUtils.getHeight(getContext()));

            ObjectAnimator objAnimAlpha = ObjectAnimator.ofFloat(shopContainer, View.ALPHA, 1, 0);

            AnimatorSet hideSet = new AnimatorSet();
            hideSet.play(ObjAnimTranslateY).with(objAnimAlpha);
            hideSet.setDuration(SHOP_ANIM_DURATION);
            hideSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    shopContainer.setVisibility(View.GONE);
                    handleOnScreenState(false);

                    if (callback != null) {
                        callback.success();
                    }
                }
            });
            hideSet.start();
        } else {
            shopContainer.setVisibility(View.GONE);
            handleOnScreenState(false);

            if (callback != null) {
                callback.success();
            }
        }
    }

    public void showProPopup(final XActivity activity, ProPopUpFactory.Type type) {
        showProPopup(activity, type, null);
    }

    /**
     * Opens the pro popup of the given type. When hasTimeInLessonsLimit() is true, TIMER_PRO
     * replaces the requested type for both the analytics event and the dialog. Errors while
     * tracking are ignored, so the popup still opens. A non-null ctaTitle is passed along and also
     * switches the CTA and fine-print helpers to their variant for a supplied title.
     */
    public void showProPopup(final XActivity activity, ProPopUpFactory.Type type, String ctaTitle) {
        if (getContext() == null) {
            return;
        }
        final boolean hasTimeInLessonsLimit = hasTimeInLessonsLimit();
        try {
            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_POPUP
                    .setAction(hasTimeInLessonsLimit() ? ProPopUpFactory.Type.TIMER_PRO.name() : type.name())
                    .setCategory(hasTimeInLessonsLimit() ? ProPopUpFactory.Type.TIMER_PRO.name() : type.name())
                    .setLabel(app.getUser().getState().getPromotion().getAnalyticsLabel()));
        }catch(Exception e){
            // do nothing
        }

        // The popup's primary action opens the shop with the best deal and its secondary action
        // opens more-about-pro; both capture activity.
        UXDialogManager proMaxPopUp = ProPopUpFactory.createDialogVM(hasTimeInLessonsLimit ?
                        ProPopUpFactory.Type.TIMER_PRO : type,
                getContext(),
                ctaTitleHelper.getCtaTitle(getContext(), ctaTitle != null),
                FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager, ctaTitle != null),
                ctaTitle,
                selectedItems -> showShopScreenWithBestDeal(activity, selectedItems),
                () -> showMoreAboutProScreen(activity));

        // The purchase type comes from the original type, not TIMER_PRO, and the sales flow is
        // told the pro-function popup opened.
        if (proMaxPopUp != null) {
            simplePopupHelper.showUXDialog(getContext(), proMaxPopUp, true);
            baseSubscriptionComponent.setPurchaseType(SubscriptionTrackingHelper.getPurchaseTypeByProPopupType(type));
            baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_OPEN_PRO_FUNCTION_POPUP, null);
        }

        // Starts the background fetch of the best-deal CTA; its result fills the popup's CTA, fine
        // print and discount label on the UI thread.
        setBestDealProductForCtaCall();

        if (hasTimeInLessonsLimit) {
            startLookingForRestartTime();
        }
    }

    /**
     * Lifetime-product users get no auto-purchase. Otherwise the command is stored and, if the
     * shop is already on screen, scheduled right away; if not, handleOnScreenState(true) schedules
     * it later.
     */
    public void provideStartBestDealPurchaseCommand() {
        if (!salesFlowManager.isLifetimeProduct()) {
            startBestDealProductPurchaseCommand = new StartBestDealProductPurchaseCommand(baseSubscriptionComponent);
            if (onScreen) {
                executeBestDealProductPurchaseCommand();
            }
        }
    }

    @Background
    public void setBestDealProductForCtaCall() {
        ctaTitleHelper.provideBestDealProductForCTA(getContext(), baseSubscriptionComponent, new CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM billingVM, String title, boolean hasFreeTrialPeriod) {
                proPopupCTATitleReady(billingVM, title, hasFreeTrialPeriod);
            }

            @Override
            public void onFail(String title, boolean hasFreeTrialPeriod) {
                proPopupCTATitleFailedToLoad(title, hasFreeTrialPeriod);
            }
        });
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.setPurchaseType(purchaseType);
        }
    }

    /**
     * Picks the title fragments and highlight words for the current trial state and tells the
     * products view whether to show the free-trial cancel hint. It does nothing without a main
     * title.
     */
    @UiThread
    protected void bindMainTitle() {
        if (mainTitle != null) {
            boolean bindInTrialMode = salesFlowManager.bindShopScreenInTrialMode();

            String[] shopScreenTitlePartials = bindInTrialMode ? this.shopScreenTrialTitlePartials : this.shopScreenTitlePartials;
            String[] highlightedWords = bindInTrialMode ? this.highlightedTrialWords : this.highlightedWords;

            mainTitle.bind(shopScreenTitlePartials, highlightedWords);

            productsView.setFreeTrialCancelHintVisibility(bindInTrialMode);
        }
    }

    /**
     * Fills the open popup once the best-deal product is known. Without a trial period, the CTA
     * loading ends with the given title. The fine print is built from the trial flag, whole price
     * and month period, and the discount label is refreshed. Nothing happens if no popup CTA
     * exists.
     */
    @UiThread
    public void proPopupCTATitleReady(BillingVM billingVM, String ctaTitle, boolean hasFreeTrialPeriod) {
        if (simplePopupHelper != null) {
            if (simplePopupHelper.getPopUpCta() != null) {
                TextView fingPrintTextView = (TextView) simplePopupHelper.findViewById(R.id.nextButtonInfoLabelText);
                String price = billingVM.getFormattedWholePrice();
                if (!billingVM.getProductInfoDTO().hasTrialPeriod()) {
                    simplePopupHelper.getPopUpCta().finishButtonLoading(ctaTitle);
                }
                if (fingPrintTextView != null) {
                    fingPrintTextView.setText(FinePrintHelper.getFinePrintText(
                            getContext(),
                            billingVM.getProductInfoDTO().hasTrialPeriod(),
                            price,
                            billingVM.getProductInfoDTO().getMonthPeriod()));
                }

                setDiscountLabel();
            }
        }
    }

    /**
     * Fallback when the CTA product could not be loaded: the button loading is finished with the
     * message only if the product has a free trial, and the discount label is still refreshed.
     */
    @UiThread
    public void proPopupCTATitleFailedToLoad(String ctaTitleMessage, boolean hasFreeTrialPeriod) {
        if (simplePopupHelper != null) {
            if (simplePopupHelper.getPopUpCta() != null) {
                if (hasFreeTrialPeriod) {
                    simplePopupHelper.getPopUpCta().finishButtonLoading(ctaTitleMessage);
                }
                setDiscountLabel();
            }
        }
    }

    /**
     * Connects the billing component with an adapter whose callbacks drive the rest of this class.
     * The purchase type is SHOP unless the shop was provided for an advertisement. It is called
     * again from fetchProductsWithPrice when the billing manager is no longer alive.
     */
    private void initBaseSubscriptionComponent() {
        if (baseSubscriptionComponent != null) {
            SubscriptionTrackingHelper.PurchaseType purchaseType = SubscriptionTrackingHelper.PurchaseType.SHOP;

            if (provideFor != null
                    && provideFor.equals(ShopProvider.ProvideFor.ADVERTISEMENT)) {
                purchaseType = SubscriptionTrackingHelper.PurchaseType.ADVERTISEMENT;
            }

            baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {
                @Override
                public void doOnBillingClientSetupFinished() {
                    if (shopProvider != null) {
                        shopProvider.shopReadyAndConnected(provideFor);
                    }

                    if (pendingCommands != null && pendingCommands.size() > 0) {
                        for (Command cmd : pendingCommands) {
                            cmd.execute();
                        }
                    }

                    ServiceBus.triggerEvent(new ShopReadyAndConnectedEvent(onIsland()));
                }

                @Override
                public void doOnPurchaseCancelled(boolean hasTrial) {
                    cancelledPurchaseHasTrial = hasTrial;

                    initializePurchaseCancelledFlow();
                }

                // A Play Services error before the shop is initialized is only flagged as pending;
                // handleOnScreenState shows it the first time the shop becomes visible. Both paths
                // still post ShopFailedToConnectEvent.
                @Override
                public void doOnPlayServiceError(int errorCode) {
                    if (shopAlreadyInitialized) {
                        baseSubscriptionComponent.handlePlayServiceError();
                    } else {
                        baseSubscriptionComponent.setPendingError(true);
                    }

                    ServiceBus.triggerEvent(new ShopFailedToConnectEvent());
                }

                // After a successful payment refreshes the user, the shop is rebuilt through
                // resetShop if the fragment is still attached.
                @Override
                public void userRefreshedAfterSuccessfulPayment() {
                    if (!isAdded()) {
                        return;
                    }

                    resetShop();
                }

                @Override
                public void setScreenEnabled(boolean enabled) {
                    setScreenEnabledOrDisabled(enabled);
                }

                // The dismiss callback runs on a closed dialog only when this screen is
                // dismissable; the unsuccessful-payment dialog below dismisses regardless.
                @Override
                public void onCloseDialog(boolean closed) {
                    if (dismissCallback != null && canDismiss() && closed) {
                        dismissCallback.onDismiss();
                    }
                }

                @Override
                public void onUnSuccessfulPaymentDialogClosed() {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }
            }, purchaseType, getXActivity());
        }
    }

    /**
     * Shows the cancel popup first, then tells the sales flow about the cancel action.
     */
    private void initializePurchaseCancelledFlow() {
        showPurchaseCancelledPopup();
        baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_PURCHASE_CANCEL, null);
    }

    /**
     * Makes the whole already-pro hint text a link. Tapping it builds a dialog whose button closes
     * all dialogs; the dialog is shown only if the fragment is still attached at tap time.
     */
    private void initAlreadyProUserHint() {
        if (!isAdded() || alreadyPROUserHint == null) {
            return;
        }

        setClickableText(getString(R.string.shop_already_pro_user_hint), new ClickableStringCallback() {
            @Override
            public void execute() {
                UXDialogManager alreadyProPopup = new UXDialogManager.Builder()
                        .setTitle(getResources().getString(R.string.shop_already_pro_popup_title))
                        .setMessage(getResources().getString(R.string.shop_already_pro_popup_message))
                        .setNextButtonText(getResources().getString(R.string.shop_already_pro_popup_button_title))
                        .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                            @Override
                            public void onNext(List<DialogItemVM> selectedItems) {
                                simplePopupHelper.closeDialogs();
                            }
                        })
                        .showCloseButton()
                        .build();

                if (!isAdded() || getContext() == null) {
                    return;
                }

                simplePopupHelper.showUXDialog(getContext(), alreadyProPopup, true);
            }
        }, alreadyPROUserHint);
    }

    /**
     * Rebuilds the shop after the purchase state changes: fallback products are created, the
     * component is prepared for refresh, the product view and every button are reset, and prices
     * are refetched only while on screen (otherwise the next onStart fetches them).
     */
    public void resetShop() {
        if (!isAdded() || !shopAlreadyInitialized) {
            return;
        }

        baseSubscriptionComponent.createFallbackProducts();
        baseSubscriptionComponent.prepareForRefresh();

        productsView.reset();

        for (ShopButton button : buttons) {
            button.reset();
        }

        if (onScreen) {
            fetchProductsWithPrice();
        }
    }

    /**
     * Refreshes the user before showing the sale popup so the sale info is current. On success it
     * shows the popup and posts ShowProBannerEvent. On failure an error dialog offers a retry that
     * calls this method again, using the error's cause as the message or an empty message when
     * there is none.
     */
    public void handleFullScreenSalesPopup() {
        DeferredManager request = new DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> refreshUserCall = salesFlowManager.refreshUser();
        request.when(refreshUserCall);

        refreshUserCall.done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO result) {
                if (!isAdded()) {
                    return;
                }
                showFullScreenSalePopup(getXActivity());

                ServiceBus.triggerEvent(new ShowProBannerEvent());
            }
        });

        refreshUserCall.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError result) {
                String errorMessage = result != null && result.getCause() != null ? result.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                    @Override
                    public void onRetry() {
                        if (!isAdded()) {
                            return;
                        }

                        handleFullScreenSalesPopup();
                    }
                }));
            }
        });
    }

    /**
     * Same result as handleFullScreenSalesPopup without the user refresh; here the banner event is
     * posted before the popup is shown.
     */
    public void handleFullScreenSalesPopupWithoutUserRefresh() {

        ServiceBus.triggerEvent(new ShowProBannerEvent());
        showFullScreenSalePopup(getXActivity());
    }

    /**
     * Builds a sales popup fragment and binds it with the current sale info and the activity's
     * fragment manager. A null activity shows nothing.
     */
    @UiThread
    protected void showFullScreenSalePopup(XActivity activity) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            SalesPopupFragment_.builder().build().bind(salesFlowManager.getSaleInfo(), manager);
        }
    }

    /**
     * Refreshes the user, then loads the best-deal price for the re-subscription popup and posts
     * the banner event and a ProSubscriptionEvent with false. A failed refresh offers a retry that
     * calls this method again.
     */
    public void handleReSubscriptionPopup() {
        DeferredManager request = new DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> refreshUserCall = salesFlowManager.refreshUser();
        request.when(refreshUserCall);

        refreshUserCall.done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO result) {
                if (!isAdded()) {
                    return;
                }
                setPriceAndMontPeriodForReSubscriptionPopup();

                ServiceBus.triggerEvent(new ShowProBannerEvent());
                ServiceBus.triggerEvent(new ProSubscriptionEvent(false));
            }
        });

        refreshUserCall.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError result) {
                String errorMessage = result != null && result.getCause() != null ? result.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isAdded()) {
                            return;
                        }
                        handleReSubscriptionPopup();
                    }
                }));
            }
        });
    }

    /**
     * Fetches the best-deal product's prices. On success it tracks the re-subscription analytics
     * (errors ignored) and shows the popup with monthly price, whole price and month period. On
     * failure both prices are null, so the popup uses its generic texts, and the month period is
     * empty when there is no best-deal product.
     */
    private void setPriceAndMontPeriodForReSubscriptionPopup() {
        DeferredManager request = new DefaultDeferredManager();
        Promise<BillingVM, String, Object> lastAutoRenewingProductCall = baseSubscriptionComponent.getBestDealProductWithPrice();
        request.when(lastAutoRenewingProductCall);

        lastAutoRenewingProductCall.done(new DoneCallback<BillingVM>() {
            @Override
            public void onDone(BillingVM result) {
                try {
                    // Send analytics for resubscription popup entering
                    AnalyticsManager_.getInstance_(getContext())
                            .trackEvent(AnalyticsManager.CTAEvent.RE_SUBSCRIPTION
                                    .setCategory(salesFlowManager.getBestDealAnalitycId())
                                    .setLabel(salesFlowManager.getBestDealAnalitycId()));
                }catch(Exception e){}
                showReSubscriptionPopup(result.getFormattedMonthlyPrice(), result.getFormattedWholePrice(), String.valueOf(salesFlowManager.getBestDealProduct().getMonthPeriod()));
            }
        });

        lastAutoRenewingProductCall.fail(new FailCallback<String>() {
            @Override
            public void onFail(String result) {
                showReSubscriptionPopup(null, null, String.valueOf(salesFlowManager.getBestDealProduct() != null ? salesFlowManager.getBestDealProduct().getMonthPeriod() : ""));
            }
        });
    }

    /**
     * The popup message and CTA include the monthly price when one is known, e.g. the resubscribe
     * strings get the monthly price and month period; with a null price both fall back to the
     * no-product title. The next button closes dialogs and opens the shop.
     */
    @UiThread
    protected void showReSubscriptionPopup(String formattedMonthlyPrice, String formattedWholePrice, String monthPeriod) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        DialogItemVM shopPro = new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO, getResources().getString(R.string.resubscribe_popup_title),
                formattedMonthlyPrice != null ? getResources().getString(R.string.resubscribe_popup_message,
                        formattedMonthlyPrice, monthPeriod)
                        :
                        getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial));

        UXDialogManager reSubscriptionPopUp = new UXDialogManager.Builder()
                .addDialogItem(shopPro)
                .setNextButtonText(formattedMonthlyPrice != null ? getResources().getString(R.string.resubscribe_popup_button_text, formattedMonthlyPrice)
                        : getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial))
                .setCancelButtonText(getResources().getString(R.string.resubscribe_popup_cancel_text))
                .setCustomBgRes(R.drawable.pro_popup_bg)
                .setCustomFontColor(R.color.white)
                .setNextButtonBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_next_button_bottom_margin)))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> selectedItems) {
                        if (simplePopupHelper == null || getXActivity() == null) {
                            return;
                        }
                        simplePopupHelper.closeDialogs();
                        getXActivity().showShop();
                    }
        }).setBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_bottom_margin)))
                .setTitleTopPadding(0)
                .setNextButtonBgRes(R.drawable.pro_button_selector)
                .setNextButtonTextColorRes(R.color.pro_popup_cta_text_color)
                .setUpperImageRes(R.drawable.professor_pro_cancelled)
                .setNextButtonInfoLabelText(FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager))
                .setNextButtonInfoLabelContainerVisibility(true)
                .build();
        // The fine print is replaced only when a month period string exists, because it is parsed
        // with Integer.parseInt and an empty string would throw. The trial flag is always false
        // here. The discount label shows the best-deal percentage with a 500 ms fade-in, or is
        // hidden without a best deal.
        if (simplePopupHelper != null) {
            simplePopupHelper.showUXDialog(getContext(), reSubscriptionPopUp, true);
            TextView fingPrintTextView = (TextView) simplePopupHelper.findViewById(R.id.nextButtonInfoLabelText);
            if (fingPrintTextView != null && !monthPeriod.isEmpty()) {
                fingPrintTextView.setText(FinePrintHelper.getFinePrintText(
                        getContext(),
                        false,
                        formattedWholePrice,
                        Integer.parseInt(monthPeriod)));
            }
            if (simplePopupHelper.getDiscountLabel() != null) {
                if (baseSubscriptionComponent.hasBestDealProduct()) {
                    simplePopupHelper.getDiscountLabel().bind(getResources().getString(R.string.short_discount_label, salesFlowManager.getBestDealProduct().getDiscountPercentage()));
                    AnimationHelper.alphaFadeInAnimation(simplePopupHelper.getDiscountLabel(), 500);
                } else {
                    simplePopupHelper.getDiscountLabel().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wraps the entire text in one underlined ClickableSpan covering indexes 0 to length.
     * LinkMovementMethod must be set on the TextView, otherwise taps never reach the span. A null
     * text leaves the view unchanged.
     */
    private void setClickableText(String text, final ClickableStringCallback callback, TextView textView) {
        if (text != null) {
            SpannableString termsAndPrivacyText = new SpannableString(text);
            ClickableSpan termClickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    if (callback != null) {
                        callback.execute();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };

            termsAndPrivacyText.setSpan(termClickableSpan, 0, termsAndPrivacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(termsAndPrivacyText);
        }
    }

    /**
     * Grace-period popup: accepting closes the dialogs and opens the Play Store subscription
     * management; cancel and close only dismiss.
     */
    @UiThread
    protected void showGracePeriodStartPopup() {
        if (!isAdded() ||
                getContext() == null) {
            return;
        }

        UXDialogManager gracePeriodPopUp = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.grace_period_popup_title))
                .setMessage(getResources().getString(R.string.grace_period_popup_message))
                .setNextButtonText(getResources().getString(R.string.grace_period_popup_accept_button))
                .setCancelButtonText(getResources().getString(R.string.grace_period_popup_cancel_button))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> selectedItems) {
                        simplePopupHelper.closeDialogs();

                        baseSubscriptionComponent.openPlayStoreAndManageSubscriptions();
                    }
        })
                .showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(getContext(), gracePeriodPopUp, true);
    }

    /**
     * Same refresh-then-show pattern as the sale popup: on success it shows the grace-period popup
     * and posts the banner event; on failure an error dialog retries this method.
     */
    public void handleStartGracePeriodPopup() {
        DeferredManager request = new DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> refreshUserCall = salesFlowManager.refreshUser();
        request.when(refreshUserCall);

        refreshUserCall.done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO result) {
                if (!isAdded()) {
                    return;
                }
                showGracePeriodStartPopup();

                ServiceBus.triggerEvent(new ShowProBannerEvent());
            }
        });

        refreshUserCall.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError result) {
                String errorMessage = result != null && result.getCause() != null ? result.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                    @Override
                    public void onRetry() {
                        if (!isAdded()) {
                            return;
                        }

                        handleStartGracePeriodPopup();
                    }
                }));
            }
        });
    }

    /**
     * Switches between SHOP and MORE_ABOUT_PRO. It applies the visibility for the new mode,
     * scrolls back to the top and stores the mode. It does nothing before the views are bound or
     * when the mode is null.
     */
    public void prepareScreen(final DisplayMode displayMode) {

        if (!isAdded() || mainTitle == null || displayMode == null) {
            return;
        }

        if (shopScreenInvoker != null) {
            shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus(displayMode);
        }

        scrollView.fullScroll(View.FOCUS_UP);

        this.displayMode = displayMode;
    }

    /**
     * Loads products with prices and binds them. The social pager position and its analytics flag
     * are reset so the event can fire again for this load. If the billing manager is gone, a
     * FetchProductsCommand is queued and the component re-initialized; the command then runs from
     * doOnBillingClientSetupFinished.
     */
    protected void fetchProductsWithPrice() {

        if(socialReferenceView != null) {
            socialReferenceView.resetPagersPosition();
            socialRefOnScreenAnalyticsSent = false;
        }

        if (baseSubscriptionComponent.billingManagerStillAlive()) {

            DeferredManager request = new DefaultDeferredManager();
            Promise<List<BillingVM>, String, Object> productsCall = baseSubscriptionComponent.getProductsWithPrice();

            request.when(productsCall);
            productsCall.done(new DoneCallback<List<BillingVM>>() {
                @Override
                public void onDone(List<BillingVM> result) {
                    bindScreen(result);
                }
            });

            // A failed fetch still marks the shop initialized so that later onStart calls retry
            // the fetch.
            productsCall.fail(new FailCallback<String>() {
                @Override
                public void onFail(String result) {
                    shopAlreadyInitialized = true;
                }
            });
        } else {
            // The billing client is set up again; the fetch runs once it is connected.
            FetchProductsCommand command = new FetchProductsCommand(baseSubscriptionComponent, new FetchProductsCommand.FetchProductCommandCallback() {
                @Override
                public void onFail() {
                    // When the deferred fetch fails, the Play Services error is handled at once,
                    // because the shop now counts as initialized.
                    shopAlreadyInitialized = true;
                    baseSubscriptionComponent.handlePlayServiceError();
                }

                @Override
                public void onSuccess(List<BillingVM> billingVMs) {
                    bindScreen(billingVMs);
                }
            });

            pendingCommands.add(command);

            initBaseSubscriptionComponent();
        }
    }

    /**
     * Stops and disposes the pager. viewPagerInitialized stays set, so initProViewPager does not
     * bind it again afterwards.
     */
    private void removeProViewPager() {
        if (!isAdded()) {
            return;
        }

        if (proViewPager != null) {
            proViewPager.stopAutoSwipe();
            proViewPager.dispose();
        }
    }

    private void removeProductsView() {
        if (!isAdded()) {
            return;
        }

        if (productsView != null) {
            productsView.clear();
        }
    }

    private boolean hasTimer() {
        return app.getUser() != null && app.getUser().hasTimeInLessonsLimit();
    }

    /**
     * One-time pager setup: it adds a page transformer, wires the products view to
     * purchaseProduct, picks SHOP_WITH_TIMER when the user has a lesson time limit, and binds with
     * the child fragment manager.
     */
    private void initProViewPager() {
        if (!isAdded()) {
            return;
        }

        if (proViewPager != null && !viewPagerInitialized) {
            // Pages shrink their image towards the sides of the pager.
            proViewPager.setPageTransformer(false, (view, position) -> {
                View imageContainer = view.findViewById(R.id.imageContainer);
                if (imageContainer != null) {
                    // scale = |(|position| - 1)| / 2 + 0.5: the centred page (position 0) gives
                    // 1.0, a page half off screen (±0.5) gives 0.75, and a page one full width
                    // away (±1) gives 0.5.
                    float scale = Math.abs(Math.abs(position) - 1.0F) / 2.0F + 0.5F;
                    imageContainer.setScaleX(scale);
                    imageContainer.setScaleY(scale);
                }
            });

            // Product taps are forwarded to purchaseProduct, which picks between the purchase flow
            // and the unsuccessful-payment popup by pro status.
            productsView.setShopProductionListener((position, billingVM) -> purchaseProduct(position, billingVM));

            proViewPager.setMode(hasTimer() ? ProFunctionsViewPager.Mode.SHOP_WITH_TIMER : ProFunctionsViewPager.Mode.SHOP);
            proViewPager.bind(getChildFragmentManager());
            viewPagerInitialized = true;
        }
    }

    /**
     * getGlobalVisibleRect writes the view's on-screen bounds into socialRefBounds, and
     * Rect.intersect returns whether they overlap the visible area. It also shrinks
     * socialRefBounds to the overlap, which is fine because the rect is refilled on every call.
     */
    private boolean checkSocialRefOnScreen(Rect socialRefBounds, Rect visibleScreen) {
        if (!isAdded() || socialReferenceView == null) {
            return false;
        }
        socialReferenceView.getGlobalVisibleRect(socialRefBounds);

        return socialRefBounds.intersect(visibleScreen);
    }

    /**
     * Binds the product list and the discounted product price from the billing component; it needs
     * the fragment attached.
     */
    private void initProductsView(List<BillingVM> billingVMS) {
        if (!isAdded()) {
            return;
        }

        if (productsView != null) {
            productsView.bindIt(billingVMS);
            productsView.setDiscountedProductPrice(baseSubscriptionComponent.getDiscountedProductPrice());
        }
    }

    /**
     * Binds each of the four buttons to the sorted product at the same index, with the first
     * button flagged. Buttons beyond the product count are hidden through the caught
     * IndexOutOfBoundsException; for example, with three products buttonFour becomes GONE. An
     * empty or null list leaves the buttons untouched.
     */
    private void initShopButtons(List<BillingVM> billingVMS) {
        if (!isAdded() || billingVMS == null || billingVMS.size() == 0) {
            return;
        }

        for (int i = 0; i < buttons.size(); i++) {
            try {
                BillingVM billingVM = billingVMS.get(i);
                buttons.get(i).bind((button, product, position) -> purchaseFromShopButton(button, product, position),
                        billingVM, i, i == 0);
            } catch (IndexOutOfBoundsException ex) {
                buttons.get(i).setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds fetched products only while on screen; otherwise it returns without marking the shop
     * initialized. In BASE_STATUS the sorted products fill the list and buttons. The highlighted
     * product then sets the trial mode for the compare table and the title or gradient button, and
     * visibility is recalculated.
     */
    private void bindScreen(List<BillingVM> billingVMS) {
        if (billingVMS == null || billingVMS.size() <= 0 || !onScreen) {
            return;
        }

        shopAlreadyInitialized = true;

        if (shopScreenInvoker.getScreenStatus(displayMode).equals(ShopScreenInvoker.ScreenStatus.BASE_STATUS)) {
            initProductsView(sortProducts(billingVMS));
            // sortProducts runs again here and returns a separate list, so the buttons and the
            // products view each get their own copy in the same order.
            initShopButtons(sortProducts(billingVMS));
        }

        DeferredManager request = new DefaultDeferredManager();
        Promise<BillingVM, String, Object> highlightedProductCall = baseSubscriptionComponent.getHighlightedProductOnShop();
        request.when(highlightedProductCall);

        highlightedProductCall.done(new DoneCallback<BillingVM>() {
            @Override
            public void onDone(BillingVM result) {
                if (isAdded() && result != null) {
                    boolean inTrialMode = result.getProductInfoDTO().hasTrialPeriod();

                    compareTableView.bind(inTrialMode);

                    switch (displayMode) {
                        case MORE_ABOUT_PRO:
                            mainTitle.changeSimpleTitle(inTrialMode);

                            // The discount shown on the gradient button is the best-deal
                            // percentage, or 0 when there is no best-deal product.
                            int discountPercentage = baseSubscriptionComponent.hasBestDealProduct() ?
                                    salesFlowManager.getBestDealProduct().getDiscountPercentage() : 0;

                            shopScreenInvoker.bindBuyProGradientButton(buyProGradientView, result, discountPercentage);
                            break;

                        case SHOP:
                            // The invoker gets both the previous and the new trial mode, so it can
                            // react to a switch. The new mode is stored right after for the next
                            // bind.
                            shopScreenInvoker.setMainTitle(
                                    mainTitle,
                                    productsView,
                                    provideMainTitleText(inTrialMode),
                                    provideMainTitleHighlightedWords(inTrialMode),
                                    mainTitleInTrialMode,
                                    inTrialMode);

                            mainTitleInTrialMode = inTrialMode;

                            break;
                    }
                }

                // Visibility is recalculated even when the fragment is detached or the highlighted
                // product is null, since this call sits outside the check above.
                if (shopScreenInvoker != null) {
                    shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus(displayMode);
                }
            }
        });

        highlightedProductCall.fail(new FailCallback<String>() {
            @Override
            public void onFail(String result) {
                // A failed highlighted-product lookup shows an error dialog whose retry binds the
                // same product list again if still attached.
                getXActivity().handleError(new DialogMessage(result, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (isAdded()) {
                            bindScreen(billingVMS);
                        }
                    }
                }));
            }
        });
    }

    private String[] provideMainTitleText(boolean trialMode) {
        return trialMode ? shopScreenTrialTitlePartials : shopScreenTitlePartials;
    }

    private String[] provideMainTitleHighlightedWords(boolean trialMode) {
        return trialMode ? highlightedTrialWords : highlightedWords;
    }

    // Moves the best deal products to the front of the list.
    private List<BillingVM> sortProducts(List<BillingVM> fetchedProducts) {
        // Each best-deal product is inserted at index 0, and the others are appended in order. For
        // example, [A, B*, C, D*] with * marking best deals becomes [D*, B*, A, C].
        List<BillingVM> sortedList = new ArrayList<>();
        for (int i = 0; i < fetchedProducts.size(); i++) {
            if (fetchedProducts.get(i).getProductInfoDTO().isBestDeal()) {
                sortedList.add(0, fetchedProducts.get(i));
            } else {
                sortedList.add(fetchedProducts.get(i));
            }
        }

        return sortedList;
    }

    /**
     * The discount label shows the best-deal percentage with a 500 ms fade-in only when a
     * best-deal product exists and the user is not on a lifetime product; otherwise it is hidden.
     */
    public void setDiscountLabel(){
        if (simplePopupHelper!=null && simplePopupHelper.getDiscountLabel()!=null && isAdded()) {
            if (baseSubscriptionComponent.hasBestDealProduct() && !salesFlowManager.isLifetimeProduct()) {
                simplePopupHelper.getDiscountLabel().bind(getResources().getString(R.string.short_discount_label, salesFlowManager.getBestDealProduct().getDiscountPercentage()));
                AnimationHelper.alphaFadeInAnimation(simplePopupHelper.getDiscountLabel(), 500);
            } else {
                simplePopupHelper.getDiscountLabel().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Popup shown after a cancelled purchase; never shown for lifetime-product users or when
     * detached. Title and message follow cancelledPurchaseHasTrial, and the trial message has its
     * emoji aliases converted to Unicode. Accepting calls bindCancelPurchaseProduct, and skipping
     * posts the close event.
     */
    public void showPurchaseCancelledPopup() {
        if (!isAdded() ||
                getContext() == null ||
                salesFlowManager.isLifetimeProduct()) {
            return;
        }

        // Not shown while XActivity is not started.
        if(getXActivity() == null || !getXActivity().isStarted()){
            return;
        }

        DialogItemVM shopPro = new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO, R.drawable.crown_with_pro_hint,
                cancelledPurchaseHasTrial ? getResources().getString(R.string.try_pro_popup_title)
                : getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial_pro_popup),
                cancelledPurchaseHasTrial ? EmojiParser.parseToUnicode(getResources().getString(R.string.try_pro_popup_message))
                        :
                        getResources().getString(R.string.purchase_cancel_popup_after_trial_text));

        UXDialogManager proMaxPopUp = new UXDialogManager.Builder()
                .addDialogItem(shopPro)
                .setNextButtonText(ctaTitleHelper.getCtaTitle(getContext()))
                .setCancelButtonText(getResources().getString(R.string.pro_popup_skip))
                .setCustomBgRes(R.drawable.pro_popup_bg)
                .setCustomFontColor(R.color.white)
                .setNextButtonBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_next_button_bottom_margin)))
                .setNextButtonListener(selectedItems -> bindCancelPurchaseProduct(selectedItems))
                .setCancelCallback(() -> dismissPurchaseCancelPopup())
                .setBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_bottom_margin)))
                .setTitleTopPadding(0)
                .setNextButtonBgRes(R.drawable.pro_button_selector)
                .setNextButtonTextColorRes(R.color.pro_popup_cta_text_color)
                .setNextButtonInfoLabelText(FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager))
                .setNextButtonInfoLabelContainerVisibility(true)
                .build();
        // After showing, it tracks the cancellation-popup analytics and starts the background CTA
        // fetch that fills the fine print and discount label.
        simplePopupHelper.showUXDialog(getContext(), proMaxPopUp, true);

        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PURCHASE_CANCELLATION_POPUP);

        setBestDealProductForCtaCall();
    }

    /**
     * Result contract of the best-deal CTA lookup: ctaTitleReady carries the product, title and
     * trial flag, and onFail carries a fallback text and the trial flag.
     */
    public interface CtaTitleCallback {
        void ctaTitleReady(BillingVM billingVM, String title, boolean hasFreeTrialPeriod);

        void onFail(String errorMessage, boolean hasFreeTrialPeriod);
    }

    public void clearPurchaseCancelPopup() {
        if (!isAdded()) {
            return;
        }
        simplePopupHelper.closeDialogs();
    }

    /**
     * Rebinds the already-pro view so it reflects the current subscription cancel state; it needs
     * the view and an attached fragment.
     */
    public void refreshSubscriptionCancelState() {
        if (!isAdded() || alreadyProUserView == null) {
            return;
        }

        alreadyProUserView.bind();
    }

    /**
     * Called on every scroll with reused rects, and sends the social-reference analytics the first
     * time the block overlaps the visible area after a fetch.
     */
    protected void onScrolled(Rect socialRefBounds, Rect visibleScreen) {
        // social ref on screen and tracking event
        if (checkSocialRefOnScreen(socialRefBounds, visibleScreen) && !socialRefOnScreenAnalyticsSent) {
            socialRefOnScreenAnalyticsSent = true;
            sendSocialRefOnScreenAnalytics();
        }
    }

    /**
     * The visible area is the full screen width by the screen height minus the bottom bar and
     * threshold dimensions. For example, a 2000 px screen with a 150 px bar and 100 px threshold
     * gives a rect from 0 to 1850. Both rects are created once and reused by the listener.
     */
    private void setSocialRefVisibilityCheck() {
        if (!isAdded() || scrollView == null) {
            return;
        }

        Rect screenSize = new Rect(0, 0, UiUtils.getWidth(getContext()), UiUtils.getHeight(getContext()) - Math.round(getResources().getDimension(R.dimen.ux_bottom_bar_height)) - Math.round(getResources().getDimension(R.dimen.main_laurel_threshold)));
        Rect socialRefOnScreen = new Rect();
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrolled(socialRefOnScreen, screenSize);
            }
        });
    }

    /**
     * Failures while tracking are printed and swallowed so scrolling is never interrupted.
     */
    private void sendSocialRefOnScreenAnalytics() {
        try {
            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.SOCIAL_REF_ON_SCREEN);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean isEnablePurchaseFromMoreAboutPro() {
        return enablePurchaseFromMoreAboutPro;
    }

    public void setEnablePurchaseFromMoreAboutPro(boolean enablePurchaseFromMoreAboutPro) {
        this.enablePurchaseFromMoreAboutPro = enablePurchaseFromMoreAboutPro;
    }

    /**
     * Disabling shows the click trap and blocks the back button during a purchase. Enabling hides
     * it, restores back press, stops the gradient button's loading and hides the loading
     * indicator. Nothing changes without the trap view or an activity.
     */
    public void setScreenEnabledOrDisabled(boolean enabled) {
        if (clickTrap != null && getXActivity() != null) {
            clickTrap.setVisibility(enabled ? View.GONE : View.VISIBLE);
            getXActivity().setBackPressEnabled(enabled);

            if (enabled) {
                if (buyProGradientView != null) {
                    buyProGradientView.stopButtonLoading();
                }

                hideXLoading();
            }
        }
    }

    /**
     * Shop button tap handler with the same pro check as purchaseProduct; the button and position
     * are not used.
     */
    public void purchaseFromShopButton(ShopButton button, BillingVM billingVM, int position) {
        if(!salesFlowManager.isUserPro()) {
            baseSubscriptionComponent.startPurchaseFlow(billingVM);
        }else{
            baseSubscriptionComponent.showUnsuccessfulPaymentPopup();
        }
    }

    /**
     * Accept action of the purchase-cancelled popup: it closes the dialogs, looks up the
     * highlighted product, and on success posts ClosePurchaseCancelPopup and starts the purchase
     * flow for that product, but only if the fragment is still attached and a product was found.
     */
    public void bindCancelPurchaseProduct(List<DialogItemVM> selectedItems) {
        simplePopupHelper.closeDialogs();
        DeferredManager request = new DefaultDeferredManager();
        Promise<BillingVM, String, Object> highlightedProductCall = baseSubscriptionComponent.getHighlightedProductOnShop();
        request.when(highlightedProductCall);
        highlightedProductCall.done(new DoneCallback<BillingVM>() {
            @Override
            public void onDone(BillingVM result) {
                if(!isAdded() || result == null){
                    return;
                }
                ServiceBus.triggerEvent(new ClosePurchaseCancelPopup());
                baseSubscriptionComponent.startPurchaseFlow(result);
            }
        });
    }

}
