package com.allerio.android.fragments.mapping;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.UIUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Keeps one main marker so later camera moves can target it. Most methods call getMap() unchecked,
 * so the map must be available.
 */
public class GmMapFragment extends SupportMapFragment
{

	private Marker mMainMarker;

	/**
	 * Returns null if the map is unavailable or adding the marker throws, for example on a null
	 * address.
	 */
	public Marker addMainMarker(final Address addr, final String title, final String snippet)
	{
		Marker marker = null;

		if (getMap() != null)
		{
			try
			{
				// Only the reference is replaced; a marker added earlier is not removed here.
				mMainMarker = getMap().addMarker(new MarkerOptions().position(new LatLng(addr.getLatitude(), addr.getLongitude())).title(title).snippet(snippet));

				marker = mMainMarker;
			}
			catch (final Exception e)
			{
				// Empty Catch
			}

		}

		return marker;
	}

    /**
     * Overloaded version of addMainMarker() that takes a LatLng as the lat and lng.
     *
     *
     * @param p
     * @param title
     * @param snippet
     * @return
     */
    public Marker addMainMarker(final LatLng p, final String title, final String snippet)
    {
        Marker marker = null;

        if (getMap() != null)
        {
            try
            {
                mMainMarker = getMap().addMarker(new MarkerOptions().position(p).title(title).snippet(snippet));
                marker = mMainMarker;
            }
            catch (final Exception e)
            {
                // Empty Catch
            }
        }

        return marker;
    }

    /**
     * A null location only logs a warning, and the camera stays where it is.
     */
    public void animateTo(final Location loc)
    {

        if (loc != null)
        {
            final CameraPosition cp = getCamera(loc);
            getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);
        }
        else
        {
            Log.w("MitaTia", "^ GMMAP: Location is Null!");
        }
    }

    /**
     * Animates the camera so that the user's location and, if known, the main marker are both visible.
     */
	public void focusOnMyLocationAndCentreMarker()
	{
        // Can be null, for example before the first location fix.
        final Location loc = getMap().getMyLocation();
        final ArrayList<LatLng> coordArray = new ArrayList<LatLng>();
        if (loc != null)
        {
            coordArray.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }

        // the marker is only added if there is a marker with a position and the user's location is known
        if (mMainMarker != null && mMainMarker.getPosition() != null)
        {
            // Without a known user location the list stays empty, so ensurePointVisibility leaves
            // the camera unmoved.
            if(coordArray.size() > 0)
            {
                coordArray.add(new LatLng(mMainMarker.getPosition().latitude, mMainMarker.getPosition().longitude));
            }
        }

        ensurePointVisibility(coordArray);
	}

    /**
     * Null or empty input does nothing. LatLngBounds.Builder.build() throws when no point has been
     * included.
     */
    public void ensurePointVisibility(ArrayList<LatLng> pointsToMakeVisible)
    {

        if (pointsToMakeVisible != null)
        {
            Log.w("MitaTia", "^ GMMAP: ensurePointVisibility() " + pointsToMakeVisible.size());
            if(pointsToMakeVisible.size() >= 1)
            {
                final LatLngBounds.Builder builder = LatLngBounds.builder();
                for (final LatLng p : pointsToMakeVisible)
                {
                    builder.include(p);
                }

                // Padding is 50 dp converted to pixels. newLatLngBounds with padding needs the map
                // view to be laid out already, or it throws.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), UIUtils.dipToPixels(50, getActivity()));
                getMap().animateCamera(cu);
            }
        }
    }

	public void focusOnMarker()
	{
		if (mMainMarker == null)
        {
            Log.d("MitaTia", "^ GMMAP: focusOnMarker() Marker is Null!");
        }
		else
		{
			// Uses the same fixed 15.5 zoom as every getCamera overload.
			final CameraPosition cp = getCamera(mMainMarker.getPosition());
			getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);
		}
	}

	public void focusOnMyLocation()
	{
		final Location loc = getMap().getMyLocation();
        animateTo(loc);
    }

	/**
	 * Any exception, such as a null address, falls back to latitude 0, longitude 0 at the same
	 * zoom.
	 */
	public CameraPosition getCamera(final Address addr)
	{
		CameraPosition cameraPosition;

		try
		{
			cameraPosition = new CameraPosition.Builder().target(new LatLng(addr.getLatitude(), addr.getLongitude())).zoom(15.5f).build();
		}
		catch (final Exception e)
		{
			cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(15.5f).build();
		}

		return cameraPosition;
	}

	private CameraPosition getCamera(final LatLng p)
	{
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(p).zoom(15.5f).build();
		return cameraPosition;
	}

	/**
	 * lat and lng are unboxed, so a null argument throws.
	 */
	public CameraPosition getCamera(final Double lat, final Double lng)
	{
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(15.5f).build();
		return cameraPosition;
	}

	/**
	 * loc must not be null; animateTo checks this before calling.
	 */
	public CameraPosition getCamera(final Location loc)
	{
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(loc.getLatitude(), loc.getLongitude())).zoom(15.5f).build();
		return cameraPosition;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Adds a placeholder entry before super runs, so the saved state bundle is never empty.
		outState.putString("fixForBug#19211", "possibleFixForBug#19211");
		super.onSaveInstanceState(outState);
	}

	public void setIndoorEnabled(final boolean isEnabled)
	{
		getMap().setIndoorEnabled(isEnabled);
	}

	/**
	 * Sets the type of map tiles that should be displayed.
	 * 
	 * @param mapType
	 *            - May be one of the following:
	 *            <ul>
	 *            <li>{@link GoogleMap#MAP_TYPE_NORMAL} - typical road map. Roads, some features built by humans, and important natural features like rivers are rendered. Road and feature labels are also visible.</li>
	 *            <li>{@link GoogleMap#MAP_TYPE_HYBRID} - satellite photograph data with road maps added. Road and feature labels are also visible.</li>
	 *            <li>{@link GoogleMap#MAP_TYPE_SATELLITE} - satellite photograph data. Road and feature labels are not visible.</li>
	 *            <li>{@link GoogleMap#MAP_TYPE_TERRAIN} - topographic data. The map includes colors, contour lines and labels, and perspective shading.</li>
	 *            <li>{@link GoogleMap#MAP_TYPE_NONE} - no tiles.</li>
	 *            </ul>
	 */
	public void setMapType(final int mapType)
	{
		getMap().setMapType(mapType);
	}

	public void setup()
	{
        // Shows the user's location but hides the built-in button, so callers move the camera with
        // focusOnMyLocation.
        getMap().setMyLocationEnabled(true);
		getMap().getUiSettings().setMyLocationButtonEnabled(false);
		getMap().getUiSettings().setCompassEnabled(true);
	}

}
