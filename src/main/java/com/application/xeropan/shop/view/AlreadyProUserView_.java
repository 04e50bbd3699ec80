package com.application.xeropan.shop.view;

/**
 * Adds layout inflation and dependency wiring to AlreadyProUserView. Create it through build() or
 * from XML.
 */
public final class AlreadyProUserView_
    extends AlreadyProUserView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public AlreadyProUserView_(android.content.Context context) {
        super(context);
        init_();
    }

    public AlreadyProUserView_(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AlreadyProUserView_(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public AlreadyProUserView_(android.content.Context context, android.util.AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Views built in code get no onFinishInflate call from an inflater. build() calls it so the
     * layout is inflated and the views are bound.
     */
    public static com.application.xeropan.shop.view.AlreadyProUserView build(android.content.Context context) {
        com.application.xeropan.shop.view.AlreadyProUserView_ instance = new com.application.xeropan.shop.view.AlreadyProUserView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static com.application.xeropan.shop.view.AlreadyProUserView build(android.content.Context context, android.util.AttributeSet attrs) {
        com.application.xeropan.shop.view.AlreadyProUserView_ instance = new com.application.xeropan.shop.view.AlreadyProUserView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static com.application.xeropan.shop.view.AlreadyProUserView build(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        com.application.xeropan.shop.view.AlreadyProUserView_ instance = new com.application.xeropan.shop.view.AlreadyProUserView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static com.application.xeropan.shop.view.AlreadyProUserView build(android.content.Context context, android.util.AttributeSet attrs, int defStyle, int defStyleRes) {
        com.application.xeropan.shop.view.AlreadyProUserView_ instance = new com.application.xeropan.shop.view.AlreadyProUserView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Installs this view's notifier so the listener registration lands on it. The previous
        // notifier is restored at the end, so an enclosing component's notifier survives.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // App and sales flow manager are set here in the constructor, before any view is bound.
        app = com.application.xeropan.android.XeropanApplication_.getInstance();
        salesFlowManager = com.application.xeropan.shop.logic.SalesFlowManager_.getInstance_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The unchecked cast throws ClassCastException at the caller's assignment when the view
        // has a different type.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Keeps the layout from being inflated twice when onFinishInflate is called both by
        // build() and by the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            android.widget.FrameLayout.inflate(getContext(), com.application.xeropan.R.layout.view_already_pro_user, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // The fields must be assigned before init(), which uses alreadyProUserTitle.
        alreadyProUserTitle = ((com.application.xeropan.shop.view.ShopSectionTitleView) hasViews.internalFindViewById(com.application.xeropan.R.id.alreadyProUserTitle));
        alreadyProUserText = ((android.widget.TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.alreadyProUserText));
        renewSubscriptionButton = ((com.application.xeropan.views.UxMainButtonView) hasViews.internalFindViewById(com.application.xeropan.R.id.renewSubscriptionButton));
        init();
    }

}
