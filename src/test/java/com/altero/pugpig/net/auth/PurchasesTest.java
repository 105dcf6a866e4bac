/*
 * Exercises purchase handling through the shared PPPurchasesManager and its multi-store
 * subscription authorisation. Tests switch the store to buy from through the manager's store
 * settings, and record purchases through AppStore's markPurchasedForTest. One test drives the home
 * screen end to end: a preview download, a subscribe tap that only starts a purchase flow, then a
 * recorded purchase that posts the auth-change notification, unlocks credentials and lets the full
 * edition download. The other tests compare the stores' offers, prices and subscription lists,
 * check which store decides whether a document is bought, and check what the "none" store yields.
 */
package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPDocumentActionsView;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.stores.AppStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * MONTHLY is the subscription the subscribe button starts a flow for, and the key that offers
     * and prices are looked up by; the two editions are single-document products.
     */
    private static final String MONTHLY = "com.altero.pugpig.subscription.monthly";
    private static final String EDITION = "com.altero.pugpig.edition.2021_03";
    private static final String OTHER_EDITION = "com.altero.pugpig.edition.2021_04";

    private final PPPurchasesManager manager = PPPurchasesManager.sharedManager();
    private final KGMultipleStoreSubscriptionAuthorisation authorisation = manager.authorisation();
    private int authChanges;
    /**
     * Holds the id, store, receipt, user and error from the last credentials callback. Tests read
     * it right after requestCredentials, so they rely on that callback having run before the call
     * returns.
     */
    private final Object[] answer = new Object[5];

    /**
     * Builds a document from a minimal feed entry whose id and product_id are both the given
     * product, so purchase checks need no feed download.
     */
    private static Document edition(String productIdentifier) throws Exception {
        Dictionary entry = new Dictionary();
        entry.put("id", productIdentifier);
        entry.put("date", "2021-03-01");
        entry.put("url", "edition.json");
        entry.put("product_id", productIdentifier);
        return new Document(entry, new URL("file:///feed.json"));
    }

    /**
     * The authorisation and the manager read this setting on later calls, so a test can switch
     * stores midway and compare the answers.
     */
    private void buyFrom(String store) {
        manager.storeSettings().put("StoreToBuyFrom", store);
    }

    private void requestCredentials(String productIdentifier) {
        authorisation.requestCredentialsForProductIdentifier(productIdentifier, (id, store, receipt, user, error) -> {
            answer[0] = id;
            answer[1] = store;
            answer[2] = receipt;
            answer[3] = user;
            answer[4] = error;
        });
    }

    /**
     * Registered with NotificationCenter by its name, it counts the "KGAuthChangeNotification"
     * posts, so a test can check that one purchase posts exactly one.
     */
    private void authChanged() {
        authChanges++;
    }

    /**
     * The store setting belongs to the shared manager, so without this reset a later test would
     * start on whatever store this one chose.
     */
    @After
    public void restoreSettings() {
        buyFrom("teststore");
        NotificationCenter.removeObserver(this, null, null);
    }

    /**
     * Searches only direct children and matches the whole text. It returns null when no button
     * matches, so a missing button fails the test at its next use.
     */
    private static Button button(ViewGroup actions, String title) {
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (actions.getChildAt(i) instanceof Button && ((Button) actions.getChildAt(i)).getText().toString().equals(title)) {
                return (Button) actions.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void subscribeOnHomeStaysUnpaidUntilTheStoreMarksItBoughtThenDownloadsWithCredentials() throws Exception {
        URL feedURL = AppHost.feedURL();
        ContentViewController home = (ContentViewController) AppHost.launchHome();
        AppHost.waitFor(() -> home.currentDocument() != null);
        PPDocumentActionsView actions = home.findViewById(R.id.document_actions);
        // Winter is the feed's second entry, parsed again from the same feed. After it is handed
        // to the actions view, the view refreshes on a delay, hence the 200 ms idle.
        Document winter = Document.documentsWithFeed(DataUtils.dataWithContentsOfURL(feedURL), feedURL).get(1);
        actions.setCurrentDocument(winter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Registered after the preview, so the count covers only what the subscribe and the
        // purchase cause.
        NotificationCenter.addObserver(this, "authChanged", "KGAuthChangeNotification", null);
        button(actions, home.getString(R.string.pugpig_button_docview_preview)).performClick();
        AppHost.waitFor(() -> winter.state() == 5);
        assertEquals("Winter preview", winter.dataSource().titleForPageNumber(0));

        // The tap only starts the teststore flow. Until the purchase is recorded, credentials fail
        // with code -1 and the requires-authorisation button stays hidden.
        button(actions, home.getString(R.string.pugpig_button_docview_subscribe)).performClick();
        assertTrue(AppStore.store("teststore").startedPurchaseFlows().contains(MONTHLY));
        assertFalse(winter.isPurchased());
        requestCredentials(winter.productIdentifier());
        assertEquals(-1, ((AuthError) answer[4]).code);
        assertEquals(View.GONE, button(actions, home.getString(R.string.pugpig_button_docview_requiresauthorisation)).getVisibility());

        // Recording the purchase posts one change and makes the credentials come from teststore,
        // with a non-empty receipt and a user.
        AppStore.markPurchasedForTest("teststore", MONTHLY);
        assertEquals(1, authChanges);
        assertTrue(winter.isPurchased());
        requestCredentials(winter.productIdentifier());
        assertEquals("teststore", answer[1]);
        assertTrue(((String) answer[2]).length() > 0);
        assertNotNull(answer[3]);
        assertNull(answer[4]);

        // Holding only its preview, the bought edition counts as updated, after a restart too;
        // the view refreshes on the notification; its download asks for the credentials first.
        assertEquals(1, Document.documentsWithFeed(DataUtils.dataWithContentsOfURL(feedURL), feedURL).get(1).state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        button(actions, home.getString(R.string.pugpig_button_docview_updated)).performClick();
        AppHost.waitFor(() -> winter.state() == 5);
        // The first page's title now differs from the preview's, which shows that the full edition
        // replaced the preview.
        assertEquals("Warm kitchens", winter.dataSource().titleForPageNumber(0));
        // Set only from the bytes the downloader reports.
        assertEquals(1, winter.downloadProgress(), 0);
    }

    @Test
    public void storeChoiceGivesThatStoresOffersAndKeepsEachStoresList() throws Exception {
        buyFrom("google");
        ArrayList<KGMultipleStoreSubscription> google = authorisation.availableSubscriptions();
        assertEquals(2, google.size());
        // Offers, prices and single-document buying are all answered by the chosen store, so the
        // same MONTHLY key gives a different offer text for each store.
        assertEquals("Try free for 7 days", authorisation.offerDescriptionFromSku(MONTHLY));
        assertEquals("£2.99", manager.priceStringForDocument(edition(EDITION)));

        buyFrom("amazon");
        assertEquals(1, authorisation.availableSubscriptions().size());
        assertEquals("£1.99 every month for 3 months", authorisation.offerDescriptionFromSku(MONTHLY));
        assertFalse(manager.canBuySingleDocument(edition(EDITION)));

        buyFrom("teststore");
        assertEquals("£4.99 for 3 months", authorisation.offerDescriptionFromSku(MONTHLY));
        assertEquals("GBP", authorisation.getPriceCurrency(MONTHLY));
        // The price value 5.99 is not the £4.99 in the offer text, so the offer text and the price
        // are read separately.
        assertEquals(5.99, authorisation.getPriceValue(MONTHLY), 0);
        AppStore.markPurchasedForTest("teststore", MONTHLY);
        // Once the subscription is bought, teststore gives no offer text for it.
        assertNull(authorisation.offerDescriptionFromSku(MONTHLY));

        buyFrom("google");
        // The same list object comes back, so each store's list is kept rather than rebuilt when
        // the choice changes back.
        assertSame(google, authorisation.availableSubscriptions());
    }

    @Test
    public void googleAnswersForEachProductAndOtherStoresForAll() throws Exception {
        buyFrom("google");
        Document edition = edition(EDITION);
        assertTrue(manager.canBuySingleDocument(edition));
        // Buying only starts the google flow; the edition counts as bought only once a purchase is
        // recorded.
        manager.buyDocument(edition);
        assertTrue(AppStore.store("google").startedPurchaseFlows().contains(EDITION));
        assertFalse(manager.isDocumentPurchased(edition));

        AppStore.markPurchasedForTest("amazon", MONTHLY);
        // While google holds no purchase, the amazon subscription makes any edition count as
        // bought, even one never offered for sale.
        assertTrue(manager.isDocumentPurchased(edition(OTHER_EDITION)));

        // Google, added first, now answers, for the one edition bought there.
        AppStore.markPurchasedForTest("google", EDITION);
        assertTrue(manager.isDocumentPurchased(edition));
        assertFalse(manager.isDocumentPurchased(edition(OTHER_EDITION)));
    }

    @Test
    public void noStoreOffersNothing() throws Exception {
        // With "none" chosen there is nothing on offer and the receipt is empty. Credentials still
        // answer, echoing the product id with error code -1.
        buyFrom("none");
        assertTrue(authorisation.availableSubscriptions().isEmpty());
        assertFalse(manager.canBuySubscription());
        assertEquals("", authorisation.encodedReceiptData());
        assertNull(manager.priceStringForDocument(edition(EDITION)));
        assertNull(authorisation.offerDescriptionFromSku(MONTHLY));
        requestCredentials(EDITION);
        assertEquals(EDITION, answer[0]);
        assertEquals(-1, ((AuthError) answer[4]).code);
    }
}
