package com.allerio.android.activities.multievent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.base.AlleRioDialogActivity;

/**
 * Shown when the data for another event could not be fetched or switched to. It shows the
 * "message_extra" text; OK (or back) returns to the home screen, which was closed for the switch.
 */
public class MultiEventTransformErrorActivity extends AlleRioDialogActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message_extra"));
    }

    @Override
    public void onOKClick(final View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        AlleRioActivity.goHome(this);
        finish();
    }
}
