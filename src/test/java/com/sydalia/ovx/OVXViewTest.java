/*
 * Exercises OVXView's calls, menu, OPX messaging and touch gestures against OVXServerStandIn and
 * OPXServerStandIn. Both are started before each test, and the static call flag and OPX connection
 * are reset. Events records every listener callback as a string in arrival order, so tests check
 * prefixes with has or compare exact slices of the log. newView builds a bare activity holding a
 * configured view, startCall calls and waits for the remote preview, and signIn walks the OPX menu
 * item through the identity and code dialogs. Most waits poll with waitFor; until is used where
 * the UI thread's queue must not run.
 */
package com.sydalia.ovx;

import static com.beltario.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.sydalia.ovx.example.OVXExampleActivity;
import com.sydalia.ovx.server.OPXServerStandIn;
import com.sydalia.ovx.server.OVXServerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.RemotePreviewView;

@RunWith(HttpsTestRunner.class)
public class OVXViewTest {
    /**
     * Implements both listeners. Each callback appends a fixed tag, plus its argument where a test
     * checks it.
     */
    static class Events implements OVXCallListener, OVXClickListener {
        final List<String> log = new ArrayList<String>();
        public void callStarted() { log.add("callStarted"); }
        public void recordedCallStart() { log.add("recordStart"); }
        public void recordedCallStop(String path) { log.add("recordStop " + path); }
        public void callEnded() { log.add("callEnded"); }
        public void callFailed() { log.add("callFailed"); }
        public void opxConnectionReady() { log.add("opxReady"); }
        public void opxConnectionFailed(String m) { log.add("opxFailed"); }
        public void opxConnectionClosed(int code, String reason) { log.add("opxClosed"); }
        public void opxAuthenticationFailed(String m) { log.add("authFailed"); }
        public void opxDidReceiveMessage(String m) { log.add("opx " + m); }
        public void callTerminated(String m) { log.add("terminated"); }
        public void ovxReceivedData(String m) { log.add("data " + m); }
        public void onNotificationEvent(String k, String v) { log.add("note " + k + "=" + v); }
        public void onPointerUp() { log.add("up"); }
        public void onDoubleClick() { log.add("double"); }
        public void onMove() { log.add("move"); }
        public void onScale() { log.add("scale"); }
        boolean has(String prefix) {
            // Scans a copy because callbacks may append from other threads while a waitFor loop
            // reads the log.
            for (String s : new ArrayList<String>(log)) if (s.startsWith(prefix)) return true;
            return false;
        }
    }

    final Events ev = new Events();
    Activity activity;
    OVXView view;

    @Before
    public void servers() {
        OVXServerStandIn.start();
        OPXServerStandIn.start();
        // callActive is static and the OPX connection is shared, so both would otherwise carry
        // over from the previous test.
        OVXView.callActive = false;
        OPXMessaging.disconnect();
    }

    OVXView newView(String key) {
        // Registers the key with a secret derived from it; the view sends the same secret below,
        // so replacing it breaks authentication.
        OVXServerStandIn.addApp(key, "secret-" + key);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new OVXView(activity);
        activity.setContentView(view);
        view.setApiKey(key);
        view.setApiSecret("secret-" + key);
        view.setOvxUserId("u" + System.nanoTime());
        view.setOvxUserName("User");
        view.setOvxGroupId("group");
        view.callListener = ev;
        view.clickListener = ev;
        return view;
    }

