/*
 * Binds a list of TrafficVariables to card views showing location, time, description, like and
 * unlike counts and a coloured status label. The like button toggles: it reads the local flag from
 * DatabaseHelper, writes a new like_count to the report's tbl_Traffic row on Parse, and only after
 * that save succeeds updates the local flag, icon and shown count. The unlike button only
 * increments the server counter. The map button opens TripDetail with the report's coordinates.
 * The list is shared with add(), which inserts cards while listeners are live.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.List;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {
    private Context ctx;
    private List<TrafficVariables> dataSet;
    DatabaseHelper dbHelper;
    Typeface tf;
    /**
     * Boolean rather than boolean, so it is null until the first like tap sets it from
     * Get_Like_Status.
     */
    Boolean like_status;

    /**
     * The list is kept by reference and add() changes it in place. The typeface and DatabaseHelper
     * are made once and shared by every ViewHolder.
     */
    public CustomRecyclerAdapter(List<TrafficVariables> arrayList, Context ctx) {
        this.dataSet = arrayList;
        this.ctx = ctx;
        tf = new CommonFunction(ctx).getTypeFace();
        dbHelper = new DatabaseHelper(ctx);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself, while passing
        // parent lets the XML layout params apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvTo.setText(dataSet.get(position).getTo());
        holder.tvSearchTime.setText(dataSet.get(position).getTime() + " \u1010\u103c\u1004\u1039 \u1031\u1015\u1038\u1015\u102d\u102f\u1095\u101e\u100a\u1039");
        holder.tvDescription.setText(dataSet.get(position).getDesp());
        holder.tvLikeCount.setText(String.valueOf(dataSet.get(position).getLike_count()));
        holder.tvUnlikeCount.setText(String.valueOf(dataSet.get(position).getUnlike_count()));

        // Statuses 1 and 3 get the traffic colour and 0 and 2 the clear colour; a value outside 0
        // to 3 matches no branch and leaves the label as it was.
        if (dataSet.get(position).getStatus() == 1) {
            holder.tvStatus.setText(R.string.traffic);
            holder.tvStatus.setBackgroundColor(ctx.getResources().getColor(R.color.traffic));
        } else if (dataSet.get(position).getStatus() == 0) {
            holder.tvStatus.setText(R.string.clear);
            holder.tvStatus.setBackgroundColor(ctx.getResources().getColor(R.color.traffic_clean));
        } else if (dataSet.get(position).getStatus() == 2) {
            holder.tvStatus.setText(ctx.getResources().getString(R.string.little_clear));
            holder.tvStatus.setBackgroundColor(ctx.getResources().getColor(R.color.traffic_clean));
        } else if (dataSet.get(position).getStatus() == 3) {
            holder.tvStatus.setText(ctx.getResources().getString(R.string.little_traffic));
            holder.tvStatus.setBackgroundColor(ctx.getResources().getColor(R.color.traffic));
        }

        // Both branches set an icon, so a recycled card never keeps the previous item's look. The
        // flags come from the left join in GetAll_Data.
        if (dataSet.get(position).isLike() == true) {
            holder.btnLike.setBackgroundResource(R.mipmap.ic_thumb_up_black_18dp);
        } else {
            holder.btnLike.setBackgroundResource(R.mipmap.before_like);
        }

        if (dataSet.get(position).isUnlike() == true) {
            holder.btnUnLike.setBackgroundResource(R.mipmap.ic_thumb_down_black_18dp);
        } else {
            holder.btnUnLike.setBackgroundResource(R.mipmap.before_unlike);
        }

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position now, as cards above may have been added since this card was bound.
                final int position = holder.getAdapterPosition();
                // Disabled until the save callback runs, so a second tap cannot send another write
                // first; both the success and the error path enable it again.
                holder.btnLike.setEnabled(false);
                // Get_Like_Status gives 1 only for a stored like of 1, and 0 otherwise, including
                // when there is no row, so this chooses between removing and adding a like.
                if (dbHelper.Get_Like_Status(dataSet.get(position).getTf_id()) == 0) {
                    like_status = false;
                } else if (dbHelper.Get_Like_Status(dataSet.get(position).getTf_id()) == 1) {
                    like_status = true;
                }

                ParseObject point = ParseObject.createWithoutData("tbl_Traffic", dataSet.get(position).getTf_id());
                // This tap's own state, as a tap on another card sets like_status again.
                final boolean liked = like_status;

                // Removing writes an absolute value taken from the shown count minus one, kept at
                // 0 when "0" is shown, so shown "5" puts 4. Adding uses increment.
                if (like_status == true) {
                    if ("0".equals(holder.tvLikeCount.getText().toString())) {
                        point.put("like_count", 0);
                    } else {
                        point.put("like_count", (Integer.parseInt(holder.tvLikeCount.getText().toString()) - 1));
                    }
                } else {
                    point.increment("like_count");
                }

                // Icon, local flag and count change only after the server accepts the write; on an
                // error only the button is enabled again.
                point.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            if (liked == true) {
                                holder.btnLike.setBackgroundResource(R.mipmap.before_like);
                                // Like_Or_UnLike updates the existing row's flag, or inserts a row
                                // with like 1 on a report's first like.
                                dbHelper.Like_Or_UnLike(dataSet.get(position).getTf_id(), 0);
                                // The shown count moves by one from its current text and is not
                                // read again from the server.
                                holder.tvLikeCount.setText(String.valueOf(Integer.parseInt(holder.tvLikeCount.getText().toString()) - 1));
                            } else {
                                holder.btnLike.setBackgroundResource(R.mipmap.ic_thumb_up_black_18dp);
                                dbHelper.Like_Or_UnLike(dataSet.get(position).getTf_id(), 1);
                                holder.tvLikeCount.setText(String.valueOf(Integer.parseInt(holder.tvLikeCount.getText().toString()) + 1));
                            }
                            holder.btnLike.setEnabled(true);
                        } else {
                            holder.btnLike.setEnabled(true);
                        }
                    }
                });
            }
        });

        holder.btnUnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an increment with an empty callback. No local flag, icon or shown count
                // changes and the button is never disabled, so each tap sends another increment.
                final int position = holder.getAdapterPosition();
                ParseObject point = ParseObject.createWithoutData("tbl_Traffic", dataSet.get(position).getTf_id());
                point.increment("unlike_count");

                point.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });
            }
        });

        holder.btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                Intent i = new Intent(ctx, TripDetail.class);
                // The item's coordinates travel as double extras under the keys lat and lng.
                i.putExtra("lat", dataSet.get(position).getLat());
                i.putExtra("lng", dataSet.get(position).getLng());
                ctx.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * notifyItemInserted shifts the positions of later cards, which is why the listeners ask the
     * holder for its current position.
     */
    public void add(int position, TrafficVariables item) {
        dataSet.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * An inner class, so it can read the adapter's tf. Views are looked up once per inflated card
     * and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStatus;
        TextView tvTo, tvFrom, tvSearchTime, tvStatus, tvDescription, tvLikeCount, tvUnlikeCount, lblSearchTime, lblTo, lblFrom;
        Button btnLike, btnUnLike, btnMap;

        public ViewHolder(View v) {
            super(v);
            tvTo = (TextView) v.findViewById(R.id.tvSearchTo);
            tvTo.setTypeface(tf);

            tvSearchTime = (TextView) v.findViewById(R.id.tvSearchTime);
            tvSearchTime.setTypeface(tf);

            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            tvStatus.setTypeface(tf);

            tvDescription = (TextView) v.findViewById(R.id.tvSearchDesp);
            tvDescription.setTypeface(tf);

            tvLikeCount = (TextView) v.findViewById(R.id.tvSearchLikeCount);
            tvLikeCount.setTypeface(tf);

            tvUnlikeCount = (TextView) v.findViewById(R.id.tvSerachUnlikeCount);
            tvUnlikeCount.setTypeface(tf);

            btnLike = (Button) v.findViewById(R.id.btnLike);
            btnUnLike = (Button) v.findViewById(R.id.btnUnLike);
            btnMap = (Button) v.findViewById(R.id.btnMap);
            btnMap.setTypeface(tf);
        }
    }
}
