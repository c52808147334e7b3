/*
 * Backs a searchable, letter-indexed list of apps, with each row showing the title, namespace and
 * locale. Rows whose namespace equals the device's namespace are drawn with a featured background.
 * The constructor sorts the given list by title, ignoring case, keeps it as both the full list
 * (mItems) and the shown list (mSubItems), and builds the section index from it. The filter
 * searches mItems and swaps its result into mSubItems; calculateIndex then rebuilds the sections
 * and notifyDataSetChanged redraws. getCount, getItem and getView read mSubItems. Icons load
 * through ImageLoader, whose thread is stopped in finalize.
 */
package com.allerio.android.adapters.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.container.gson.AppsGsonModel;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProoferAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    private Filter mFilter;
    /**
     * The full sorted list the filter searches; it is the caller's own list, sorted in place, and
     * starts out as the same object as mSubItems.
     */
    private List<AppsGsonModel>  mItems;
    /**
     * The list currently shown, replaced by each filter result.
     */
    private List<AppsGsonModel>  mSubItems;
    final String TAG = this.getClass().getName();
    
    
    private final Context mContext;
    private final ImageLoader imageLoader;
    private final long namespace;
    
    //alphaIndex
    private Map<String, Integer> alphaIndexer;
    /**
     * Section labels in sorted order; alphaIndexer maps each label to the first position in
     * mSubItems whose title starts with it.
     */
    private String[] sections;
    
    /**
     * Constructor
     * @param context Interface to global Information about an application environment
     * @param appsList List of items for the list adapter
     * @param namespace The namespace represented by this device.
     */
    public ProoferAdapter(final Context context, final List<AppsGsonModel> appsList, final long namespace) {
        mItems = new ArrayList<AppsGsonModel>();
        //sort list
        Collections.sort(appsList, new CustomComparator());
        mSubItems = appsList;
        mItems = mSubItems;
        mContext = context;
        this.imageLoader = new ImageLoader(mContext,"");
        this.namespace = namespace;
        alphaIndexer = new ConcurrentHashMap<String, Integer> ();
        calculateIndex();
  
    }
    
    //Order apps by title, ignoring case
    public class CustomComparator implements Comparator<AppsGsonModel> {
        
       
        @Override
        public int compare(AppsGsonModel appsobject1, AppsGsonModel appsobject2) {
           // Uses compareToIgnoreCase, so titles that differ only in case sort next to each other.
           return  appsobject1.getAppTitle().compareToIgnoreCase(appsobject2.getAppTitle());
        }
    }
    
    public synchronized void calculateIndex ( ) {
        alphaIndexer.clear();
        final int size = mSubItems.size();
        // Walks from the end so each put overwrites the entry with a smaller index, leaving each
        // letter's first position. Example: titles Alpha, apple, Beta give A mapped to 0 and B
        // mapped to 2.
        for ( int i = size -1 ; i >= 0 ; i-- ) {
            final String title  = mSubItems.get(i).getAppTitle();
            String letter;
            try {
                // A title goes under "#" when its first character parses as an integer; any other
                // title uses its upper-cased first character.
                Integer.valueOf( title.substring ( 0 , 1 ) );
                letter = "#";
            } catch (NumberFormatException e) {
                letter = title.toUpperCase ( ).substring ( 0 , 1 );
            }
            alphaIndexer.put( letter , i);
            
        }
        
        final Set <String> keys = alphaIndexer.keySet ( );
        Iterator < String> it = keys.iterator ( );
        final ArrayList <String> keyList = new ArrayList < String > ( );
        while ( it.hasNext ( ) ) {
            final String key = it.next( );
            keyList.add ( key );
        }
      
        
        // Natural String order puts "#" before the letters, because its character code is lower.
        Collections.sort ( keyList );

        sections = new String [ keyList.size ( ) ];
        keyList.toArray ( sections );
    }
    
    @Override
    protected void finalize ( ) throws Throwable {
       // Stops the image loader's thread when the adapter is garbage-collected.
       imageLoader.stopThread();
        super.finalize();
    }
   
    @Override
    public int getCount() {
        return mSubItems.size();
    }

    @Override
    public AppsGsonModel getItem(int position) {
        return mSubItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final AppsGsonModel event = mSubItems.get(position);
        if (v == null) {
            final LayoutInflater vi =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_proofer_app, null);
        }
        if (event != null) {
            final   TextView line1 = (TextView) v.findViewById(R.id.name);
            final   TextView line2 = (TextView) v.findViewById(R.id.location);
            final   TextView line3 = (TextView) v.findViewById(R.id.description);
            final   ImageView icon = (ImageView) v.findViewById(R.id.photo);
            final String locale = event.getLocale();
            line1.setText(event.getAppTitle().trim());
            // Namespace and locale are rewritten on every bind, and the locale is cleared when
            // absent, so a recycled row shows no stale text.
            line2.setText("Namespace: " + String.valueOf(event.getNamespace()));
            
            if(StringUtils.has(locale)) {
                line3.setText("Locale: " + locale);   
            }else{
                line3.setText(null);
            } 
            v.findViewById(R.id.favourite_star).setVisibility(View.GONE);
            // Rows for the device's own namespace get the featured selector; all others get the
            // plain one.
            if(event.getNamespace() == namespace) {
                v.setBackgroundResource(R.drawable.list_item_background_selector_featured);
            } else {
                v.setBackgroundResource(R.drawable.list_item_background_selector);
            }
            setIcon(icon,event);
          
            v.setTag(event);
        }
        return v;
    }

    /**
     * 
     * @param iv ImageView
     * @param event {@link AppsGsonModel}
     */
    private void setIcon(final ImageView iv, final AppsGsonModel event) {
        // The placeholder shows first. With a URL, the image view's tag is set to that URL before
        // the loader is asked for it. Without one, the tag is cleared, the loader is called with
        // null and the default proofer icon is set.
        iv.setImageResource(R.drawable.image_placeholder);
        if(StringUtils.has(event.getIconURL())) {
            iv.setTag(event.getIconURL());
            imageLoader.displayImage(event.getIconURL(), iv);
        } else {
            iv.setTag(null);
            imageLoader.displayImage(null, iv);
            iv.setImageResource(R.drawable.ic_menu_proofer);
        }
    }
    

    @Override
    public int getPositionForSection(int section) {
          // Looks up the label for the section index and returns the first position calculateIndex
          // recorded for it.
          String letter = sections[section];
          return alphaIndexer.get ( letter );
    }

    @Override
    public int getSectionForPosition(int position) {
        //Do nothing
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }
    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later filter call.
        if (mFilter == null) {
            mFilter = new ProoferFilter();
        }
        return mFilter;
    }
    
       
    private class ProoferFilter extends Filter {
        
      
        /**
         * Runs on the UI thread with the result of performFiltering: the shown list is swapped,
         * the index is rebuilt from it, and the view is told to redraw.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //Set the items based on the searched results
            mSubItems = (List<AppsGsonModel> ) results.values;
            calculateIndex();
            notifyDataSetChanged();
        }

        @SuppressWarnings("boxing")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A non-empty query keeps an item if its namespace digits contain the query as typed,
            // or if its title contains the query ignoring case. A null or empty query returns
            // mItems itself, so the full sorted list comes back. Example: the query "12" matches
            // namespace 3120 and also the title "Top 12".
            FilterResults results = new FilterResults();
            List<AppsGsonModel> resultsList = new ArrayList<AppsGsonModel>();
            //Check if search value isn't null or empty then search through the list
            if(constraint != null && constraint.toString().length() > 0) {
                // Iterates mItems rather than mSubItems, so each search starts from the full list
                // instead of narrowing the last result.
                for (int sub = 0;sub<mItems.size();sub++) {
                    AppsGsonModel mItem =  mItems.get(sub);
                    if(String.valueOf(mItem.getNamespace()).contains(constraint) ) {
                        resultsList.add(mItem);
                    }
                    else if(mItem.getAppTitle().toLowerCase().contains(constraint.toString().toLowerCase())){
                        resultsList.add(mItem);
                    }
                }
                results.values = resultsList;
                results.count = resultsList.size();
            } else {
                synchronized(mItems) {
                    results.values = mItems;
                    results.count = mItems.size();
                }
            }
            return results;
        }
    }
    
}
