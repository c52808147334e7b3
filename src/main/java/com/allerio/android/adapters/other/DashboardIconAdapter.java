/*
 * Supplies the dashboard grid with one icon cell per module, split across two pages by a fixed
 * icon count. The selected grid index picks the page: page 0 reads modules from the start of the
 * list, while page 1 reads them shifted by ICONS_PER_GRID. getCount, getItemId and getView all
 * apply that same offset. Each getView call draws the icon, tint and label at once. It then starts
 * a DisplayBadgeCount task that counts in the background and hands the holder back to the UI
 * thread to show the badge.
 */
package com.allerio.android.adapters.other;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.ui.badgecount.BadgeViewHolder;
import com.allerio.android.utils.help.UIUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

/**
 * Adapter use to set the icons on the dashboard and will update the badge count on them.
 * 
 * The badge will be added to the image view.
 *
 */
public class DashboardIconAdapter extends BaseAdapter {
    
    /**
     * Held by reference from the caller; positions index into it directly on page 0 and with an
     * offset on page 1.
     */
    private final ArrayList<MitaTiaModule> mModules;
    private final Activity mActivity;
    private final int mTextColour;
    private final boolean mIsMyInboxOnTheDashboard;
    
    /**
     * Fade-in loaded once in the constructor and passed to every badge task's process call.
     */
    private final Animation mAnimation;
    
    /**
     * Page selector: 0 for the first page, 1 for the second; any other value makes getCount return
     * 0.
     */
    private int mGridIndex = 0;
    
    /**
     * Number of icons on the first page, and so the index of the second page's first module.
     */
    private final int ICONS_PER_GRID;
    
    public DashboardIconAdapter(final Activity activity, final ArrayList<MitaTiaModule> modules, final int textColour, final int selectedGridIndex,
            final int iconsPerGrid, final boolean isMyInboxOnTheDashboard) {
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        mGridIndex = selectedGridIndex;
        ICONS_PER_GRID = iconsPerGrid;
        mModules = modules;
        mActivity = activity;
        mTextColour = textColour;
        mIsMyInboxOnTheDashboard = isMyInboxOnTheDashboard;
    }

    @Override
    public int getCount() {
        int retVar = 0;
        // Example: 12 modules with 9 per grid give a count of 12 on page 0 and 12 - 9 = 3 on page
        // 1.
        switch (mGridIndex) {
            case 0:
                retVar = mModules.size();
                break;
            case 1:
                retVar = mModules.size() - ICONS_PER_GRID;
                break;
        }
        return retVar;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        long retVar = 0;
        // Returns the module's index in the full list, so with 9 per grid, page 1 position 2 gives
        // id 11.
        switch (mGridIndex) {
            case 0:
                retVar = position;
                break;
            case 1:
                retVar = ICONS_PER_GRID + position;
                break;
            default:
                retVar = position;
                break;
        }
        return retVar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BadgeViewHolder holder;
        View v;
        final MitaTiaModule module;
        // Same offset as getItemId: with 9 per grid, page 1 position 0 reads module 9.
        switch (mGridIndex) {
            case 0:
                 module = mModules.get(position);
                break;
            default :
                module = mModules.get(position + ICONS_PER_GRID);
                break;
        }
        // A new cell gets a holder with the image, the label and a BadgeView attached to the
        // image; a recycled cell reuses its holder and only takes the new module.
        if (convertView == null) {
            final LayoutInflater li = mActivity.getLayoutInflater();
            v = li.inflate(R.layout.dashboard_icon, null);
            holder = new BadgeViewHolder();
            holder.module = module;
            holder.ib = (ImageView) v.findViewById(R.id.icon_image);
            holder.tv = (TextView) v.findViewById(R.id.icon_text);
            holder.badge = new BadgeView(mActivity, holder.ib);
            holder.badge.setBadgePosition(4);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (BadgeViewHolder) convertView.getTag();
            // The module must be reassigned before the badge task starts, because the task reads
            // holder.module when it runs.
            holder.module = module;
        }
        
        // Icon, colour and label are set on every call because a recycled cell still shows its
        // previous module.
        generateDrawable(module, holder.ib);
        holder.tv.setTextColor(mTextColour);
        holder.tv.setText(module.getLabelString());
        
        
        // A new task runs for each bind; it calls performBadgeCount off the UI thread, then
        // process on the UI thread.
        DisplayBadgeCount badgeCount = new DisplayBadgeCount();
        badgeCount.execute(holder);
        
        return v;
    }
    
    /**
     * Generate the required drawable using the underlay, colour filter and icon. 
     * @param module
     * @param iv
     */
    public void generateDrawable(final MitaTiaModule module, final ImageView iv) {
        iv.setImageResource(module.getIconDrawable());
        
        // With no underlay the background is cleared, so a recycled cell does not keep an earlier
        // module's underlay; otherwise the underlay resource becomes the background behind the
        // icon.
        if( module.getUnderlayId() == MitaTiaModule.NO_UNDERLAY) {
            UIUtils.setBackgroundDrawable(iv, null);
            // A null filter removes any tint left over from a previous module; otherwise the
            // colour is multiplied into the icon's pixels.
            if (module.getColourFilter() == MitaTiaModule.NO_COLOUR_FILTER) {
                iv.setColorFilter(null);
            } else {
                iv.setColorFilter(module.getColourFilter(), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            
            final Drawable bg = mActivity.getResources().getDrawable(module.getUnderlayId());
            if (module.getColourFilter() == MitaTiaModule.NO_COLOUR_FILTER) {
                iv.setColorFilter(null);
            } else {
                iv.setColorFilter(module.getColourFilter(), PorterDuff.Mode.MULTIPLY);
            }
            UIUtils.setBackgroundDrawable(iv, bg);
        }
        
    }
    
    /**
     * doInBackground returns the same holder it received, so onPostExecute updates the cell that
     * holder belongs to.
     */
    public class DisplayBadgeCount extends AsyncTask<BadgeViewHolder, Integer, BadgeViewHolder> {

        @Override
        protected BadgeViewHolder doInBackground(BadgeViewHolder... viewHolders) {
            BadgeViewHolder viewHolder = viewHolders[0];
            viewHolder.module.performBadgeCount();
            return viewHolder;
        }
        
        @Override
        protected void onPostExecute(BadgeViewHolder viewHolder) {
            viewHolder.process(mActivity, mAnimation, mIsMyInboxOnTheDashboard);
        }
    }

}