    void startCall() {
        // Creates a view with a fresh key only when none exists, so a test may configure its own
        // view first.
        if (view == null) newView("k" + System.nanoTime());
        view.call();
        // remotePreview is set once the call is up.
        waitFor(() -> view.remotePreview != null);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void enter(String text) {
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void signIn(OVXView v, Events e, String identity) {
        v.showOVXMenu();
        // The OPX item moves from index 1 to 4 during a call, because the in-call menu puts Exit,
        // the audio route, Full Screen and audio mute before it.
        shadowOf(dialog()).clickOnItem(v.isCallOn() ? 4 : 1);
        AlertDialog ask = dialog();
        enter(identity);
        // The code dialog replaces the identity dialog; waiting for a new latest dialog keeps the
        // code out of the old one.
        waitFor(() -> dialog() != ask);
        // sentCode returns the code the server issued for that identity.
        enter(OVXServerStandIn.sentCode(identity));
        waitFor(() -> e.has("opxReady"));
    }

    @Test
    public void exampleCallComesUpAndEnds() {
        OVXServerStandIn.addApp(OVXExampleActivity.API_KEY, OVXExampleActivity.API_SECRET);
        Activity example = Robolectric.buildActivity(OVXExampleActivity.class).setup().get();
        // The example activity creates its view itself, and the static ovx_instance exposes it.
        OVXView v = OVXView.ovx_instance;
        waitFor(() -> v.remotePreview != null);
        assertEquals("Call started", example.getTitle());
        String screen = v.screen_id;
        // The room must hold only the example user, named user@screen.
        assertEquals(Arrays.asList("example-user@" + screen), OVXServerStandIn.roomMembers(screen));
        assertEquals(Arrays.asList(v.layerId), OVXServerStandIn.layers(screen));
        View remote = v.remotePreview;
        while (!(remote.getParent() instanceof OVXView)) remote = (View) remote.getParent();
        assertSame(v, remote.getParent());
        // Child index 1 is the RemotePreviewView.
        assertTrue(v.getChildAt(1) instanceof RemotePreviewView);

        v.exitCall();
        // After exitCall both the layer list and the room must empty on the server.
        waitFor(() -> OVXServerStandIn.layers(screen).isEmpty() && OVXServerStandIn.roomMembers(screen).isEmpty());
        assertEquals("Call ended", example.getTitle());
        assertFalse(v.isCallOn());
    }

    @Test
    public void menuItemsDoWhatTheyName() {
        newView("k" + System.nanoTime());
        // A down then up on the view opens the menu; before a call it has three items.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertArrayEquals(new CharSequence[] {"Call", "OPX", "About"}, shadowOf(dialog()).getItems());
        AlertDialog menu = dialog();
        shadowOf(menu).clickOnItem(2);
        assertEquals("About", shadowOf(dialog()).getTitle());
        // Choosing an item dismisses the menu.
        assertTrue(shadowOf(menu).hasBeenDismissed());
        shadowOf(dialog()).clickOnItem(0);

        view.showOVXMenu();
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> view.remotePreview != null);
        assertTrue(ev.has("callStarted"));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean speaker = audio.isSpeakerphoneOn();
        // In the in-call menu, items 1, 2, 3 and 5 toggle speaker, full screen, audio mute and
        // video mute. The menu is reopened each time because choosing an item closes it.
        for (int item : new int[] {1, 2, 3, 5}) {
            view.showOVXMenu();
            shadowOf(dialog()).clickOnItem(item);
        }
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(audio.isMicrophoneMute());
        // Video mute sets a packet timer along with the flag; choosing item 5 again clears the
        // timer.
        assertTrue(view.isPacketTimerSet && view.videoMuted);
        view.showOVXMenu();
        // The labels now name the reverse actions. The audio route label depends on the speaker
        // state read before toggling.
        assertEquals(Arrays.asList("Exit", speaker ? "Speaker" : "Headset", "Full Screen", "Audio Unmute", "OPX",
                "Video Unmute", "About"), Arrays.asList(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(5);
        assertFalse(view.isPacketTimerSet);
        view.showOVXMenu();
        // Item 0 is Exit, which ends the call.
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> ev.has("callEnded"));
    }

    @Test
    public void recordingUrlReachesListener() {
        startCall();
        // HttpRequestTaskPhone takes the view and a command name; record_start sets recordedUrl
        // under /records/<screen_id>/.
        new HttpRequestTaskPhone(activity).execute(view, "record_start");
        waitFor(() -> ev.has("recordStart"));
        String url = view.recordedUrl;
        assertTrue(url, url.contains("/records/" + view.screen_id + "/"));
        new HttpRequestTaskPhone(activity).execute(view, "record_stop");
        waitFor(() -> ev.has("recordStop"));
        // The stop callback must carry the same URL that start produced.
        assertTrue(ev.log.contains("recordStop " + url));
        assertFalse(view.recording);
    }

    @Test
    public void layersSwitchLayOutAndDialOut() {
        startCall();
        String screen = view.screen_id;
        // isSwitchLayer stays true while a layer request is pending.
        view.switchLayer(view.getLayerId(), "switch_layer");
        waitFor(() -> !view.isSwitchLayer);
        assertEquals(view.getLayerId(), OVXServerStandIn.activeLayer(screen));

        // modify_layer with 2 and side must set the server layout to 2:side and the active layer
        // back to 0.
        new HttpRequestTaskPhone(activity).execute(view, "modify_layer", "2", "side");
        waitFor(() -> "0".equals(OVXServerStandIn.activeLayer(screen)) && !view.isSwitchLayer);
        assertEquals("2:side", OVXServerStandIn.layout(screen));

        // Dial-out requires callMode and added_dialoutlayer before add_layer. The last argument
        // keys the new layer in dialoutLayers.
        view.callMode = "dial-out";
        view.added_dialoutlayer = true;
        new HttpRequestTaskPhone(activity).execute(view, "add_layer",
                "<ovxRequest><add layerType='SIP OUT'><src location='sip:+3212345@ovx.me'/></add></ovxRequest>", "+3212345");
        waitFor(() -> view.dialoutLayers != null);
        assertTrue(OVXServerStandIn.layers(screen).contains(view.dialoutLayers.get("+3212345")));
    }

    @Test
    public void dataChannelMessagesReachListener() {
        startCall();
        // NodeWeb keeps a static WebView loaded with the broadcast URL. Messages arrive as URL
        // loads caught by shouldOverrideUrlLoading, with sender, type and data in the query.
        WebView web = NodeWeb.data_connect_webview;
        assertEquals(view.getBroadcastUrl(), shadowOf(web).getLastLoadedUrl());
        String base = "http://messages.example/?sender=s&type=";
        // A control message's data mute%3Aon decodes to key mute and value on, which go to
        // onNotificationEvent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "control&data=mute%3Aon");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "chat&data=hi");
        // Skips the entry logged while starting the call; the chat message left no entry because
        // chat_cond was not yet enable.
        assertEquals(Arrays.asList("note mute=on"), ev.log.subList(1, ev.log.size()));
        view.chat_cond = "enable";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "chat&data=hi");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "info&data=x");
        // With chat_cond set to enable, chat and info messages reach ovxReceivedData as the raw
        // query string.
        assertEquals(Arrays.asList("data sender=s&type=chat&data=hi", "data sender=s&type=info&data=x"),
                ev.log.subList(2, ev.log.size()));
    }

