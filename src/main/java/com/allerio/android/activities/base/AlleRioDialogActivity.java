package com.allerio.android.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;

/**
 * Small dialog-styled screen that shows the "message" extra, e.g. why an item may not be opened
 * or marked, and closes on OK.
 */
public class AlleRioDialogActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            ((TextView) findViewById(R.id.message)).setText(extras.getString("message"));
        }
    }

    public void onOKClick(final View v)
    {
        finish();
    }
}
