/*
 * Shows a page telling the user that Google Play services are missing, with a button that opens
 * the market listing for the services package. The page uses the shared text-and-button layout,
 * and the click is routed through the base class's activity launcher.
 */
package com.allerio.android.fragments.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.intents.IntentFactory;

public class GoogleServicesNeededFragment extends AlleRioFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The attachToRoot flag is false because the fragment manager adds the returned view to
		// the container itself.
		final View page = inflater.inflate(R.layout.page_generic_text_and_button, container, false);
		((TextView)page.findViewById(R.id.text)).setText(getString(R.string.google_play_services_missing));
		final Button getMarketButton = (Button) page.findViewById(R.id.button);
		getMarketButton.setText(getString(R.string.get_google_play_services));
		getMarketButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
                // The package name is handed to IntentFactory, which builds the market intent for
                // that listing.
                final Intent intent = IntentFactory.getMarketIntent("com.google.android.gms");
                startActivityCarefully(getActivity(), intent);
			}
		});

		return page;
	}
}
