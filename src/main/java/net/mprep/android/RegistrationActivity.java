/*
 * Registration form activity: the submit button reads the four text fields and pushes a
 * confirmation panel built from them.
 */
package net.mprep.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.analytics.R;
import app.analytics.RegistrationConfirmFragment;

/**
 * The details form; its button shows what was typed in the confirmation panel.
 */
public class RegistrationActivity extends MyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        // Only the submit button registers this listener, so onClick does not check the view id.
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Arguments are page 0, then name, city, mobile and email in that order, all read at click
        // time.
        showPanel(RegistrationConfirmFragment.newInstance(0, text(R.id.nameEditText), text(R.id.cityEditText),
                text(R.id.mobileEditText), text(R.id.emailEditText)));
    }
}
