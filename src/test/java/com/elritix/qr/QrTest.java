/*
 * Checks what the QR scanner does with decoded text and how the store-entry screen uses its
 * result. The scan helper renders the text into a PNG with ZXing, opens QrDeviceActivity, follows
 * its pick-an-image path and returns the scanner once it has handled the picked file. Tests then
 * read either the scanner's result intent or the activity it started. enterStoreByScanOrCode feeds
 * a scan result back into HomeStoresIntoActivity and also covers typing a merchant code into a
 * dialog.
 */
package com.elritix.qr;

import static com.elritix.diancan.Ui.dialogButton;
import static com.elritix.diancan.Ui.next;
import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.home.HomeActivity;
import com.elritix.home.HomeStoresIntoActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class QrTest extends AppTestBase {

    /** Scans a QR code of text through the scanner's pick-an-image path; returns the finished scanner. */
    private static Activity scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // The index walks the 300 by 300 grid row by row: x is i % 300 and y is i / 300. Set
        // modules become black (0) and clear ones white (0xFFFFFF).
        for (int i = 0; i < 300 * 300; i++) image.setRGB(i % 300, i / 300, matrix.get(i % 300, i / 300) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        Activity qr = Robolectric.buildActivity(QrDeviceActivity.class).setup().get();
        tap(qr.findViewById(R.id.layout_from_pic));
        Intent pick;
        // Intents started before the picker, such as the permission request, are skipped. If no
        // GET_CONTENT intent was started, getNextStartedActivity eventually returns null and the
        // loop throws.
        do pick = shadowOf(qr).getNextStartedActivity();          // past the camera permission request
        while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The outcome of the wait is not asserted here; each caller checks the result code, result
        // intent or next activity itself.
        idleUntil(qr::isFinishing);
        return qr;
    }

    @Test
    public void scanFromImageByPrefix() throws Exception {
        // The orderType6 prefix yields type 7 with the text after the colon as entity.
        Activity qr = scan("orderType6:T8");
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals(7, shadowOf(qr).getResultIntent().getIntExtra("type", 0));
        assertEquals("T8", shadowOf(qr).getResultIntent().getStringExtra("entity"));

        // Text without a recognised prefix opens the content screen, which shows the raw text.
        qr = scan("https://example.org/a");
        Intent content = next(qr, QRcodeContentActivity.class);
        waitFor(Robolectric.buildActivity(QRcodeContentActivity.class, content).setup().get(), "https://example.org/a");

        qr = scan("sysAppUserInvitation:");   // a bare prefix hands nothing back
        assertNull(shadowOf(qr).getResultIntent());
    }

    @Test
    public void enterStoreByScanOrCode() throws Exception {
        Activity into = Robolectric.buildActivity(HomeStoresIntoActivity.class).setup().get();
        tap(into.findViewById(R.id.layout_scan));
        Intent scanner = next(into, QrDeviceActivity.class);
        // The reply for merchantHome is registered after scanning but before the result is
        // delivered, because delivering the result is what sends the request.
        Intent scanned = shadowOf(scan("merIndex:M001")).getResultIntent();
        BackendStub.answer("scanCode/merchantHome", "{\"merId\":\"m1\",\"storeId\":\"s1\"}");
        shadowOf(into).receiveResult(scanner, Activity.RESULT_OK, scanned);
        // The merIndex code goes out as codeWord; the reply's storeId is saved as shop_id and home
        // opens with type 6.
        assertEquals(6, next(into, HomeActivity.class).getIntExtra("type", 0));
        assertEquals("M001", BackendStub.last("scanCode/merchantHome").fields.get("codeWord"));
        assertEquals("s1", PrefsHelper.getInstance().getString("shop_id"));

        tap(into.findViewById(R.id.layout_store_no));
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.et_invate);
        // An empty code gets one toast and a two-character code another; only the three-character
        // code reaches getMerIdByNo.
        dialogButton(into.getString(R.string.dialog_ok));
        assertEquals("请输入商家码", ShadowToast.getTextOfLatestToast());
        code.setText("ab");
        dialogButton(into.getString(R.string.dialog_ok));
        assertEquals("商家码有误", ShadowToast.getTextOfLatestToast());
        BackendStub.answer("community/sysApp/getMerIdByNo", "{\"merId\":\"m2\",\"storeId\":\"s2\"}");
        code.setText("abc");
        dialogButton(into.getString(R.string.dialog_ok));
        next(into, HomeActivity.class);
        assertEquals("abc", BackendStub.last("community/sysApp/getMerIdByNo").fields.get("no"));
        assertEquals("s2", PrefsHelper.getInstance().getString("shop_id"));
    }
}
