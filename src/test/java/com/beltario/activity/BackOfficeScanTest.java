/*
 * Robolectric tests for ScanQRtoGetPaidActivity. scan starts it with a mode extra, and show
 * renders a QR code into a grey-scale frame and feeds that frame to the shadow camera's preview
 * callback. Results are read from the friend_id the activity stores, the activity started next,
 * and toasts and dialogs. signInAndTransfer drives the transfer mode against the running back end
 * with two newly registered shoppers. It reads the receiver's credit after signing in as the
 * receiver.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltario.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackOfficeScanTest {

    /* Starts the scanner in a mode and shows its camera a frame holding the QR code of text. */
    static ScanQRtoGetPaidActivity scan(String mode, String text) throws Exception {
        // The mode string serves as both the extra's key and its value.
        return show(Robolectric.buildActivity(ScanQRtoGetPaidActivity.class,
                new Intent().putExtra(mode, mode)).setup().get(), text);
    }

    /* Shows the scanner's camera, once its preview's surface is ready, a frame holding the QR code of text. */
    static ScanQRtoGetPaidActivity show(ScanQRtoGetPaidActivity a, String text) throws Exception {
        // The 200x200 size matches the preview size set below, so each byte of the frame maps to
        // one pixel of the code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] y800 = new byte[200 * 200];
        // Y800 holds one luminance byte per pixel in row order, so index i is column i % 200 and
        // row i / 200; for example, i = 401 is x 1, y 2. Dark modules become 0 and light ones 255.
        for (int i = 0; i < y800.length; i++) y800[i] = m.get(i % 200, i / 200) ? 0 : (byte) 255;
        // The camera the activity opened is read by reflection from its mCamera field.
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(200, 200);
        camera.setParameters(p);
        CameraPreview preview = (CameraPreview) ((FrameLayout) a.findViewById(R.id.cameraPreview)).getChildAt(0);
        // surfaceCreated is called by hand to stand for the surface becoming ready before a frame
        // is delivered.
        preview.surfaceCreated(preview.getHolder());
        shadowOf(camera).invokePreviewCallback(y800);
        return a;
    }

    static String friend(Context c) {
        // Returns null when the activity stored no scanned id, which invalidCodeIsRefused relies
        // on.
        return c.getSharedPreferences("CL?ZZ_ALREADYAMBASSADOR", Context.MODE_PRIVATE).getString("friend_id", null);
    }

    /* Scans a new member's code as a signed-in shopper (5 CliXzz) and transfers amount: {toast, member's credit}. */
    static String[] signInAndTransfer(String amount) throws Exception {
        TestSupport.startBackEnd();
        // nanoTime makes each user name unique, so repeated runs against the same back end don't
        // collide. The receiver gets the same name plus "f".
        String n = "sc" + System.nanoTime();
        TestSupport.register(n, "secret12", "shopper", "");
        String friend = TestSupport.register(n + "f", "secret12", "shopper", "");
        TestSupport.signIn(n, "secret12");
        ScanQRtoGetPaidActivity a = scan("transfer", "CL?ZZ" + friend);
        // The id after the prefix is stored as friend_id before the amount dialog is handled.
        assertEquals(friend, friend(a));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(amount);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity finishes only after the transfer is handled, so the test waits for it.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(TabHolderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is read before this sign-in. After it, the CL?ZZ_user preferences hold the
        // receiver's data, so bonus_clixzz is the receiver's credit.
        TestSupport.signIn(n + "f", "secret12");
        return new String[] {toast, a.getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("bonus_clixzz", "")};
    }

    @Test
    public void memberCodePays() throws Exception {
        // The code is the prefix plus 77, so "77" is stored and this mode opens SuccessActivity
        // with the intent it built.
        ScanQRtoGetPaidActivity a = scan("paywithclixzz", "CL?ZZ77");
        assertEquals("77", friend(a));
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        assertEquals("Payment Successful", ((TextView) s.findViewById(R.id.textView_sucess)).getText().toString());
        assertEquals("248 Clixzz", ((TextView) s.findViewById(R.id.textView_successamount)).getText().toString());

        // A text without the prefix in getpaidbyclixzzz mode; imageView4 then leads to
        // MainActivity.
        a = scan("getpaidbyclixzzz", "HELLO");
        a.findViewById(R.id.imageView4).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberCodeTransfersCredit() throws Exception {
        // A new shopper holds 5, so the receiver goes from 5 to 5 + 3 = 8.
        assertEquals("8", signInAndTransfer("3")[1]);
    }

    @Test
    public void transferOverStoredCreditIsRefused() throws Exception {
        for (String amount : new String[] {"6", ""}) { // an empty amount is refused too
            // Six is one more than the sender's 5. When the transfer is refused, the toast says so
            // and the receiver keeps its own 5.
            String[] r = signInAndTransfer(amount);
            assertEquals("Insufficient CliXzz.", r[0]);
            assertEquals("5", r[1]);
        }
    }

    @Test
    public void invalidCodeIsRefused() throws Exception {
        // A code without the prefix is refused: a toast is shown, no id is stored and no activity
        // is started.
        ScanQRtoGetPaidActivity a = scan("paywithclixzz", "http://other.example/42");
        assertEquals("Invalid Clixzz QR Code", ShadowToast.getTextOfLatestToast());
        assertNull(friend(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        // the camera released on pause opens again on resume: scan button and new surface scan anew
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        // show reads mCamera again after resume, so the frame goes to the camera opened anew.
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        // The scan button restarts scanning before show supplies a new surface and frame.
        a.findViewById(R.id.ScanButton).performClick();
        show(a, "CL?ZZ77");
        assertEquals(SuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
