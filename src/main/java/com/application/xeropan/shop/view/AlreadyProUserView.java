/*
 * Shows a shop panel for a user who already has a subscription: a title with a crown image, a text
 * block with pro status, plan and renewal or cancellation date, and a renew button shown only for
 * canceled subscriptions. init fills the title once the views are bound. bind then fills the text
 * from the user's payment state and the SalesFlowManager, and does nothing before the views exist.
 * The support email inside the text becomes a tappable span that posts a SendEmailEvent on the
 * ServiceBus. onManageClick opens the store's subscription page for the purchased subscription id.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SendEmailEvent;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_already_pro_user)
public class AlreadyProUserView
  extends FrameLayout
{

  @ViewById
  protected TextView alreadyProUserText;
  @ViewById
  protected ShopSectionTitleView alreadyProUserTitle;
  @App
  protected XeropanApplication app;
  @ViewById
  protected UxMainButtonView renewSubscriptionButton;
  @Bean
  protected SalesFlowManager salesFlowManager;

  public AlreadyProUserView (Context context) {
    super(context);
  }

  public AlreadyProUserView (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlreadyProUserView (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AlreadyProUserView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returns null for null or empty text, which bind treats as nothing to show. Otherwise it
   * searches the text for the email string from resources; if UiUtils finds no start index, the
   * text comes back without a span. For example, a 20-character email found at index 40 gives a
   * gold, clickable span from 40 to 60.
   */
  private Spannable adjustClickableText(String text) {
    if (text != null) {
      if (!text.isEmpty()) {
        SpannableString sp = new SpannableString(text);
        String emailString = this.getResources().getString(R.string.Info_Email);
        Integer emailStartIndex = UiUtils.findTargetTextStartIndexForSpannable(emailString, text);
        if (emailStartIndex != null) {
          UiUtils.adjustClickableText(sp, emailStartIndex, (emailStartIndex.intValue()+emailString.length()), this.getContext(), R.color.goldColor, false, new ClickableStringCallback (){

            @Override
            public void execute() {
              ServiceBus.triggerEvent(new SendEmailEvent());
             
            }

          });
        }
        return sp;
      }
    }
    return null;
  }

  /**
   * Does nothing when the button is not bound, there is no context, or no purchased subscription
   * id is known. The store address carries the id and this app's package name. If starting the
   * activity throws, for instance when nothing can handle the intent, a short toast reports the
   * error instead of crashing.
   */
  private void openSubscriptionDetailsPage() {
    if ((this.renewSubscriptionButton != null) && (this.getContext() != null) && (this.salesFlowManager.getPurchasedSubscriptionId() != null)) {
      String packageName = this.getContext().getPackageName();
      String subscriptionId = this.salesFlowManager.getPurchasedSubscriptionId();
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionId + "&package=" + packageName));
        this.getContext().startActivity(intent);
      } catch (Exception e) {
        Toast.makeText(this.getContext(), this.getResources().getString(R.string.open_subscription_details_in_store_error), Toast.LENGTH_SHORT).show();
        e.printStackTrace();
      }
    }
  }

  /**
   * Delegates to openSubscriptionDetailsPage, which applies its own null checks; the View argument
   * is not needed.
   */
  public void onManageClick(View view) {
    this.openSubscriptionDetailsPage();
  }

  /**
   * Reads the payment texts from the user state on each call, so call it again after that state
   * changes. Once alreadyProUserText is bound, it expects the user, state, payment and
   * renewSubscriptionButton to be non-null.
   */
  public void bind() {
    if (this.alreadyProUserText != null) {
      String headerText = this.getResources().getString(R.string.shop_already_pro_user_text);
      String proStatus = (this.getResources().getString(R.string.settings_pro_status_label)+ this.app.getUser().getState().getPayment().getStatusText());
      String plan = (this.getResources().getString(R.string.settings_subscription_plan_label)+ this.app.getUser().getState().getPayment().getPlanText());
      String renewalDate;
      // A canceled subscription shows the renewal date inside a cancellation message and reveals
      // the renew button, bound to a RenewSubscriptionClickListener for this view. Otherwise the
      // date follows its label and the button is hidden.
      if (this.salesFlowManager.isSubscriptionCanceled()) {
        renewalDate = this.getResources().getString(R.string.subscription_canceled_status_message, this.app.getUser().getState().getPayment().getRenewalDateText());
        this.renewSubscriptionButton.setIncludeFontPadding(false);
        this.renewSubscriptionButton.bind(new RenewSubscriptionClickListener(this));
        this.renewSubscriptionButton.setVisibility(View.VISIBLE);
      } else {
        renewalDate = (this.getResources().getString(R.string.settings_renewal_date_label)+ this.app.getUser().getState().getPayment().getRenewalDateText());
        this.renewSubscriptionButton.setVisibility(View.GONE);
      }
      // Header and status share the first line, followed by the plan line and then the renewal
      // line.
      Spannable sp = this.adjustClickableText((((headerText+ proStatus)+ "\n")+ plan)+ ("\n"+ renewalDate));
      if (sp != null) {
        this.alreadyProUserText.setText(sp);
        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // hides the default press colour.
        this.alreadyProUserText.setMovementMethod(LinkMovementMethod.getInstance());
        this.alreadyProUserText.setHighlightColor(Color.TRANSPARENT);
      }
    }
  }

  /**
   * Runs after the views are bound; the highlighted word is passed as the only entry of the
   * highlight array.
   */
  @AfterViews
  protected void init() {
    String title = this.getResources().getString(R.string.shop_already_pro_user_title);
    String highlightedWord = this.getResources().getString(R.string.shop_already_pro_user_highlighted_word);
    this.alreadyProUserTitle.bindSimpleTitleWithCrownImage(title, new String[]{highlightedWord} );
    this.alreadyProUserTitle.setSimpleTitleVisibility(true);
  }

}
