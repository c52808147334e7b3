/*
 * Shows modules as list rows with an icon, a label and a badge count text. getView binds the icon
 * and label at once and stores the module in a BadgeTextViewHolder kept as the row's tag. It then
 * starts a DisplayBadgeCount task, which runs performBadgeCount in the background and calls the
 * holder's process on the UI thread with the shared fade-in animation.
 */
package com.allerio.android.adapters.other;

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

/**
 * Adapter for displaying the badge count next to the
 * {@link MitaTiaModule}s label.
 *
 */
public class MyEventAdapter extends ArrayAdapter<MitaTiaModule> {
    final ArrayList<MitaTiaModule> mModules;
    final Context mContext;
    /**
     * Loaded once in the constructor and shared by every badge task.
     */
    private final Animation mAnimation;
    public MyEventAdapter(final Context context, final ArrayList<MitaTiaModule> modules) {
        super(context, R.layout.list_item_icon_text, modules);
        mModules = modules;
        mContext = context;
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MitaTiaModule module = mModules.get(position);
        BadgeTextViewHolder holder;
        View v = convertView;
        // On a row's first use the holder is created and its views are found once; a recycled row
        // takes its holder back from the tag.
        if (v == null) {
            
            final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.list_item_icon_text, null);
            holder = new BadgeTextViewHolder();
            holder.ib = (ImageView) v.findViewById(R.id.icon);
            holder.tv = (TextView) v.findViewById(android.R.id.text1);
            holder.badgeTv = (TextView) v.findViewById(R.id.badge_count);
            v.setTag(holder);
        } else {
            holder = (BadgeTextViewHolder) v.getTag();
        }
        // Assigned in both cases before the task starts, because the task reads holder.module to
        // know which count to perform.
        holder.module = module;
        holder.ib.setImageResource(module.getIconDrawable());
        holder.tv.setText(module.getLabelString());
        
        
        DisplayBadgeCount badgeCount = new DisplayBadgeCount();
        badgeCount.execute(holder);
        
        return v;
    }
    
    /**
     * An inner class, so onPostExecute can reach mContext and mAnimation; the holder passed in is
     * returned unchanged to the UI-thread step.
     */
    public class DisplayBadgeCount extends AsyncTask<BadgeTextViewHolder, Integer, BadgeTextViewHolder> {

        @Override
        protected BadgeTextViewHolder doInBackground(BadgeTextViewHolder... viewHolders) {
            BadgeTextViewHolder viewHolder = viewHolders[0];
            viewHolder.module.performBadgeCount();
            return viewHolder;
        }
        
        @Override
        protected void onPostExecute(BadgeTextViewHolder viewHolder) {
            viewHolder.process(mContext, mAnimation);
        }
    }

}
