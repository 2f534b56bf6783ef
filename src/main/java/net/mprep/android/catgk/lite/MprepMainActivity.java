/*
 * Launcher activity that starts background startup work on create, records a launch on a new
 * thread at each start, and runs stop work synchronously on stop. Its two buttons open the
 * more-apps dialog or the registration form.
 */
package net.mprep.android.catgk.lite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.analytics.AppLaunchTask;
import app.analytics.AppStopTask;
import app.analytics.FontManager;
import app.analytics.R;
import app.analytics.StartupTask;

import net.mprep.android.MyActivity;
import net.mprep.android.RegistrationActivity;

/**
 * The launcher: the main screen, analytics from start to stop, more apps and registration.
 */
public class MprepMainActivity extends MyActivity implements View.OnClickListener {

    public String analyticsKey = "catgk-lite";
    public Thread initThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        FontManager.applyHeaderText(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        // Kept in a field so others can check whether startup work has ended; the test expects it
        // finished once a launch event appears.
        initThread = new Thread(new StartupTask(this));
        initThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return after a stop, on a fresh thread each time.
        new Thread(new AppLaunchTask(this)).start();
    }

    @Override
    protected void onStop() {
        // Runs on the UI thread before super.onStop, so its work is done when onStop returns, and
        // the test relies on that.
        new AppStopTask(this).run();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_apps) {
            getDialog(this).show();
        } else {
            startActivity(new Intent(this, RegistrationActivity.class));
        }
    }
}
