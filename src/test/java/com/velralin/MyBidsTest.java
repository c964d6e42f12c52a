/*
 * Robolectric tests for the My Bids pager, reached by logging in through HomeTest and choosing its
 * My Bids menu item. The won tab is a web page whose script calls a KitKatWebview bridge. The
 * tests fetch that page from the server, pull the bridge calls out with a regex, and replay them
 * by reflection to drive a details view, PDF and image downloads, and a document upload. The lost
 * and closed tabs are RecyclerViews inside fragments, which tab returns once they are resumed and
 * filled. Other tests cover the empty lost tab, a new lost result after an auction closes, paging
 * by twenty, and a won page opened from a push.
 */
package com.velralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.mybids.BidsPager;
import com.velralin.util.NotificationActivity;
import com.velralin.util.SpUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyBidsTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Needs the server running for the login. The started My Bids intent is fed into a new
     * BidsPager, so setup runs with the real extras.
     */
    static BidsPager myBids(String user, String password) {
        com.velralin.home.HomePager home = HomeTest.home(user, password);
        HomeTest.select(home, R.id.nav_mybids);
        return Robolectric.buildActivity(BidsPager.class, TestSupport.nextStartedActivity(2000)).setup().get();
    }

    /**
     * Reads the page the way the WebView would, so the test uses the same arguments the page's own
     * script passes.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The bridge calls of the page, as "method argument".
     */
    static List<String[]> bridgeCalls(String page) {
        // The regex matches each call of the form KitKatWebview.method('argument') with one
        // single-quoted argument. That argument may be empty but cannot contain a quote. Calls are
        // kept in page order, and callers pick them by position.
        List<String[]> calls = new ArrayList<>();
        Matcher call = Pattern.compile("KitKatWebview\\.(\\w+)\\('([^']*)'\\)").matcher(page);
        while (call.find()) {
            calls.add(new String[]{call.group(1), call.group(2)});
        }
        return calls;
    }

    static void call(Object bridge, String method, String... argument) throws Exception {
        // Looks up either no parameters or a single String, which covers getDetails_droid,
        // downloadImage, chooseImg and submitFile, the only methods called here.
        Class<?>[] types = argument.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class};
        Method target = bridge.getClass().getMethod(method, types);
        target.invoke(bridge, (Object[]) argument);
    }

    @Test
    public void wonPageBridgeShowsDetailsDownloadsAndUploads() throws Exception {
        BidsPager bids = myBids("dealer1", "Velra@123");
        // The WebView is polled for, since it may not exist right after setup.
        WebView page = TestSupport.await(() -> bids.findViewById(R.id.webview), 5000);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://localhost:8089/pages/mywins/101/droid", url);
        // The page's first three calls are used by position. The first opens a details web view in
        // a dialog, the second produces a PDF, and the third is an image to download.
        List<String[]> calls = bridgeCalls(fetch(url));
        Object bridge = shadowOf(page).getJavascriptInterface("KitKatWebview");

        call(bridge, "getDetails_droid", calls.get(0)[1]);
        WebView details = TestSupport.dialog(R.id.api_webView).findViewById(R.id.api_webView);
        assertEquals(calls.get(0)[1], shadowOf(details).getLastLoadedUrl());

        // The open button only becomes visible after the PDF download ends, so the poll returns it
        // only once it is visible.
        call(bridge, "getDetails_droid", calls.get(1)[1]);
        View open = TestSupport.await(() -> {
            View button = TestSupport.dialog(R.id.btn_open_pdf).findViewById(R.id.btn_open_pdf);
            return button.getVisibility() == View.VISIBLE ? button : null;
        }, 10000);
        open.performClick();
        Intent pdf = TestSupport.nextStartedActivity(2000);
        assertEquals(NotificationActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Velralin", pdf.getStringExtra("title"));
        // The saved file must start with the PDF header. ISO_8859_1 maps each byte to one
        // character, so the check does not depend on how the bytes decode.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("path")).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The toast count is taken first, so the wait below needs a new toast and cannot be
        // satisfied by an older "Download failed".
        int toasts = ShadowToast.shownToastCount();
        call(bridge, "getDetails_droid", "http://localhost:8089/files/invoice_1034.pdf");
        TestSupport.await(() -> ShadowToast.shownToastCount() > toasts && "Download failed".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // FolderProvider.install gives a folder uri that the test hands back as the result of the
        // document-tree request made by the first downloadImage.
        Uri folder = FolderProvider.install();
        call(bridge, "downloadImage", calls.get(2)[1]);
        ShadowActivity.IntentForResult pick = TestSupport.await(() -> shadowOf(bids).getNextStartedActivityForResult(), 5000);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(12123, pick.requestCode);
        // receiveResult replays the result for the recorded request, as the folder picker would.
        // The uri must then be saved under folder_uri before the image is written.
        shadowOf(bids).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder.toString(), SpUtil.getString("folder_uri", ""));
        // Exactly one non-empty file must appear in the chosen folder.
        TestSupport.await(() -> FolderProvider.folder.listFiles().length == 1 && FolderProvider.folder.listFiles()[0].length() > 0, 10000);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Images saved into"), 5000);
        call(bridge, "downloadImage", "http://localhost:8089/files/car_1034.png");
        TestSupport.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Camera and image-read permissions are granted before chooseImg, which then starts a
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        call(bridge, "chooseImg");
        ShadowActivity.IntentForResult chooser = TestSupport.await(() -> shadowOf(bids).getNextStartedActivityForResult(), 5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked file is a real copy of a server image in the cache, so the app can read it.
        // The pager then passes the file name to the page through a javascript: URL.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sale_document.png");
        Files.copy(new URL("http://localhost:8089/files/document.png").openStream(), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(bids).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.await(() -> shadowOf(page).getLastLoadedUrl().equals("javascript:setPath(\"sale_document.png\")"), 5000);
        // submitFile uploads the chosen file for auction 1034, after which the server must hold a
        // document for that id.
        call(bridge, "submitFile", "1034");
        TestSupport.await(() -> "Successfully Uploaded".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNotNull(server.server.market.document("1034"));

        call(bridge, "chooseImg");
        chooser = TestSupport.await(() -> shadowOf(bids).getNextStartedActivityForResult(), 5000);
        // gone.png is never created, so the app cannot resolve a path for it and asks for a new
        // file.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(bids).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals("Unable to retrieve File path111,Please select new one", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushOpensItsWonPage() throws Exception {
        // The login stores the session first. The pager is then built straight from the push
        // extras.
        LoginTest.loggedIn("dealer1", "Velra@123");
        BidsPager bids = Robolectric.buildActivity(BidsPager.class, new Intent().putExtra("url", "http://localhost:8089/pages/mywins/101/1034")
                .putExtra("auction_id", "1034").putExtra("auction_event_id", "401").putExtra("from", "notification")).setup().get();
        WebView page = bids.findViewById(R.id.webview);
        // With from set to notification, the given url is loaded with /droid appended.
        assertEquals("http://localhost:8089/pages/mywins/101/1034/droid", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Selects the tab, then polls the pager's fragments for a resumed one holding the list. It
     * returns only when the adapter has at least atLeast items and a row is laid out, so callers
     * can read row views at once.
     */
    static RecyclerView tab(BidsPager bids, int tab, int atLeast) {
        ((TabLayout) bids.findViewById(R.id.tabs_mybids)).getTabAt(tab).select();
        return TestSupport.await(() -> {
            for (androidx.fragment.app.Fragment fragment : bids.getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed() && fragment.getView() != null && fragment.getView().findViewById(R.id.rcv_active) != null) {
                    RecyclerView list = fragment.getView().findViewById(R.id.rcv_active);
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast && list.getChildCount() > 0) {
                        return list;
                    }
                }
            }
            return null;
        }, 10000);
    }

    @Test
    public void lostAndClosedListTheEndedAuctions() throws Exception {
        BidsPager bids = myBids("dealer1", "Velra@123");
        // The first lost row shows the lost message in red. Clicking it opens AuctionDetailsPage
        // with from_screen set to lost.
        RecyclerView lost = tab(bids, 1, 1);
        View row = lost.getLayoutManager().findViewByPosition(0);
        TextView message = row.findViewById(R.id.tv_message);
        assertEquals("YOU LOST THIS AUCTION", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        row.findViewById(R.id.closed_card).performClick();
        Intent details = TestSupport.nextStartedActivity(2000);
        assertEquals(AuctionDetailsPage.class.getName(), details.getComponent().getClassName());
        assertEquals("lost", details.getStringExtra("from_screen"));

        // At least 20 closed rows are awaited, and the second row must show the won message in the
        // parsed colour.
        RecyclerView closed = tab(bids, 2, 20);
        TextView won = TestSupport.await(() -> closed.getLayoutManager().findViewByPosition(1), 5000).findViewById(R.id.tv_message);
        assertEquals("YOU WON THIS AUCTION", won.getText().toString());
        assertEquals(Color.parseColor("#008A00"), won.getCurrentTextColor());

        // dealer2 accepts the terms through the server client before the app logs in as dealer2
        // and opens My Bids.
        new auctionserver.DealerClient(LiveUpdatesTest.BASE, "dealer2", "Velra@234")
                .call("action", "submituseragreement", "tc_id", "TC2026", "tc_status", "Agreed");
        BidsPager none = myBids("dealer2", "Velra@234");
        ((TabLayout) none.findViewById(R.id.tabs_mybids)).getTabAt(1).select();
        // dealer2 has no lost auctions yet, so the lost fragment must show its no-result layout
        // with the matching text.
        TestSupport.await(() -> {
            for (androidx.fragment.app.Fragment fragment : none.getSupportFragmentManager().getFragments()) {
                View empty = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.lay_noresult);
                if (fragment.isResumed() && empty != null && empty.getVisibility() == View.VISIBLE) {
                    return ((TextView) fragment.getView().findViewById(R.id.tv_noresult)).getText().toString().equals("No lost auctions");
                }
            }
            return false;
        }, 10000);

        // dealer2 and then dealer4 bid on auction 1003, dealer4 higher, and the server closes it
        // at once. After switching to tab 0 and back, dealer2's lost tab must list that auction
        // first.
        new auctionserver.DealerClient(LiveUpdatesTest.BASE, "dealer2", "Velra@234").bid("1003", 397000);
        new auctionserver.DealerClient(LiveUpdatesTest.BASE, "dealer4", "Velra@456").bid("1003", 398000);
        server.server.market.closeNow("1003");
        ((TabLayout) none.findViewById(R.id.tabs_mybids)).getTabAt(0).select();
        assertEquals("2020 Hyundai Verna", ((TextView) tab(none, 1, 1).getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void lostPagesByTwenty() throws Exception {
        BidsPager bids = myBids("dealer1", "Velra@123");
        // The first page of lost results holds exactly 20 items.
        RecyclerView lost = tab(bids, 1, 20);
        assertEquals(20, lost.getAdapter().getItemCount());
        // With an unavailable server in place, scrolling to row 19 asks for the next page, and the
        // failure must show the alert dialog.
        server.server.stop();
        com.sun.net.httpserver.HttpServer busy = TestSupport.unavailable();
        try {
            lost.scrollToPosition(19);
            TestSupport.dialog(R.id.alert_text);
        } finally {
            busy.stop(0);
            // Restarted in finally and stored back into the rule, so the server runs again even if
            // the dialog wait fails.
            server.server = auctionserver.AuctionServer.start(auctionserver.AuctionServer.PORT);
        }
        // Scrolling away and back to the end asks again. The count must reach 24 and go no higher,
        // so the retried page is added only once.
        lost.scrollToPosition(0);
        TestSupport.idle(300);
        lost.scrollToPosition(19);
        TestSupport.await(() -> lost.getAdapter().getItemCount() == 24, 10000);
        assertFalse(lost.getAdapter().getItemCount() > 24);
    }
}