    @Test
    public void identitiesSignedInByCodeChatThroughOpx() throws Exception {
        newView("k" + System.nanoTime());
        // Chatting before OPX sign-in only shows a dialog asking to connect.
        OPXMessaging.register_chat(view, "nobody", "hi");
        assertEquals("Please Connect to OPX .", shadowOf(dialog()).getItems()[0]);
        OVXView alice = view;
        Events aliceEvents = ev;
        String a = "alice" + System.nanoTime() + "@mail.example";
        signIn(alice, aliceEvents, a);
        assertTrue(alice.opx_registered);

        Events bobEvents = new Events();
        // Bob shares alice's key and so the same server app. Only his call listener is replaced;
        // his click listener is still ev.
        OVXView bob = newView(alice.getApiKey());
        bob.callListener = bobEvents;
        OVXView.askOpxIdentity(bob);
        enter("bob@mail.example");
        waitFor(() -> shadowOf(dialog()).getMessage().toString().contains("code sent"));
        // An extra digit makes the code wrong, which must fail authentication and leave
        // opx_registered false.
        enter(OVXServerStandIn.sentCode("bob@mail.example") + "1");
        waitFor(() -> bobEvents.has("authFailed"));
        assertFalse(bob.opx_registered);
        signIn(bob, bobEvents, "bob@mail.example");
        // The signed-in identity is saved in the static prefs.
        assertEquals("bob@mail.example", OVXView.prefs.getString("Authentication_Id", ""));

        OPXMessaging.register_chat(bob, a, "hello alice");
        // Incoming OPX messages are logged after the "opx " tag as JSON text.
        waitFor(() -> aliceEvents.has("opx {"));
        assertTrue(aliceEvents.log.toString().contains("hello alice"));
        OPXMessaging.register_chat(bob, "nobody", "hi");
        waitFor(() -> bobEvents.has("opx {"));
        // A chat to an unknown identity comes back to the sender with 404 in it.
        assertTrue(bobEvents.log.toString().contains("404"));
        OPXMessaging.disconnect();
        waitFor(() -> bobEvents.has("opxClosed"));

        Events quick = new Events(); // registered, then closed before the UI thread reports the registration
        bob.callListener = quick;
        OVXView.askOpxIdentity(bob);
        enter("bob@mail.example");
        waitFor(() -> shadowOf(dialog()).getMessage().toString().contains("code sent"));
        enter(OVXServerStandIn.sentCode("bob@mail.example"));
        shadowOf(Looper.getMainLooper()).idle(); // the click
        // until does not idle the main looper, so opx_registered turns true before the UI thread
        // reports it. Disconnecting in that gap must still give exactly opxReady then opxClosed.
        until(() -> bob.opx_registered);
        OPXMessaging.disconnect();
        until(() -> !bob.opx_registered);
        waitFor(() -> quick.has("opxClosed"));
        assertEquals(Arrays.asList("opxReady", "opxClosed"), quick.log);
    }

