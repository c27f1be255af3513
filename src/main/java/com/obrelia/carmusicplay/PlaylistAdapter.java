/*
 * Shows a list of file paths in a RecyclerView, one row per path, and narrows it with a
 * case-insensitive text filter. The full set lives in allPaths, and displayedPaths holds what the
 * rows show. Positions used for binding, clicks and the lookup methods all index displayedPaths.
 * Each bind fills in the file name at once, then asks the media player plugin for the file's
 * details. Those arrive through a callback and are applied on the UI thread only if the row still
 * carries the same position. One highlighted position gets a glow background, and a published
 * filter result replaces displayedPaths.
 */
package com.obrelia.carmusicplay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.plugin.MediaPlayerPlugin;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.bean.MediaMetadataBean;
import com.obrelia.common.util.listener.OnClickViewListener;
import com.obrelia.common.util.listener.OnCompleteListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements Filterable, Constant {
    /**
     * Every path from the source set, kept as the base that each new filter copies from.
     */
    private final List<String> allPaths;
    /**
     * The paths currently shown, in row order; a filter that publishes replaces the whole list.
     */
    private final ArrayList<String> displayedPaths;
    /**
     * Font for name and album text; stays null when the asset cannot be loaded, which leaves the
     * default font.
     */
    private Typeface typeface;
    private PlaylistFilter activeFilter;
    /**
     * -1 means no row is highlighted; previousHighlightIndex remembers the last highlighted row so
     * it can be redrawn plain.
     */
    private int highlightIndex = -1, previousHighlightIndex = -1;
    /**
     * Position of the row bound most recently, not necessarily one on screen.
     */
    private int currentViewIndex;

    private final OnClickViewListener clickListener;
    private Activity activity;
    private Context context;
    private MediaPlayerPlugin mediaPlayerPlugin;

    /**
     * Both lists are copies of the source set, so they start in the set's iteration order and
     * later changes to the set do not reach the adapter; a null set gives empty lists. The
     * activity is kept so detail updates can be posted to its UI thread.
     */
    public PlaylistAdapter(final Activity callerActivity, Set<String> source, final OnClickViewListener listener) {
        activity = callerActivity;
        clickListener = listener;
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        if (source != null) {
            allPaths = new ArrayList<>(source);
            displayedPaths = new ArrayList<>(source);
        } else {
            displayedPaths = new ArrayList<>();
            allPaths = new ArrayList<>();
        }
        try {
            if (context != null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/note.ttf");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fetched here so the plugin is set before any row is bound.
        mediaPlayerPlugin = SingletonUtility.getMediaPlayerPluginInstance(context);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_playlist_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        currentViewIndex = position;
        bindItemView(holder.view, position);
    }


    /**
     * Fills a row in two stages. First, synchronously, come the file name, a placeholder cover and
     * cleared detail fields. Later, asynchronously, come the album, duration, cover image and
     * highlight background. The cover view's tag holds the position so the late callback can tell
     * whether the row was bound again.
     */
    private void bindItemView(final View itemView, final int position) {
        final TextView musicNameTV = (TextView) itemView.findViewById(R.id.music_name_tv);
        String completePath = displayedPaths.get(position);
        // The name is the text after the last slash, e.g. "/sdcard/Music/song.mp3" gives
        // "song.mp3"; a path with no slash gives lastIndexOf -1, so the whole string is kept.
        String name = completePath.substring(completePath.lastIndexOf("/") + 1, completePath.length());
        final CircleImageView albumCoverImageView = (CircleImageView) itemView.findViewById(R.id.album_cover_iv);
        albumCoverImageView.setTag(Integer.valueOf(position));
        if (typeface != null) {
            musicNameTV.setTypeface(typeface);
        }
        musicNameTV.setText(name);
        // A recycled row shows none of its former row's details until this row's arrive.
        ((TextView) itemView.findViewById(R.id.album_tv)).setText(null);
        ((TextView) itemView.findViewById(R.id.duration_tv)).setText(null);
        albumCoverImageView.setImageResource(R.mipmap.ic_music_album);
        // Clears any glow left from a recycled row; the highlight itself is applied only in the
        // details callback.
        itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        try {
            mediaPlayerPlugin.getMusicDetails(context, new File(completePath)
                    , new OnCompleteListener() {
                        // Captured when the request is made, so it records the position this
                        // request belongs to.
                        final String boundTag = albumCoverImageView.getTag().toString();

                        @Override
                        public void onComplete(Object obj) {
                            // A missing or wrong-typed result falls back to an empty bean, so the
                            // row still gets the empty-details text and the default cover.
                            final MediaMetadataBean metadata = (obj != null && obj instanceof MediaMetadataBean) ?
                                    (MediaMetadataBean) obj : new MediaMetadataBean();
                            // If the row has been bound to another position since the request,
                            // these details belong to a different file and are dropped.
                            if (albumCoverImageView.getTag().toString().equals(boundTag)) {
                                activity.runOnUiThread(new Runnable() {

                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    public void run() {
                                        // The row may have been bound again since the check above.
                                        if (!albumCoverImageView.getTag().toString().equals(boundTag))
                                            return;
                                        try {
                                            TextView albumTV = (TextView) itemView.findViewById(R.id.album_tv);
                                            TextView durationTV = (TextView) itemView.findViewById(R.id.duration_tv);
                                            String album = TextUtils.isEmpty(metadata.getAlbum()) ? EMPTY_MUSIC_DETAILS : metadata.getAlbum();
                                            albumTV.setTypeface(typeface);
                                            albumTV.setText(album);
                                            durationTV.setText(mediaPlayerPlugin.getDurationToDisplayFormat(metadata.getDuration()));
                                            Bitmap image = metadata.getAlbumCoverImage();
                                            if (image != null) {
                                                albumCoverImageView.setImageBitmap(image);
                                            } else {
                                                albumCoverImageView.setImageResource(R.mipmap.ic_music_album);
                                            }
                                            // highlightIndex is read when the callback runs, so a
                                            // highlight change made while the details were loading
                                            // still takes effect.
                                            if (position == highlightIndex) {
                                                Drawable bg;
                                                // Context.getDrawable exists only from Lollipop;
                                                // older releases use the Resources call.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    bg = context.getDrawable(R.drawable.bg_glow_top_transparent);
                                                } else {
                                                    bg = context.getResources()
                                                            .getDrawable(R.drawable.bg_glow_top_transparent);
                                                }
                                                // setBackground exists only from Jelly Bean; older
                                                // releases use setBackgroundDrawable.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    itemView.setBackground(bg);
                                                } else {
                                                    itemView.setBackgroundDrawable(bg);
                                                }

                                            } else {
                                                itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the listener of the clicked item's position.
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            }
        });
    }

    /**
     * Empties the shown list, the full list and the active filter's snapshot, so a filter made
     * earlier also has nothing left. It sends no change notification, so the caller must refresh
     * the view.
     */
    public void clearData() {
        if (displayedPaths != null) {
            displayedPaths.clear();
        }
        if (allPaths != null) {
            allPaths.clear();
        }
        if (activeFilter != null) {
            activeFilter.clearState();
        }
    }

    @Override
    public int getItemCount() {
        return displayedPaths.size();
    }

    /**
     * The index is a position in the shown list, which may be filtered.
     */
    public String getFilePathByIndex(int index) {
        return displayedPaths.get(index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    /**
     * Redraws the old highlighted row and then the new one. Example: with row 3 highlighted,
     * calling with 5 sets highlightIndex to -1 and redraws row 3 so its rebind paints it plain. It
     * then sets 5 and redraws row 5 for the glow. On the first call that step is skipped, since
     * previousHighlightIndex is still -1.
     */
    public void setHighlightItem(int index) {
        if (previousHighlightIndex > -1) {
            highlightIndex = -1;
            notifyItemChanged(previousHighlightIndex);
        }
        highlightIndex = index;
        notifyItemChanged(highlightIndex);
        previousHighlightIndex = highlightIndex;
    }

    /**
     * Looks for an exact path match in the shown list; with no match it returns 0, the same result
     * as a match on the first row.
     */
    public int getItemIndexByName(String mPath) {
        for (int i = 0; i < displayedPaths.size(); i++) {
            if (displayedPaths.get(i).equals(mPath)) {
                return i;
            }
        }
        return 0;
    }

    public int getCurrentViewIndex() {
        return currentViewIndex;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter from the current allPaths, and the adapter keeps the latest
        // one so clearData can empty it.
        activeFilter = new PlaylistFilter(this, allPaths);
        return activeFilter;
    }

    /**
     * Holds its own snapshot of the paths taken at creation and fills one reused results list on
     * each run.
     */
    static class PlaylistFilter extends Filter {
        private final PlaylistAdapter adapter;
        private final LinkedList<String> sourcePaths;
        private final ArrayList<Object> matchedResults;

        private PlaylistFilter(PlaylistAdapter adapter, List<String> list) {
            super();
            this.adapter = adapter;
            this.sourcePaths = new LinkedList<>(list);
            matchedResults = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            // matchedResults is reused across runs, so it is emptied first.
            matchedResults.clear();
            final FilterResults results = new FilterResults();
            // A null or empty query matches every path.
            if (text == null || text.length() == 0) {
                matchedResults.addAll(sourcePaths);
            } else {
                // Matching is a lower-cased, trimmed substring test: the query " Rock " becomes
                // "rock" and matches "/sd/Rock/a.mp3".
                final String filterText = text.toString().toLowerCase().trim();
                for (String path : sourcePaths) {
                    if (path.toLowerCase().trim().contains(filterText)) {
                        matchedResults.add(path);
                    }
                }
            }
            // results.values is the matchedResults list itself, not a copy.
            results.values = matchedResults;
            results.count = matchedResults.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.displayedPaths.clear();
            // This copy into displayedPaths must happen before matchedResults is cleared below,
            // since results.values is that same list.
            adapter.displayedPaths.addAll((ArrayList<String>) results.values);
            adapter.notifyDataSetChanged();
            matchedResults.clear();
            // Once the snapshot is emptied, a later run on this same filter matches nothing;
            // getFilter supplies a fresh filter on each call.
            sourcePaths.clear();
        }

        /**
         * Called by clearData to drop this filter's snapshot and its last matches.
         */
        public void clearState() {
            if (sourcePaths != null) {
                sourcePaths.clear();
            }
            if (matchedResults != null) {
                matchedResults.clear();
            }
        }

    }
}
