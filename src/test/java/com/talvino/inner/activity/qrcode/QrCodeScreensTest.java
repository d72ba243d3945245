/*
 * Drives the scan screen opened from the chats tab. scan() writes a QR image of the given text
 * into the cache directory, clicks the scanner's album button and returns the image as the picked
 * result. The scan tests then check what each text leads to: an OA link opens the VPN web view
 * with the employee id appended, a plain link asks in a dialog before ACTION_VIEW, and a desktop
 * sign-in code is confirmed with the server. The other two tests open MyQrcodeActivity instead,
 * decoding its bitmap with ZXing and clicking its refresh link; each test calls signIn() first.
 */
package com.talvino.inner.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.utils.ZXingUtils;
import com.google.zxing.common.HybridBinarizer;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.setting.MyQrcodeActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.util.AESUtils;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubs.server.ImServer;
import stubs.server.Store;

/** Codes scanned from an image on the scan screen the chats tab opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeScreensTest {
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    /**
     * Starts a session as alice, passing a callable that always returns true.
     */
    private static Activity signIn() throws Exception {
        return AppHarness.session("alice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /** The chats tab's scan button, then an album image holding a QR code of text. */
    private static QrCodeActivity scan(Activity main, String text) throws Exception {
        // The chats fragment is looked up by its tag, and its view must already exist, or
        // getView() returns null and the click throws.
        Fragment chats = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("ConversationFragment");
        chats.getView().findViewById(R.id.iv_sec_right).performClick();
        QrCodeActivity scanner = (QrCodeActivity) AppHarness.next(main);

        // The QR bitmap is compressed as a PNG at quality 100 into this cache file, and the file's
        // Uri is then handed back as the picked image.
        File image = new File(main.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            ZXingUtils.createQRImage(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup root = (ViewGroup) scanner.findViewById(android.R.id.content);
        // The album button is found by position, as the second child of the content root's first
        // child, so any change to that layout order breaks this lookup.
        Button album = (Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        album.performClick();
        // The intent the album button started is answered with RESULT_OK and the file Uri, as a
        // picker would answer, and idle() lets the scanner process the result.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppHarness.idle();
        return scanner;
    }

    @Test
    public void scannedOaCodeOpensWithMyEmployeeId() throws Exception {
        Activity main = signIn();
        final QrCodeActivity scanner = scan(main, "http://oa.examplecorp.example/sign");
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });

        // The OA link opens from the main activity rather than the scanner, with
        // employee_id=E10001 appended as a query parameter; E10001 is the same employee number the
        // MyQrcode test expects for alice.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewForVpnActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://oa.examplecorp.example/sign?employee_id=E10001", opened.getStringExtra("web_view_url_vpn"));
    }

    @Test
    public void scannedPlainLinkAsksBeforeOpeningItInTheBrowser() throws Exception {
        Activity main = signIn();
        QrCodeActivity scanner = scan(main, "http://127.0.0.1/menu");
        // A plain link is not opened straight away: the latest dialog must be showing, and only
        // its positive button starts ACTION_VIEW with the scanned text as data.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Intent view = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/menu", view.getDataString());
    }

    @Test
    public void myQrCodeEncodesMyEmployeeNumber() throws Exception {
        Activity main = signIn();
        MyQrcodeActivity mine = (MyQrcodeActivity) AppHarness.start(new Intent(main, MyQrcodeActivity.class));
        final ImageView code = mine.findViewById(R.id.imageView);
        // The code image may be set after the screen starts, so the test waits until the ImageView
        // holds a BitmapDrawable.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        });

        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The pixels are copied into one int array with a stride equal to the width, in the layout
        // RGBLuminanceSource reads, then binarized and decoded back to text.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // time|employee number|issuer, encrypted as the app's reader expects it
        String[] payload = AESUtils.decrypt(text, AESUtils.key_oa).split("\\|");
        assertEquals("E10001", payload[1]);
        assertEquals("Alice Wang  E10001", ((TextView) mine.findViewById(R.id.name_and_number_tv)).getText().toString());
    }

    @Test
    public void myQrCodeIsRefreshedFromItsLink() throws Exception {
        Activity main = signIn();
        MyQrcodeActivity mine = (MyQrcodeActivity) AppHarness.start(new Intent(main, MyQrcodeActivity.class));
        TextView fresh = mine.findViewById(R.id.fresh_tv);
        // The refresh text must be a Spanned holding exactly one ClickableSpan, and clicking that
        // span replaces the whole text with the refreshed notice.
        assertTrue(fresh.getText() instanceof Spanned);
        ClickableSpan[] links = ((Spanned) fresh.getText()).getSpans(0, fresh.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(fresh);

        assertEquals("已刷新", fresh.getText().toString());
    }

    @Test
    public void scannedDesktopSignInCodeIsConfirmedWithTheAuthServer() throws Exception {
        Activity main = signIn();
        final Store store = AppHarness.server().getStore();
        // the auth server (setting auth.server) is the stand-in; the code it shows names the user
        // and carries the sign-in code encrypted with the app's key
        String auth = "http://" + ImServer.HOST + ":" + AppHarness.server().getHttpPort();
        // auth.server is set as a system property before the scan, so the scanned URL's host and
        // port match the server the app is configured to use.
        System.setProperty("auth.server", auth);
        // The sign-in code dl-42 is AES-encrypted with key_aes and then URL-encoded, because the
        // cipher text can hold characters that are not allowed in a query.
        String scanned = auth + "/authwindow?id=10001&code=" + URLEncoder.encode(AESUtils.encrypt("dl-42", AESUtils.key_aes), "utf-8");
        // scanned on the chats tab: the code of the configured server opens the confirmation
        scan(main, scanned);
        // The confirmation screen is started from main, not from the scanner.
        final QRCodeSignInActivity confirm = (QRCodeSignInActivity) AppHarness.next(main);
        final TextView name = confirm.findViewById(R.id.tv_login_name);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (store) {
                    // Reads of desktopSignIns hold the store lock; the wait ends once the user's
                    // name is shown and the server has recorded dl-42 as scanned.
                    return name.getText().toString().startsWith("Alice Wang") && "scanned".equals(store.desktopSignIns.get("dl-42"));
                }
            }
        });

        // Clicking the login view must move dl-42 to "signed in: alice" by the time the screen
        // finishes.
        confirm.findViewById(R.id.tv_login).performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        synchronized (store) {
            assertEquals("signed in: alice", store.desktopSignIns.get("dl-42"));
        }
    }
}
