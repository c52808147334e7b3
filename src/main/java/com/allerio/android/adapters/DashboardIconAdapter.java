/*
 * Feeds one page of a paged dashboard grid of module icons. Each cell shows an icon with an
 * optional underlay and a multiply colour filter, a label and a badge. The page number given at
 * construction decides how positions map into the shared module list: page 0 starts at index 0,
 * and any other page starts at iconsPerGrid. Each getView starts a DisplayBadgeCount task, which
 * computes the module's badge count off the UI thread and then has the row's BadgeViewHolder
 * update the badge with the fade-in animation.
 */
package com.allerio.android.adapters;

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

public class DashboardIconAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<MitaTiaModule> mModules;
    private final int mTextColour;
    /**
     * Loaded once from R.anim.fadein and handed to every holder's process call.
     */
    private final Animation mAnimation;
    private final int ICONS_PER_GRID;
    /**
     * The page index; getCount and getItemId handle only 0 and 1.
     */
    private int mGridIndex = 0;

    public DashboardIconAdapter(final Activity activity,
                                final ArrayList<MitaTiaModule> modules,
                                final int textColor,
                                final int pageNumber,
                                final int iconsPerGrid) {
        super();
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        ICONS_PER_GRID = iconsPerGrid;
        mModules = modules;
        mActivity = activity;
        mTextColour = textColor;
        mGridIndex = pageNumber;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Page 0 counts every module, and page 1 counts those past the first page. With 12 modules
        // and 9 per grid, page 1 shows 3 items; any other page number gives 0.
        switch (mGridIndex) {
            case 0:
                count = mModules.size();
                break;
            case 1:
                count = mModules.size() - ICONS_PER_GRID;
                break;
        }
        return count;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        long index = position;
        // Ids are indexes into the full module list, so on page 1 with 9 per grid, position 2 has
        // id 11.
        switch (mGridIndex) {
            case 0:
                index = position;
                break;
            case 1:
                index = ICONS_PER_GRID + position;
                break;
        }
        return index;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        MitaTiaModule module;

        // Unlike getCount, every page other than 0 uses the page 1 offset here.
        switch (mGridIndex) {
            case 0:
                module = mModules.get(position);
                break;
            default:
                module = mModules.get(ICONS_PER_GRID + position);
        }

        View v;
        BadgeViewHolder holder;
        if (convertView == null) {
            final LayoutInflater li = mActivity.getLayoutInflater();
            v = li.inflate(R.layout.dashboard_icon, null);
            holder = new BadgeViewHolder();
            holder.module = module;
            holder.ib = (ImageView) v.findViewById(R.id.icon_image);
            holder.tv = (TextView) v.findViewById(R.id.icon_text);
            // The badge is attached to the icon ImageView once, when the row is inflated, and kept
            // in the holder; a recycled row only has its module replaced.
            holder.badge = new BadgeView(mActivity, holder.ib);
            holder.badge.setBadgePosition(4);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (BadgeViewHolder) convertView.getTag();
            holder.module = module;
        }
        generateDrawable(module, holder.ib);
        holder.tv.setTextColor(mTextColour);
        holder.tv.setText(module.getLabelString());
        // A new task runs on every bind, including rebinds of recycled rows; the holder carries
        // the module whose count is computed.
        new DisplayBadgeCount().execute(holder);
        return v;
    }

    /**
     * The icon always comes from module.getIconDrawable(). The background is cleared when the
     * module has no underlay, otherwise set to the underlay drawable. In both branches the colour
     * filter is applied in MULTIPLY mode, or removed when the module reports NO_COLOUR_FILTER.
     */
    public void generateDrawable(final MitaTiaModule module, final ImageView iv) {
        iv.setImageResource(module.getIconDrawable());
        if (module.getUnderlayId() == MitaTiaModule.NO_UNDERLAY) {
            UIUtils.setBackgroundDrawable(iv, null);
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
     * performBadgeCount runs in doInBackground on a worker thread, while process runs in
     * onPostExecute on the UI thread, so all view updates belong in the second step.
     */
    public class DisplayBadgeCount extends AsyncTask<BadgeViewHolder, Integer, BadgeViewHolder> {
        @Override
        protected BadgeViewHolder doInBackground(final BadgeViewHolder... params) {
            final BadgeViewHolder holder = params[0];
            holder.module.performBadgeCount();
            return holder;
        }

        @Override
        protected void onPostExecute(final BadgeViewHolder holder) {
            holder.process(mActivity, mAnimation);
        }
    }
}
