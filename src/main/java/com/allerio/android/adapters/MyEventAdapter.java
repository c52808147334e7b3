/*
 * Lists modules, each with an icon, a label and a badge count, using a view holder kept in each
 * row's tag. Every getView starts an AsyncTask. Its background step runs the module's
 * performBadgeCount off the UI thread, and its post-execute step calls holder.process on the UI
 * thread with a fade-in animation shared by all rows.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.ui.badgecount.BadgeTextViewHolder;

import java.util.ArrayList;

public class MyEventAdapter extends ArrayAdapter<MitaTiaModule> {
    /**
     * The same list instance that backs the ArrayAdapter, so changes made through either are seen
     * by both.
     */
    final ArrayList<MitaTiaModule> mModules;
    final Context mContext;
    private final Animation mAnimation;

    public MyEventAdapter(Context context, ArrayList<MitaTiaModule> nodes) {
        super(context, R.layout.list_item_icon_text, nodes);
        mModules = nodes;
        mContext = context;
        // Loaded once and shared by every row's badge update.
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       BadgeTextViewHolder holder;
       MitaTiaModule module = mModules.get(position);
       
       if (convertView == null) {
           LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
           holder = new BadgeTextViewHolder();
           holder.ib = (ImageView) convertView.findViewById(R.id.icon);
           holder.tv = (TextView) convertView.findViewById(android.R.id.text1);
           holder.badgeTv = (TextView) convertView.findViewById(R.id.badge_count);
           // Storing the holder lets recycled rows skip the findViewById lookups.
           convertView.setTag(holder);   
       } else {
           holder = (BadgeTextViewHolder) convertView.getTag();
       }
       
       // Set before the task starts, because the background step reads the module from the holder.
       holder.module = module;
       holder.ib.setImageResource(module.getIconDrawable());
       holder.tv.setText(module.getLabelString());
       
       // Kick off the badge count task
       new DisplayBadgeCount().execute(holder);

       return convertView;
    }
   
    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so only the
     * second step may touch views.
     */
    public class DisplayBadgeCount extends AsyncTask<BadgeTextViewHolder, Integer, BadgeTextViewHolder> {
        @Override
        protected BadgeTextViewHolder doInBackground(BadgeTextViewHolder... holders) {
            // Only the first holder is used; getView always passes exactly one.
            BadgeTextViewHolder holder = holders[0];
            holder.module.performBadgeCount();
            return holder;
        }

        @Override
        protected void onPostExecute(BadgeTextViewHolder holder) {
            holder.process(mContext, mAnimation);
        }
    }
}