    /* Waits for cond without running the UI thread's queue. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        // Polls every 10 ms and gives up after 3000 tries, about 30 seconds, without failing.
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) Thread.sleep(10);
    }

    @Test
    public void networkLossEndsCall() {
        startCall();
        // Signs in to OPX during the call so the network loss can be seen ending both.
        signIn(view, ev, "net" + System.nanoTime());
        String screen = view.screen_id;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast simulates losing the network. The
        // view must end the call, leave the room and drop OPX.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ev.has("callEnded") && OVXServerStandIn.roomMembers(screen).isEmpty());
        assertTrue(ev.has("terminated") && ev.has("opxFailed"));
        assertFalse(view.opx_registered || view.isCallOn());
    }

    @Test
    public void serverErrorsFailOrRetryTheCall() {
        // With a wrong secret the call fails and an Error dialog appears.
        newView("k" + System.nanoTime()).setApiSecret("wrong");
        view.call();
        waitFor(() -> ev.has("callFailed"));
        assertEquals("Error", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog().isShowing());

        view.setApiSecret("secret-" + view.getApiKey());
        view.maxLayers = 0; // the server's reason for refusing carries a comma
        AlertDialog before = dialog();
        // The refusal also shows an Error dialog, and the call never reports started.
        view.call();
        waitFor(() -> dialog() != before);
        assertEquals("Error", shadowOf(dialog()).getTitle());
        assertFalse(ev.has("callStarted"));

        view.maxLayers = 4;
        // Marks the key busy for one request; startCall must still end with the call started.
        OVXServerStandIn.busy(view.getApiKey(), 1);
        startCall();
        assertTrue(ev.has("callStarted"));
    }

    @Test
    public void remotePreviewGesturesReachClickListener() {
        startCall();
        RemotePreviewView remote = (RemotePreviewView) view.getChildAt(1);
        // Touch points sit 20 px past the preview's static offsets.
        float x = RemotePreviewView.offsetX + 20, y = RemotePreviewView.offsetY + 20;
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same time and spot make a double tap; each up also reports
        // onPointerUp.
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(ev.has("up") && ev.has("double"));
        x = RemotePreviewView.offsetX + 20;
        y = RemotePreviewView.offsetY + 20;
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 60 px move in both axes must register as a move.
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 60, y + 60, 0));
        assertTrue(ev.has("move"));
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        p[0].id = 0;
        // A six-step pinch: fingers start 100 px apart and spread 80 px per step, reaching 500 px
        // at step 5. Step 0 is the pointer-down for index 1.
        for (int step = 0; step < 6; step++) {
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = x - 50 - 40 * step; c[0].y = y;
            c[1].x = x + 50 + 40 * step; c[1].y = y;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Event time advances 20 ms per step.
            remote.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(ev.has("scale"));
    }
}
