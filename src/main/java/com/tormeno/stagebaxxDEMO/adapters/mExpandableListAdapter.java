/*
 * Shows folders as expandable groups and their songs as children, and filters them by a text
 * query. Groups come from the mAdresare list, and each group's children are looked up in a map
 * keyed by that group. The filter searches the full map given to the constructor. It then replaces
 * the shown map and rebuilds the group list from its keys. After filtering, a group can be either
 * a folder or a single matching song, so the group and child methods handle both kinds of group.
 */
package com.tormeno.stagebaxxDEMO.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.model.Polozka;
import com.tormeno.stagebaxxDEMO.model.mAdresar;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    private Context context;

    private List<Object> mAdresare;
    /**
     * Map currently shown by the list; the filter replaces it, so its keys may be folders or
     * songs.
     */
    private Map<Object, List<Object>> mPolozky;
    /**
     * Starts as the same map passed to the constructor and is never reassigned, so every filter
     * pass searches the full, unfiltered data.
     */
    private Map<Object, List<Object>>  mFiltrovanePolozky;

    /**
     * Created the first time getFilter is called and then reused.
     */
    private mValueFilter mValueFilter;

    public mExpandableListAdapter(Context context, List<Object> mAdresare, Map<Object,
            List<Object>> mPolozky) {

        this.context = context;
        this.mPolozky = mPolozky;
        mFiltrovanePolozky = mPolozky;
        this.mAdresare = mAdresare;
    }

    @Override
    public int getGroupCount() {

        return mAdresare.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Song groups produced by filtering are mapped to null, so they report zero children and
        // cannot expand.
        List<Object> aList = mPolozky.get(mAdresare.get(groupPosition));

        if (aList == null)
            return 0;
        else
            return aList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mAdresare.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Only reached for a childPosition below getChildrenCount, so a null list (count 0) is
        // never indexed here.
        return mPolozky.get(mAdresare.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Ids are plain positions, which is why hasStableIds reports false: filtering reorders
        // groups and the same id can point at different items.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Object aGroup = getGroup(groupPosition);
        View view;

        // A group is a folder (mAdresar) or, after a title match, a song (Polozka) shown at top
        // level.
        if (aGroup instanceof mAdresar) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new layout is inflated on every call instead of reusing convertView, so the
            // collapsed-only count and background below never need resetting for expanded rows.
            view = inflater.inflate(R.layout.parent_folder, null);

            TextView tv1 = view.findViewById(R.id.parent_folder_textView);
            TextView tv2 = view.findViewById(R.id.parent_folder_storage_text);
            TextView tv3 = view.findViewById(R.id.parent_folder_count_textView);
            ImageView img = view.findViewById(R.id.parent_folder_imageView);

            mAdresar mAdresar = (mAdresar) aGroup;

            tv2.setText(mAdresar.mGetStorageString());
            tv1.setText(mAdresar.toString());

            // Expanded folders keep the layout's default count text and background; only collapsed
            // ones show "(n)" and the closed shape.
            if (isExpanded) {
                img.setImageResource(R.drawable.ic_folder_open_black_24dp);
                tv2.setTextColor(ContextCompat.getColor(context, R.color.mFolderIcon_SD_IN_TextColor_OPEN));
            } else {
                img.setImageResource(R.drawable.ic_folder_black_24dp);
                tv2.setTextColor(ContextCompat.getColor(context, R.color.mFolderIcon_SD_IN_TextColor_CLOSED));
                tv3.setText("(" + mAdresar.mGetCount() + ")");
                view.setBackgroundResource(R.drawable.shape_closed_folder);
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.child_song, null);

            TextView tv1 = view.findViewById(R.id.child_song_textView);

            // A song shown as a group also shows its folder text, since it has no folder header
            // above it.
            Polozka mPolozka = (Polozka) aGroup;

            tv1.setText(mPolozka.getTitle());
            TextView tv2 = view.findViewById(R.id.child_song_duration_textView);
            // The duration string is parsed as a long of milliseconds, so a non-numeric value
            // throws NumberFormatException here.
            tv2.setText(Utilities.milliSecondsToTimer(Long.parseLong(mPolozka.mGetDurationString())));
            TextView tv3 = view.findViewById(R.id.child_song_data_textView);
            tv3.setText(mPolozka.mGetAdresar());

            if (mPolozka.isInPlaylist()) {
                tv1.setTextColor(ContextCompat.getColor(context, R.color.mCIANisInPlaylist_Color));
            } else {
                tv1.setTextColor(ContextCompat.getColor(context,
                        R.color.mMediaExplorerSongNotInPlaylistColor));
            }
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Object child = getChild(groupPosition, childPosition);

        // Recycled rows keep old state, so every property below is set in both branches.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_song, null);
        }

        View imgv = convertView.findViewById(R.id.child_song_container);
        TextView tv1 = convertView.findViewById(R.id.child_song_textView);

        Polozka mPolozka = (Polozka) child;

        tv1.setText(mPolozka.getTitle());

        TextView tv2 = convertView.findViewById(R.id.child_song_duration_textView);
        tv2.setText(Utilities.milliSecondsToTimer(Long.parseLong(mPolozka.mGetDurationString())));

        TextView tv3 = convertView.findViewById(R.id.child_song_data_textView);
        // Child rows sit under their folder header, so the folder text is hidden.
        tv3.setVisibility(View.GONE);

        // The last child gets a different background shape than the others.
        if (isLastChild) {
            imgv.setBackgroundResource(R.drawable.shape_song_last);
        } else {
            imgv.setBackgroundResource(R.drawable.shape_song_not_last);
        }

        if (mPolozka.isInPlaylist()) {
            tv1.setTextColor(ContextCompat.getColor(context, R.color.mCIANisInPlaylist_Color));
        } else {
            tv1.setTextColor(ContextCompat.getColor(context, R.color.mMediaExplorerSongNotInPlaylistColor));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        if(mValueFilter==null) {
            mValueFilter=new mValueFilter();
        }
        return mValueFilter;
    }

    private class mValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A null or empty query skips matching and returns the full map, which restores the
            // unfiltered list.
            if(constraint!=null && constraint.length()>0){
                Map<Object, List<Object>> pMap = new HashMap<>();

                // Each key of the full map is cast to mAdresar and its list is iterated, so the
                // full map must hold only folder keys with non-null song lists. Matching ignores
                // case, so the query "rock" matches a folder named "Rock".
                for (Object mAdresar: mFiltrovanePolozky.keySet()){
                    if (((mAdresar) mAdresar).mGetName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        pMap.put(mAdresar,mFiltrovanePolozky.get(mAdresar));
                    }
                    // Songs are checked even when their folder already matched, so a song can
                    // appear both inside its folder and as its own group.
                    for (Object polozka: mFiltrovanePolozky.get(mAdresar)){
                        if (((Polozka) polozka).getTitle().toLowerCase().contains(constraint.toString().toLowerCase())){
                            // A matching song becomes a key with a null list, which
                            // getChildrenCount reads as zero children.
                            pMap.put(polozka,null);
                        }
                    }
                }
                results.count=pMap.size();
                results.values=pMap;
            }else{
                results.count=mFiltrovanePolozky.size();
                results.values=mFiltrovanePolozky;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            mPolozky = (Map<Object,List<Object>>) results.values;
            mAdresare.clear();
            // The group list from the constructor is cleared and refilled in place, so the
            // caller's list changes too. The order follows HashMap iteration, not the original
            // order.
            mAdresare.addAll(mPolozky.keySet());
            notifyDataSetChanged();
        }
    }
}
