/*
 * Drives the hub's shop through its views under Robolectric and checks what it shows, what the
 * backend records and what the billing client holds afterwards. Most tests enter through openShop,
 * which launches the stored user's hub, slides the shop in and, for ANNA, waits until the prices
 * are bound. A purchase ends in the "Welcome to PRO!" dialog only when
 * BillingClient.setNextPurchasePaidForTest(true) was called before the click; without it the flow
 * ends in an offer dialog instead. The helpers awaitDialog, plan and clickSpan hold checks that
 * several tests repeat.
 */
package com.application.xeropan;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ProPopUpFactory;

import host.AppHost;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopPurchaseTest extends AppTestBase {

    /** The hub of the stored user with the shop slid in and its prices bound. */
    private static GameActivity openShop(String token) {
        GameActivity hub = (GameActivity) launch(token);
        click(hub.findViewById(R.id.barShop));
        // Visibility alone is not enough: a translation of 0 means the slide-in has finished, so
        // later clicks hit buttons in their resting place.
        await("shop on screen", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.VISIBLE
                && hub.findViewById(R.id.shopContainer).getTranslationY() == 0);
        // Only ANNA's shop lists products; BEN and "token-cleo" get the PRO panel, which never
        // shows this text. Waiting for the first price means the product list has loaded before
        // any test reads or clicks it.
        if (token.equals(ANNA)) {
            awaitText(hub, "12 months · $5.00");
        }
        return hub;
    }

    private static void awaitDialog(String text) {
        // The null and isShowing checks keep the wait polling while there is no dialog yet or the
        // latest one was dismissed. AppHost.texts collects only visible text views, so hidden text
        // in the dialog never matches.
        await("dialog shows " + text, () -> latestDialog() != null && latestDialog().isShowing()
                && AppHost.texts(latestDialog().getWindow().getDecorView()).contains(text));
    }

    private static String plan() {
        // Reads the plan from the app's in-memory user, so it shows what the app took from the
        // backend after verifying, e.g. "3 months" after a paid click on buttonThree.
        return XeropanApplication_.getInstance().getUser().getState().getPayment().getPlanText();
    }

    private static void clickSpan(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        AppHost.settle(100);
    }

    @Test
    public void shopScreenIsBuiltByStatus() {
        GameActivity hub = openShop(ANNA);
        List<String> shown = texts(hub);
        assertTrue(shown.containsAll(Arrays.asList("Try PRO free for 7 days", "Already bought PRO?",
                "What our learners say", "How do I cancel?", "When am I charged?")));
        // A user who is not PRO sees neither the PRO panel nor the close button.
        assertEquals(View.GONE, hub.findViewById(R.id.alreadyProUserView).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.closeButton).getVisibility());
        clickSpan(hub.findViewById(R.id.alreadyPROUserHint));
        awaitDialog("Already PRO?");
    }

    @Test
    public void proUserGetsPanelWithRenewalDateInsteadOfProducts() {
        GameActivity hub = openShop(BEN);
        awaitText(hub, "You are a PRO member");
        // The panel is one TextView whose lines are joined by newlines: the thanks line, then
        // status, plan and renewal.
        assertTrue(texts(hub).contains("Thank you for your support! Questions about your subscription? Write to support@example.org\n"
                + "Status: PRO\nPlan: 12 months\nRenewal: 2030-11-02"));
        // PRO users get no price buttons and no renew button while their subscription runs.
        assertEquals(View.GONE, hub.findViewById(R.id.buttonsContainer).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.renewSubscriptionButton).getVisibility());
    }

    @Test
    public void productsLoadSortedWithPricesOnButtonsAndProductsView() {
        List<String> shown = texts(openShop(ANNA));
        // Expected layout order of the texts: the three price buttons, then the best-deal line and
        // the product rows. The monthly prices match the row prices divided by months: 59.99 / 12
        // ≈ 5.00 and 24.99 / 3 = 8.33.
        String[] order = {"12 months · $5.00", "Lifetime · $149.99", "3 months · $8.33", "1 month · $9.99",
                "Best deal: only $5.00 a month", "12 months – $59.99  ★ Best deal", "3 months – $24.99", "1 month – $9.99"};
        // Adjacent pairs are compared by index. A missing later text gives -1 and fails its pair;
        // a missing first text would pass, but openShop has already waited for it.
        for (int i = 1; i < order.length; i++) {
            assertTrue(order[i], shown.indexOf(order[i - 1]) < shown.indexOf(order[i]));
        }
    }

    @Test
    public void paidPurchaseFromPriceButtonMakesUserPro() throws Exception {
        GameActivity hub = openShop(ANNA);
        // A token the billing client never issued must be refused, so the backend cannot be made
        // PRO without a purchase.
        VerifySubscriptionRequestDTO madeUp = new VerifySubscriptionRequestDTO();
        madeUp.setProductId("pro_3_months");
        madeUp.setPurchaseToken("made-up-123");
        assertFalse(WebServerService_.getInstance_(hub).verifySubscription(madeUp).isValid());
        // Still not PRO on the backend, so the PRO state asserted below comes from the click.
        assertTrue(IslandHubTest.http("GET", "/profile", ANNA).contains("\"proStatus\":false"));
        BillingClient.setNextPurchasePaidForTest(true);
        click(hub.findViewById(R.id.buttonThree).findViewById(R.id.buttonRoot));
        awaitDialog("Welcome to PRO!");
        assertEquals("3 months", plan());
        // The subscription bought through buttonThree must be acknowledged once verification
        // succeeds.
        assertTrue(BillingClient.newBuilder(hub).build().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0).isAcknowledged());
        awaitText(hub, "You are a PRO member");
    }

    @Test
    public void paidLifetimeProductIsConsumedThenVerified() {
        GameActivity hub = openShop(ANNA);
        BillingClient.setNextPurchasePaidForTest(true);
        click(hub.findViewById(R.id.buttonTwo).findViewById(R.id.buttonRoot));
        awaitDialog("Welcome to PRO!");
        assertEquals("Lifetime", plan());
        // After a paid lifetime purchase no one-time product is left owned.
        assertTrue(BillingClient.newBuilder(hub).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void cancelledProSeesPanelWithRenewAndSupportLinks() {
        GameActivity hub = openShop("token-cleo");
        awaitText(hub, "You are a PRO member");
        TextView panel = hub.findViewById(R.id.alreadyProUserText);
        // A cancelled subscription replaces the renewal line with the cancellation notice and the
        // end date.
        assertTrue(panel.getText().toString().endsWith("Plan: 1 month\nYour subscription is cancelled. PRO ends on 2030-01-15."));
        clickSpan(panel);
        Intent mail = shadowOf(hub).getNextStartedActivity();
        // The span starts a chooser, so the mail intent sits in its EXTRA_INTENT extra rather than
        // in the started intent itself.
        assertEquals("mailto:support@example.org", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        click(hub.findViewById(R.id.renewSubscriptionButton));
        // The store's subscription page is opened for this user's product id and the app's
        // package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pro_1_month&package=com.application.xeropan",
                shadowOf(hub).getNextStartedActivity().getDataString());
    }

    @Test
    public void proPopupLeadsToBestDealPurchaseOrMoreAboutPro() {
        // Launched without opening the shop, so the popup is shown from the closed shop fragment.
        GameActivity hub = (GameActivity) launch(ANNA);
        UxShopFragment shop = hub.getShop();
        shop.showProPopup(hub, ProPopUpFactory.Type.PRO_FUNCTION);
        awaitDialog("Free for 7 days, then $59.99 every 12 months. Cancel anytime.");
        assertTrue(AppHost.texts(latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Get PRO", "-50%")));
        // Next starts the purchase at once (see the next comment); no plan choice is shown in
        // between.
        click(latestDialog().findViewById(R.id.uxDialogNext));
        // the shop buys the best deal (with its trial) at once; the stand-in cancels it
        awaitDialog("Try PRO for free");
        click(latestDialog().findViewById(R.id.uxDialogCancel));
        click(hub.findViewById(R.id.barLibrary));

        shop.showProPopup(hub, ProPopUpFactory.Type.PRO_FUNCTION);
        // Shown a second time, the popup offers "More about PRO", and its cancel button leads into
        // the shop's info page rather than closing.
        awaitDialog("More about PRO");
        click(latestDialog().findViewById(R.id.uxDialogCancel));
        awaitText(hub, "Start my free trial");
        // On the info page the price buttons stay hidden; buyProButton buys and buyProLater closes
        // the shop.
        assertEquals(View.GONE, hub.findViewById(R.id.buttonsContainer).getVisibility());
        click(hub.findViewById(R.id.buyProButton));
        awaitDialog("Try PRO for free");
        click(latestDialog().findViewById(R.id.uxDialogCancel));
        click(hub.findViewById(R.id.buyProLater));
        await("shop closed", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.GONE);
    }

    @Test
    public void cancelledPurchaseOffersBuyAgainOrSkip() {
        GameActivity hub = openShop(ANNA);
        // The third child of productRows buys the 12-month plan, as the plan assertion at the end
        // shows.
        View row = ((ViewGroup) hub.findViewById(R.id.productRows)).getChildAt(2);
        click(row);
        awaitDialog("Learn without limits with PRO");
        // Cancel only closes the offer; the next click on the row starts a fresh purchase.
        click(latestDialog().findViewById(R.id.uxDialogCancel));
        assertFalse(latestDialog().isShowing());
        click(row);
        awaitDialog("Learn without limits with PRO");
        BillingClient.setNextPurchasePaidForTest(true);
        // Next in the offer retries the same product, this time paid.
        click(latestDialog().findViewById(R.id.uxDialogNext));
        awaitDialog("Welcome to PRO!");
        assertEquals("12 months", plan());
    }

    @Test
    public void saleNotificationOpensFullScreenSalePopup() {
        GameActivity hub = openShop(ANNA);
        click(hub.findViewById(R.id.barLearning));
        // The first tap on the learning tab brings the welcome dialog; the second, made while that
        // dialog is up, brings the sales popup.
        awaitDialog("Welcome back, Anna!");
        click(hub.findViewById(R.id.barLearning));
        await("sale popup", () -> hub.getSupportFragmentManager().findFragmentByTag("sales_popup") != null);
        // The sales popup is a DialogFragment found by its tag, not the latest plain dialog.
        DialogFragment sale = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("sales_popup");
        assertTrue(AppHost.texts(sale.getDialog().getWindow().getDecorView()).contains("-50% on PRO"));
        click(sale.getDialog().findViewById(R.id.salesCta));
        await("shop shown", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reSubscriptionAndGracePeriodPopupsFromTheHub() {
        GameActivity hub = (GameActivity) launch("token-cleo");
        hub.getShop().handleReSubscriptionPopup();
        awaitDialog("We miss you");
        // The offer quotes the 12-month plan's price per month.
        assertTrue(AppHost.texts(latestDialog().getWindow().getDecorView()).contains("Get PRO again for only $5.00 a month with the 12-month plan."));
        click(latestDialog().findViewById(R.id.uxDialogNext));
        await("shop shown", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.VISIBLE);
        hub.getShop().handleStartGracePeriodPopup();
        awaitDialog("Payment problem");
        click(latestDialog().findViewById(R.id.uxDialogNext));
        // The grace-period popup's Next opens the same store subscription page as the renew
        // button.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pro_1_month&package=com.application.xeropan",
                shadowOf(hub).getNextStartedActivity().getDataString());
    }

    @Test
    public void shopSlidesInAndOutAndBlocksScreenDuringPurchase() {
        GameActivity hub = openShop(ANNA);
        View trap = hub.findViewById(R.id.clickTrap);
        // performClick runs synchronously, so the click trap is checked before any purchase
        // callback can hide it again.
        assertTrue(hub.findViewById(R.id.buttonOne).findViewById(R.id.buttonRoot).performClick());
        assertEquals(View.VISIBLE, trap.getVisibility());
        awaitDialog("Try PRO for free");
        // The trap is lifted once the purchase ends in its dialog.
        assertEquals(View.GONE, trap.getVisibility());
        latestDialog().dismiss();
        tap(hub.findViewById(R.id.barLearning));
        await("shop gone, island shown", () -> hub.findViewById(R.id.shopContainer).getVisibility() == View.GONE && hub.isIsland());
    }
}
