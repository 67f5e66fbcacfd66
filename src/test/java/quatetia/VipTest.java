/*
 * Exercises the VIP customer service through the float menu. openVipPage starts the service,
 * checks the icon and taps it to open a dialog whose WebView exposes a JavaScript object named
 * "java"; tests call that object directly, as the page would. For uploads, pickImages writes PNG
 * files, serves them through the Gallery provider, asks the page for images, selects some in the
 * picker and confirms; awaitUploadPath then polls until the page receives setUploadPath. Unread
 * counts come from ServiceRoutes.vipMessages keyed by the account id that login returns. The
 * imageNames field and the static Gallery.images list are the state shared between a test and its
 * helpers.
 */
package quatetia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalin.g01.AppTest;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.ServiceRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VIP customer service. The float icon opens the server's VIP page, whose JavaScript
 * closes it, opens the browser and uploads picked images; the unread count reaches the game's
 * callback and the icon's red dot.
 */
public class VipTest extends AppTest {

    /** The names of the two images in the device's gallery. */
    private String[] imageNames = {"img0.png", "img1.png"};

    @Test
    public void iconOpensTheServersVipPageWhichCloses() throws Exception {
        // The account id from login must appear as the first query parameter of the VIP page.
        String uid = login();
        WebView web = openVipPage();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url("page/vip?accountId=" + uid + "&")));

        // Kept before closing, since the close is checked on this same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The page's own close call, invoked as its JavaScript would.
        page(web).closeVipWindow();
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openBrowserOpensOnlyAValidUrl() throws Exception {
        VipWebDialog page = page(openVipPage());
        // A string that is not a URL must start nothing; the valid one starts exactly one view
        // intent.
        page.openBrowser("not a url");
        page.openBrowser("https://example.com/vip");
        settle();

        List<Intent> views = new ArrayList<>();
        // started can hold other intents, so only ACTION_VIEW ones are counted.
        for (Intent intent : started) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                views.add(intent);
            }
        }
        assertEquals(1, views.size());
        assertEquals("https://example.com/vip", views.get(0).getDataString());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() throws Exception {
        WebView web = openVipPage();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link under the server's page stays in the WebView, while another host goes to the
        // browser as the last started intent.
        client.shouldOverrideUrlLoading(web, server.url("page/vip/faq"));
        client.shouldOverrideUrlLoading(web, "https://example.com/vip");
        settle();

        assertEquals(server.url("page/vip/faq"), shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com/vip", started.get(started.size() - 1).getDataString());
    }

    @Test
    public void twoPickedImagesAreUploadedAndTheirPathsGivenToThePage() throws Exception {
        // This class does not clear the server's log, so uploads are counted from this baseline.
        int before = server.received("upload").size();
        WebView web = openVipPage();
        pickImages(web, 0, 1);
        String call = awaitUploadPath(web);

        assertEquals(before + 2, server.received("upload").size());
        // The call has the form javascript:setUploadPath(<JSON string>). Wrapping the argument as
        // {"p":...} lets JSONObject unescape it.
        String result = new JSONObject("{\"p\":" + call.substring(call.indexOf('(') + 1, call.length() - 1) + "}").getString("p");
        // The result reads like "[a, b]": brackets are stripped and ", " separates the paths, in
        // pick order.
        String[] paths = result.substring(1, result.length() - 1).split(", ");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The images are 8x8 and 9x8 pixels, so their bytes differ, and a swapped or wrong path
        // fails here.
        assertArrayEquals(Files.readAllBytes(new File(cache, "img0.png").toPath()), Files.readAllBytes(new File(paths[0]).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(cache, "img1.png").toPath()), Files.readAllBytes(new File(paths[1]).toPath()));
    }

    @Test
    public void anImageNamedWithoutADotIsUploaded() throws Exception {
        int before = server.received("upload").size();
        // pickImages reads this field, so it has to change before the gallery is filled.
        imageNames = new String[]{"photo", "img1.png"};
        WebView web = openVipPage();
        pickImages(web, 0);
        String call = awaitUploadPath(web);

        assertEquals(before + 1, server.received("upload").size());
        assertTrue(call.startsWith("javascript:setUploadPath"));
    }

    @Test
    public void noPickedImageSendsNothing() throws Exception {
        int before = server.received("upload").size();
        // Confirming with nothing picked must upload nothing; no setUploadPath is awaited.
        pickImages(openVipPage());
        settle();
        assertEquals(before, server.received("upload").size());
    }

    @Test
    public void unreadCountReachesTheCallbackTheRedDotAndTheBubble() throws Exception {
        String uid = login();
        // Two stored messages for this account make the unread count 2.
        ServiceRoutes.vipMessages.put(uid, Arrays.asList("Hello", "Your gift is ready"));
        final List<Integer> counts = new ArrayList<>();
        QuatetiaSDK.setVipCustomerServiceMessageCallback(counts::add);
        openAndAnswerUnread();

        assertEquals(Collections.singletonList(2), counts);
        // The icon's second child is the red dot.
        assertEquals(View.VISIBLE, ((ViewGroup) floatIcon()).getChildAt(1).getVisibility());
        assertTrue(bubbleShows());
        // The icon goes away while its bubble still shows; the bubble hides on time.
        FloatMenuManager.getInstance().removeFloatIcon();
        settle();
        assertFalse(bubbleShows());

        // All read: the dot goes and no bubble comes.
        ServiceRoutes.vipMessages.remove(uid);
        openAndAnswerUnread();
        assertEquals(Arrays.asList(2, 0), counts);
        // Read messages make the dot INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((ViewGroup) floatIcon()).getChildAt(1).getVisibility());
        assertFalse(bubbleShows());
        // Runs what openAndAnswerUnread left due later, so nothing pending carries into the next
        // test.
        settle();
    }

    @Test
    public void iconDroppedOnTheRemovalZoneAsksAndStaysOnScreen() throws Exception {
        QuatetiaSDK.openVipCustomerService();
        settle();
        FloatIconView icon = (FloatIconView) floatIcon();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        long now = SystemClock.uptimeMillis();
        // Dragged onto the removal zone at the top and dropped right of the screen's middle.
        int x = icon.getLeft() + 10;
        // The touch starts inside the icon, 10 pixels from its top-left corner.
        int y = icon.getTop() + 10;
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The point (width / 2 + 20, 20) lies near the top edge, just right of the middle.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width / 2 + 20, 20, 0));
        // The zone shows and is laid out by the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The first move only made the zone appear; this repeat lands on it once it is laid out.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width / 2 + 20, 20, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 2 + 20, 20, 0));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // A drop right of the middle snaps the icon to the right edge: x = screen width minus icon
        // width.
        assertEquals(width - icon.getWidth(), icon.getParams().x);
        // The negative button declines removal, so the icon stays.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** Logs this device's guest in; answers the account id. */
    private String login() throws Exception {
        // guestLogin keys accounts by androidid, so a fixed ANDROID_ID gives the same account on
        // every login against the same server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "vip-device");
        activity.loginSdk("");
        settle();
        // The first LoginSdkCallBack message carries the account id as sdk_uid.
        return new JSONObject(messages("LoginSdkCallBack").get(0)).getString("sdk_uid");
    }

    /** Opens the VIP service and taps its float icon. */
    private WebView openVipPage() {
        QuatetiaSDK.openVipCustomerService();
        settle();
        View icon = floatIcon();
        assertEquals(View.VISIBLE, icon.getVisibility());
        ImageView image = (ImageView) ((ViewGroup) icon).getChildAt(0);
        // The icon's first child must show the quatetia_float_icon drawable.
        assertEquals(ResourceUtil.getDrawableId(activity, "quatetia_float_icon"),
                shadowOf(image.getDrawable()).getCreatedFromResId());
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point with no move counts as a tap, which opens the page.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(ResourceUtil.getId(activity, "webview"));
    }

    /** Opens the VIP service and lets its unread-count answer arrive, but nothing due later. */
    private void openAndAnswerUnread() throws Exception {
        QuatetiaSDK.openVipCustomerService();
        // Polls every 20 ms, with no limit, until no HTTP request is in flight.
        while (!HttpRequest.isIdle()) {
            Thread.sleep(20);
        }
        // idle() runs only main-looper tasks already due, so a bubble's delayed hide does not run
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the uploads to end; answers the page's last load, the setUploadPath call once they have. */
    private String awaitUploadPath(WebView web) {
        String call = shadowOf(web).getLastLoadedUrl();
        // Up to 200 settles; if setUploadPath never comes, the last loaded URL is returned and the
        // caller's assertion fails.
        for (int i = 0; i < 200 && !call.startsWith("javascript:setUploadPath"); i++) {
            settle();
            call = shadowOf(web).getLastLoadedUrl();
        }
        return call;
    }

    /** A shown bubble; a hidden one leaves the menu. */
    private boolean bubbleShows() {
        View bubble = menuChild(TextView.class);
        // A removed bubble is null here and counts as not shown.
        return bubble != null && bubble.getVisibility() == View.VISIBLE;
    }

    private View floatIcon() {
        return menuChild(FloatIconView.class);
    }

    /** The float menu's first view of that type. */
    private View menuChild(Class<? extends View> type) {
        // The menu is found by its tag on the activity's decor view; only its direct children are
        // searched.
        ViewGroup menu = activity.getWindow().getDecorView().findViewWithTag("SDFSDFGameMenu");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (type.isInstance(menu.getChildAt(i))) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    private static VipWebDialog page(WebView web) {
        // "java" is the name the dialog's JavaScript interface is registered under.
        return (VipWebDialog) shadowOf(web).getJavascriptInterface("java");
    }

    /**
     * Puts two images in the device's gallery, lets the page ask for two, picks the given ones and
     * confirms.
     */
    private void pickImages(WebView web, int... picks) throws Exception {
        // With the permission granted, the picker opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Images from an earlier call must not stay in the static list.
        Gallery.images.clear();
        for (int i = 0; i < imageNames.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), imageNames[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths 8 and 9 give each file distinct PNG bytes.
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Gallery.images.add(file);
        }
        // Registered under the "media" authority, so image queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        page(web).uploadImages(2);
        settle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        for (int pick : picks) {
            // Each pick is passed as both position and id; no item view is needed.
            picker.getListView().performItemClick(null, pick, pick);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The device's image store. */
    public static class Gallery extends ContentProvider {
        static final List<File> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all images regardless of projection or selection, with 1-based
            // ids: the first image has _id 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_size"});
            for (int i = 0; i < images.size(); i++) {
                cursor.addRow(new Object[]{i + 1, images.get(i).getPath(), images.get(i).length()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
