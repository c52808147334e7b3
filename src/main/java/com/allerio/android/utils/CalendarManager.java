package com.allerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.ui.BlockHeaderView;
import com.allerio.android.ui.BlockNonTrackView;
import com.allerio.android.ui.BlockView;
import com.allerio.android.ui.BlocksLayout;
import com.allerio.android.ui.ObservableScrollView;
import com.allerio.android.ui.PageControl;
import com.allerio.android.ui.SwipeView;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;

/**
 * Builds the day calendar of CalendarActivity: pages of track columns in a {@link SwipeView}, each
 * a vertically scrolling {@link BlocksLayout} of session blocks, with a matching page of track
 * headers and a time margin that scroll along with it. My agenda uses one page with one column.
 */
public class CalendarManager {

    /**
     * Track columns shown side by side on one page.
     */
    private static final int COLUMNS_PER_PAGE = 3;

    private final Activity mActivity;
    private final ArrayList<Track> mTracks;
    private final boolean mMyAgenda;
    private final int mColumns;

    private final ArrayList<BlocksLayout> mPages = new ArrayList<BlocksLayout>();
    private final ArrayList<BlocksLayout> mHeaderPages = new ArrayList<BlocksLayout>();
    private final ArrayList<ObservableScrollView> mPageScrollViews = new ArrayList<ObservableScrollView>();
    private ObservableScrollView mMarginScrollView;

    /**
     * Keeps the time margin and every page at the same vertical position.
     */
    private final ObservableScrollView.OnScrollListener mScrollListener = new ObservableScrollView.OnScrollListener() {
        @Override
        public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
            if (mMarginScrollView != null && mMarginScrollView != view) {
                mMarginScrollView.scrollTo(0, y);
            }
            for (ObservableScrollView page : mPageScrollViews) {
                if (page != view) {
                    page.scrollTo(0, y);
                }
            }
        }
    };

    /**
     * A tap on a block opens its details: meetings as meetings, everything else as a session.
     */
    private final View.OnClickListener mBlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final BlockView block = (BlockView) v;
            final String entity = block.isMeeting() ? "meetings" : "sessions";
            AlleRioActivity.startActivityCarefully(mActivity,
                    IntentFactory.getEntityDetailsIntent(mActivity, entity, block.getBlockId(), null));
        }
    };

    /**
     * A schedule calendar with one column per track, in the order given.
     */
    public CalendarManager(ArrayList<Track> tracks, Activity activity) {
        mActivity = activity;
        mTracks = tracks;
        mMyAgenda = false;
        mColumns = Math.max(1, Math.min(COLUMNS_PER_PAGE, tracks.size()));
    }

    /**
     * A my agenda calendar: a single page with a single column.
     */
    public CalendarManager(Activity activity) {
        mActivity = activity;
        mTracks = new ArrayList<Track>();
        mMyAgenda = true;
        mColumns = 1;
    }

    /**
     * Adds the pages to the swipe views. The header swipe view may be null (my agenda). The page
     * control block is hidden when there is only one page.
     */
    public void attachToSwipeView(final SwipeView swipeView, PageControl pageControl,
            final SwipeView headerSwipeView, ObservableScrollView marginScrollView, View pageControlBlock) {
        final int pageCount = Math.max(1, (mTracks.size() + mColumns - 1) / mColumns);

        for (int i = 0; i < pageCount; i++) {
            final ObservableScrollView page = (ObservableScrollView) mActivity.getLayoutInflater().inflate(
                    mMyAgenda ? R.layout.my_agenda_page : R.layout.schedule_page, null);
            final BlocksLayout blocks = (BlocksLayout) page.findViewById(R.id.blocks);
            blocks.setColumns(mColumns);
            page.setOnScrollListener(mScrollListener);
            swipeView.addPage(page);
            mPages.add(blocks);
            mPageScrollViews.add(page);

            if (headerSwipeView != null) {
                final BlocksLayout header = (BlocksLayout) mActivity.getLayoutInflater().inflate(
                        R.layout.schedule_header_page, null);
                header.setColumns(mColumns);
                headerSwipeView.addPage(header);
                mHeaderPages.add(header);
            }
        }

        swipeView.setPageControl(pageControl);
        if (headerSwipeView != null) {
            // The headers follow the pages, and a swipe on the headers moves the pages.
            swipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
                @Override
                public void onPageChanged(int oldPage, int newPage) {
                    headerSwipeView.smoothScrollToPage(newPage);
                }
            });
            headerSwipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
                @Override
                public void onPageChanged(int oldPage, int newPage) {
                    swipeView.smoothScrollToPage(newPage);
                }
            });
        }

        mMarginScrollView = marginScrollView;
        if (mMarginScrollView != null) {
            mMarginScrollView.setOnScrollListener(mScrollListener);
        }

        if (pageControlBlock != null) {
            pageControlBlock.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts each track's name, in its colour, above its column.
     */
    public void addHeaderBlocks() {
        if (mHeaderPages.isEmpty()) {
            return;
        }
        for (int i = 0; i < mTracks.size(); i++) {
            final Track track = mTracks.get(i);
            mHeaderPages.get(i / mColumns).addBlock(new BlockHeaderView(mActivity, i, track.getName(), 0, 0,
                    false, i % mColumns, track.getColour()));
        }
    }

    public void removeAllSessionBlocks() {
        for (BlocksLayout page : mPages) {
            page.removeAllBlocks();
        }
    }

    /**
     * A session goes into its track's column. Slots of a non-session type (registration, coffee,
     * reception, lunch) and sessions outside the day's tracks span the width of every page and take
     * no taps.
     */
    public void addScheduleSessionBlock(Context context, long blockId, String track, String title,
            long start, long end, String colour, boolean starred, int type) {
        final int index = getTrackIndex(track);
        if (type != 0 || index < 0) {
            for (BlocksLayout page : mPages) {
                page.addBlock(new BlockNonTrackView(context, blockId, title, start, end, starred,
                        BlockView.SPANNING_COLUMN, colour, type));
            }
        } else {
            final BlockView block = new BlockView(context, blockId, title, start, end, starred, false,
                    index % mColumns, colour);
            block.setOnClickListener(mBlockClickListener);
            mPages.get(index / mColumns).addBlock(block);
        }
    }

    /**
     * My agenda items fill the single column; sessions show a star, meetings the meeting mark.
     */
    public void addMyAgendaSessionBlock(Context context, long blockId, String title, long start, long end,
            String colour, boolean meeting) {
        final BlockView block = new BlockView(context, blockId, title, start, end, !meeting, meeting, 0, colour);
        block.setOnClickListener(mBlockClickListener);
        mPages.get(0).addBlock(block);
    }

    /**
     * Shows the line that marks the current time on every page.
     */
    public void showNowView() {
        for (BlocksLayout page : mPages) {
            page.findViewById(R.id.blocks_now).setVisibility(View.VISIBLE);
            page.requestLayout();
        }
    }

    private int getTrackIndex(String name) {
        if (name != null) {
            for (int i = 0; i < mTracks.size(); i++) {
                if (name.equals(mTracks.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
