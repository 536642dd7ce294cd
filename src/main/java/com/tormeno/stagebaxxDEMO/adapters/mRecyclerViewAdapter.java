/*
 * Binds playlist entries (PolozkaPlaylistu) into song rows of a RecyclerView and passes row and
 * arrow taps to a registered callback. onBindViewHolder reads each entry's flags (focus, done
 * count, play, next, availability, need-save) and sets texts, colours, shapes and visibility.
 * Later checks override earlier ones. Each mHolder listens on both the row container and the arrow
 * image. It chooses the callback method by the clicked view's id and then rebinds its row so that
 * changes the callback made to the entry are shown.
 */
package com.tormeno.stagebaxxDEMO.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;

import java.util.List;

public class mRecyclerViewAdapter extends RecyclerView.Adapter<mRecyclerViewAdapter.mHolder> {

    private List<Object> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until mSetItemClickCallback is called; a click before that throws inside onClick
     * and ends in the catch block.
     */
    private mItemClickCallback callback;

    public mRecyclerViewAdapter(Context context, List<Object> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void mSetItemClickCallback(final mItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public mHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.song_item, parent, false);

        return new mHolder(view);
    }

    @Override
    public void onBindViewHolder(mHolder holder, int position) {

        Object mPolozkaObj = data.get(position);

        // Every item in data is cast to PolozkaPlaylistu, so the list must hold only that type.
        holder.songTitle.setText(((PolozkaPlaylistu) mPolozkaObj).getTitle());
        holder.songDuration.setText(((PolozkaPlaylistu) mPolozkaObj).getmStringDuration());
        holder.songData.setText(((PolozkaPlaylistu) mPolozkaObj).mGetAdresar());

        // The unfocused title colour is set first as a default, and the branches below override it
        // where they apply.
        holder.songTitle.setTextColor(ContextCompat.getColor(context, R.color.mPlaylistConainer_SongTitle_NotFocused_TextColor));
        boolean mAutoPauseIsDisabled = ((PolozkaPlaylistu) mPolozkaObj).isDisableAutoPause();

        // A focused row always shows the status label and its tint. The label text comes only from
        // the PLAY or NEXT checks further down.
        if (((PolozkaPlaylistu) mPolozkaObj).isFocus()) {
            holder.songContainerTvar.setBackgroundResource(R.drawable.shape_song_single_focused);
            holder.songPlayNext.setVisibility(View.VISIBLE);
            holder.songPlayNextPodfarbenie.setVisibility(View.VISIBLE);
            holder.songTitle.setTextColor(ContextCompat.getColor(context, R.color.mPlaylistConainer_SongTitle_Focused_TextColor));

            if (!mAutoPauseIsDisabled) {
                holder.songDisableAutoPause.setImageResource(R.drawable.ic_arrow_down_false);
            } else {
                holder.songDisableAutoPause.setImageResource(R.drawable.ic_arrow_down_true);
            }
        } else {
            holder.songContainerTvar.setBackgroundResource(R.drawable.shape_song_single);

            // The done count controls the label: 1 gives "DONE" and 3 gives "DONE 3".
            if (((PolozkaPlaylistu) mPolozkaObj).mGetIsDone() > 0) {
                holder.songPlayNext.setVisibility(View.VISIBLE);
                holder.songPlayNext.setText("DONE" + (((PolozkaPlaylistu) mPolozkaObj).mGetIsDone() > 1 ? " "+((PolozkaPlaylistu) mPolozkaObj).mGetIsDone() : ""));
                holder.songPlayNextPodfarbenie.setVisibility(View.VISIBLE);
                holder.songPlayNextPodfarbenie.setBackgroundResource(R.drawable.shape_background_done);
                holder.songTitle.setTextColor(ContextCompat.getColor(context, R.color.mPlaylistConainer_SongTile_ifDone_TextColor));
            } else {
                holder.songPlayNext.setVisibility(View.GONE);
                holder.songPlayNextPodfarbenie.setVisibility(View.INVISIBLE);
            }

            if (mAutoPauseIsDisabled) {
                holder.songDisableAutoPause.setImageResource(R.drawable.ic_arrow_down_true_mini);
            } else {
                holder.songDisableAutoPause.setImageResource(R.drawable.ic_arrow_down_false_mini);
            }
        }

        // These run after the focus branch, so PLAY or NEXT replaces a DONE label. When both flags
        // are set, NEXT wins because it is checked last.
        if (((PolozkaPlaylistu) mPolozkaObj).isPlay()) {
            holder.songPlayNext.setText("PLAY");
            holder.songPlayNextPodfarbenie.setBackgroundResource(R.drawable.shape_background_blue);
        }

        if (((PolozkaPlaylistu) mPolozkaObj).isNext()) {
            holder.songPlayNext.setText("NEXT");
            holder.songPlayNextPodfarbenie.setBackgroundResource(R.drawable.shape_background_yallow);
        }

        // Checked last among the colour steps, so an unavailable entry is always shown in red
        // whatever its other state.
        if (!((PolozkaPlaylistu) mPolozkaObj).isDostupnost()){
            holder.songTitle.setTextColor(ContextCompat.getColor(context, R.color.mREDneedSave_Color));
        }

        if (((PolozkaPlaylistu) mPolozkaObj).mNeedSaveFlag()) {
            holder.songNeedSaveFlag.setVisibility(View.VISIBLE);
        } else {
            holder.songNeedSaveFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface mItemClickCallback {

        /**
         * Called with the tapped entry and its adapter position after a tap on the row body.
         */
        void mOnItemClick(Object mPolozka, final int p);

        /**
         * Called after a tap on the arrow image (songDisableAutoPause).
         */
        void mOnSipkaClick(Object mPolozka);
    }

    class mHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView songTitle;
        private TextView songDuration;
        private TextView songData;

        private ImageView songDisableAutoPause;
        private TextView songPlayNext;

        private TextView songNeedSaveFlag;

        private View songContainerTvar;
        private View songPlayNextPodfarbenie;

        private View container;

        private mRecyclerViewAdapter adapter;

        public mHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_song_container);
            // The holder is the listener for both the container and the arrow, and onClick tells
            // them apart by view id.
            container.setOnClickListener(this);

            songContainerTvar = itemView.findViewById(R.id.item_song_container_tvar_FrameLayout);

            songTitle = itemView.findViewById(R.id.item_song_textView);
            songDuration = itemView.findViewById(R.id.item_song_duration_textView);
            songData = itemView.findViewById(R.id.item_song_data_textView);

            songDisableAutoPause = itemView.findViewById(R.id.mSipkaClicableImageView);
            songDisableAutoPause.setOnClickListener(this);

            songPlayNext = itemView.findViewById(R.id.item_song_stav_prehravania_Text);
            songPlayNextPodfarbenie = itemView.findViewById(R.id.item_song_container_podfarbenie_FrameLayout);

            songNeedSaveFlag = itemView.findViewById(R.id.item_song_SongModifiedFlag_TextView);

        }

        @Override
        public void onClick(View v) {

            // This can be RecyclerView.NO_POSITION (-1) while a layout is pending; data.get then
            // throws, and the catch below handles it.
            int p = getAdapterPosition();

            try {
                Object mPolozka = data.get(p);

                // Taps on unavailable entries are ignored: no callback is called and the row is
                // not rebound.
                if (((PolozkaPlaylistu) mPolozka).isDostupnost()) {
                    if (v.getId() == R.id.item_song_container) {
                        callback.mOnItemClick(mPolozka, p);
                    } else {
                        callback.mOnSipkaClick(mPolozka);
                    }
                    
                    // Rebinds this row so that flags the callback changed on the entry (focus,
                    // auto-pause and so on) show at once.
                    notifyItemChanged(p);
                }
            } catch (Exception e) {
                // Any failure from the lookup, cast or callback is logged and reported to the user
                // with a long toast. The toast call has its own catch, so a failure there is only
                // logged as well.
                e.printStackTrace();

                try {
                    Toast.makeText(context, "Sorry\nUnrecodnized touch", Toast.LENGTH_LONG).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
