// The app's start in its host (not a test of it): starts the CliXzz back-end stand-in, launches the
// launcher activity MainActivity under Robolectric and prints what the screen shows.
// Run: mvn -q test -Dtest=StartApp
package com.beltario;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.activity.MainActivity;
import com.beltario.backend.CliXzzBackEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        CliXzzBackEnd.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        System.out.println("CliXzz started: " + main.getClass().getSimpleName() + " shows");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? "\"" + t.getText() + "\"" : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + " " + text);
        } else if (!(v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
