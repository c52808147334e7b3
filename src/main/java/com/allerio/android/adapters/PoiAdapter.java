package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.DbHelper;
import com.allerio.android.utils.string.StringUtils;

/**
 * Our specialised adapter implementation for displaying data related to 
 * points of interest. Will display the text columns and also the image column by 
 * loading the image asynchronously. For this reason, this is only for
 * use within a ListView.
 *
 */
public class PoiAdapter extends ImageIndexedCursorAdapter {

    /**
     * to and from pair up by index: "name" fills R.id.name and "thumbUrl" fills R.id.photo.
     */
    private static final int to [] = new int [] {R.id.name, R.id.photo, };
    private static final String from [] = new String [] { "name", "thumbUrl", };
    private Cursor mCursor;
    public boolean showImage = true;
    public int mImagePlaceholder; 

    public PoiAdapter(Context context, Cursor c, boolean showImage, long namespace) {
        super(context, R.layout.list_item_poi, c, from, to, "name", showImage, R.drawable.image_placeholder, namespace);
        mImagePlaceholder = R.drawable.image_placeholder;
        mCursor = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        // Replaces the row view's tag with the "id" column of mCursor's current row, read after
        // super.getView has bound the row.
        view.setTag(DbHelper.getStringFromDb(mCursor, "id"));
        
        String location = getAddressString();
        TextView tvLocation = (TextView) view.findViewById(R.id.location);
        tvLocation.setText(location);
        
        return view;
    }
    
    /**
     * Trims both parts and joins the address line and postcode with ", ", e.g. "A " and " B" give
     * "A, B". A postcode without an address line gives "".
     */
    private String getAddressString() {
        String address1 = DbHelper.getStringFromDb(mCursor, "address_address1");
        String address2 = DbHelper.getStringFromDb(mCursor, "address_postCode");
        String result = "";
        
        if (StringUtils.has(address1)) {
            // We have postcode as well
            if (StringUtils.has(address2))
                result = address1.trim() + ", " + address2.trim();
            else
                result = address1.trim();
        }
        
        return result;
    }


    @Override
    public final int getCount() {
        // Counts the cursor passed to the constructor.
        return mCursor.getCount();
    }
}
