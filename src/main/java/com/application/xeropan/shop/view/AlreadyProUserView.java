package com.application.xeropan.shop.view;

import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Toast;

import com.application.xeropan.R;

@org.androidannotations.annotations.EViewGroup(R.layout.view_already_pro_user)
public class AlreadyProUserView
  extends android.widget.FrameLayout
{

  @org.androidannotations.annotations.ViewById
  protected android.widget.TextView alreadyProUserText;
  @org.androidannotations.annotations.ViewById
  protected com.application.xeropan.shop.view.ShopSectionTitleView alreadyProUserTitle;
  @org.androidannotations.annotations.App
  protected com.application.xeropan.android.XeropanApplication app;
  @org.androidannotations.annotations.ViewById
  protected com.application.xeropan.views.UxMainButtonView renewSubscriptionButton;
  @org.androidannotations.annotations.Bean
  protected com.application.xeropan.shop.logic.SalesFlowManager salesFlowManager;

  public AlreadyProUserView (android.content.Context context) {
    super(context);
  }

  public AlreadyProUserView (android.content.Context context, android.util.AttributeSet attrs) {
    super(context, attrs);
  }

  public AlreadyProUserView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AlreadyProUserView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returns null for null or empty input. Otherwise the support email, when found in the text,
   * becomes a link that fires SendEmailEvent.
   */
  private android.text.Spannable adjustClickableText(String text) {
    if (text != null) {
      if (!text.isEmpty()) {
        android.text.SpannableString sp = new SpannableString(text);
        String emailString = this.getResources().getString(R.string.Info_Email);
        Integer emailStartIndex = com.application.xeropan.utils.UiUtils.findTargetTextStartIndexForSpannable(emailString, text);
        if (emailStartIndex != null) {
          // The span covers the email exactly. For example, a start of 40 with a 17-character
          // address links characters 40 to 57.
          com.application.xeropan.utils.UiUtils.adjustClickableText(sp, emailStartIndex, (emailStartIndex.intValue()+emailString.length()), this.getContext(), R.color.goldColor, false, new com.application.xeropan.interfaces.ClickableStringCallback (){

            @Override
            public void execute() {
              com.application.xeropan.core.ServiceBus.triggerEvent(new com.application.xeropan.core.event.SendEmailEvent());
             
            }

          });
        }
        return sp;
      }
    }
    return null;
  }

  private void openSubscriptionDetailsPage() {
    // Acts only when views are bound, a context exists and a purchased subscription id is known.
    // Otherwise the click does nothing.
    if ((this.renewSubscriptionButton != null) && (this.getContext() != null) && (this.salesFlowManager.getPurchasedSubscriptionId() != null)) {
      String packageName = this.getContext().getPackageName();
      String subscriptionId = this.salesFlowManager.getPurchasedSubscriptionId();
      try {
        // Opens the store's subscription management page for this package, with the purchased
        // subscription selected.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionId + "&package=" + packageName));
        this.getContext().startActivity(intent);
      } catch (Exception e) {
        android.widget.Toast.makeText(this.getContext(), this.getResources().getString(R.string.open_subscription_details_in_store_error), Toast.LENGTH_SHORT).show();
        e.printStackTrace();
      }
    }
  }

  public void onManageClick(android.view.View view) {
    this.openSubscriptionDetailsPage();
  }

  /**
   * Reads payment state from the current user, so the user, its state and its payment must be
   * non-null.
   */
  public void bind() {
    if (this.alreadyProUserText != null) {
      String headerText = this.getResources().getString(R.string.shop_already_pro_user_text);
      String proStatus = (this.getResources().getString(R.string.settings_pro_status_label)+ this.app.getUser().getState().getPayment().getStatusText());
      String plan = (this.getResources().getString(R.string.settings_subscription_plan_label)+ this.app.getUser().getState().getPayment().getPlanText());
      String renewalDate;
      // A canceled subscription shows its end date and a renew button. Otherwise the regular
      // renewal date is shown and the button is hidden.
      if (this.salesFlowManager.isSubscriptionCanceled()) {
        renewalDate = this.getResources().getString(R.string.subscription_canceled_status_message, this.app.getUser().getState().getPayment().getRenewalDateText());
        this.renewSubscriptionButton.setIncludeFontPadding(false);
        this.renewSubscriptionButton.bind(new com.application.xeropan.shop.view.RenewSubscriptionClickListener(this));
        this.renewSubscriptionButton.setVisibility(View.VISIBLE);
      } else {
        renewalDate = (this.getResources().getString(R.string.settings_renewal_date_label)+ this.app.getUser().getState().getPayment().getRenewalDateText());
        this.renewSubscriptionButton.setVisibility(View.GONE);
      }
      // The joined text always contains newlines, so it is never empty and a spannable comes back.
      android.text.Spannable sp = this.adjustClickableText((((headerText+ proStatus)+ "\n")+ plan)+ ("\n"+ renewalDate));
      if (sp != null) {
        this.alreadyProUserText.setText(sp);
        // Required for the email link's click span to receive taps.
        this.alreadyProUserText.setMovementMethod(LinkMovementMethod.getInstance());
        // Keeps a tapped link from getting a colored background.
        this.alreadyProUserText.setHighlightColor(android.graphics.Color.TRANSPARENT);
      }
    }
  }

  /**
   * Runs after the views are bound, so alreadyProUserTitle is already set.
   */
  @org.androidannotations.annotations.AfterViews
  protected void init() {
    String title = this.getResources().getString(R.string.shop_already_pro_user_title);
    String highlightedWord = this.getResources().getString(R.string.shop_already_pro_user_highlighted_word);
    this.alreadyProUserTitle.bindSimpleTitleWithCrownImage(title, new String[]{highlightedWord} );
    this.alreadyProUserTitle.setSimpleTitleVisibility(true);
  }

}
