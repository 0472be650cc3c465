/*
 * Runs the app end to end against the three local servers from its rules and prints the visible
 * text of each screen. After logging in, it waits for the splash screen to finish and builds
 * MainActivity from the intent the splash started. It then clicks each tab in turn. For each one
 * it waits until the tagged fragment is visible, waits 1.5 seconds more, and then prints the
 * fragment's view tree.
 */
package com.zalvotec.who;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.who.activity.MainActivity;
import com.zalvotec.who.login.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: it does the host's part. It starts the API server stand-in, the MQTT broker
 * and the XMPP side with the data in stubs/data, opens the launcher under Robolectric through the
 * real App, logs in with the phone account of that data, and prints what each screen shows as it
 * opens the four tabs. Run it with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Each rule writes its own hosts into the same preferences file, so together they point the
     * app at all three servers.
     */
    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("chat");
    @Rule
    public XmppRule xmpp = new XmppRule();

    @Test
    public void start() throws Exception {
        // account.json supplies the phone number and password typed into the login form. The data
        // object of register.json supplies uid, passwd and name.
        JSONObject account = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/account.json").toPath()), "UTF-8"));
        JSONObject user = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/api/account/register.json").toPath()), "UTF-8"))
                .getJSONObject("data");
        // Creates that uid with its passwd on the XMPP server before the app logs in.
        xmpp.room.register(user.getString("uid"), user.getString("passwd"));

        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Launcher: " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

        ((EditText) splash.findViewById(R.id.phone)).setText(account.getString("phone"));
        ((EditText) splash.findViewById(R.id.password)).setText(account.getString("password"));
        // The wait ends once the splash is finishing. Only then is the intent it started read from
        // its shadow.
        splash.findViewById(R.id.login).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent home = shadowOf(splash).getNextStartedActivity();
        System.out.println("Logged in as " + user.getString("name") + " (uid " + user.getString("uid") + ")");

        // Built from the splash's intent, so any extras it carries reach MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Each pair is a view id name and a fragment tag. The ids are looked up by name at run
        // time through getIdentifier.
        String[][] tabs = {{"entry_tab_btn", "entry_fragment"}, {"message_tab_btn", "message_fragment"},
                {"feed_tab_btn", "feed_fragment"}, {"profile_tab_btn", "profile_fragment"}};
        for (final String[] tab : tabs) {
            main.findViewById(main.getResources().getIdentifier(tab[0], "id", main.getPackageName())).performClick();
            // xmpp.waitFor is used instead of ServerRule.waitFor so that XMPPService intents
            // started by a tab are also delivered.
            xmpp.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab[1]);
                    return fragment != null && fragment.isVisible();
                }
            });
            settle(main);
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab[1]);
            print("Tab: " + fragment.getClass().getSimpleName(), fragment.getView());
        }
    }

    /**
     * Lets the tab's requests come back before it is printed.
     */
    private void settle(Activity activity) throws Exception {
        // The wait always lasts 1500 ms. During it, xmpp.waitFor keeps delivering service intents
        // and running the main looper.
        final long until = System.currentTimeMillis() + 1500;
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    private static void print(String title, View root) {
        StringBuilder out = new StringBuilder("== ").append(title).append('\n');
        collect(root, out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint only for an EditText. An empty EditText with
            // the hint "Phone" prints "Phone", while an empty TextView prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : (view instanceof EditText ? text.getHint() : null);
            if (shown != null && shown.toString().trim().length() > 0) {
                // Newlines are replaced so each view takes one output line.
                out.append("  ").append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
