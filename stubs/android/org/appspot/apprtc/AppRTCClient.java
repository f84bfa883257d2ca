// Stand-in for the WebRTC media client (the AppRTC room client and its peer connection) behind OVXView.apprtc:
// WebRTC's native engine can't run on this JVM. It joins and leaves the call's room on the OVX media server
// (POST <address>/room/join with user, pass, screen; POST <address>/room/leave with user, screen) and reports
// when the call is up or has failed. It carries no audio or video.
package org.appspot.apprtc;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AppRTCClient {
    public interface Events {
        void onConnectedToRoom();

        void onChannelError(String description);
    }

    private final Events events;
    private String address, userId, screenId;
    private boolean videoEnabled = true;

    public AppRTCClient(Events events) {
        this.events = events;
    }

    public void connectToRoom(String address, String userId, String roomPass, String screenId) {
        this.address = address;
        this.userId = userId;
        this.screenId = screenId;
        new RoomTask(true).execute(address + "/room/join", "user=" + enc(userId) + "&pass=" + enc(roomPass) + "&screen=" + enc(screenId));
    }

    public void disconnectFromRoom() {
        if (address == null) return;
        new RoomTask(false).execute(address + "/room/leave", "user=" + enc(userId) + "&screen=" + enc(screenId));
        address = null;
    }

    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private class RoomTask extends AsyncTask<String, Void, String> {
        private final boolean join;

        RoomTask(boolean join) {
            this.join = join;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(params[0]).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(params[1].getBytes("UTF-8"));
                }
                int status = c.getResponseCode();
                c.disconnect();
                return status == 200 ? null : "room answered " + status;
            } catch (Exception e) {
                return String.valueOf(e);
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (!join) return;
            if (error == null) events.onConnectedToRoom();
            else events.onChannelError(error);
        }
    }
}
