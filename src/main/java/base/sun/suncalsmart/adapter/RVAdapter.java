/*
 * Binds two parallel lists, image resources and texts, into rows inflated from rv_item. It makes
 * one row per image entry, and reports a tapped row's adapter position through the listener given
 * at construction. The row count comes from the image list, but binding reads both lists at the
 * same index, so the text list must have at least as many entries. Each holder is its own row's
 * click listener, so the callback gets the position the row holds at the moment of the tap.
 */
package base.sun.suncalsmart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.sun.suncalsmart.R;

import java.util.ArrayList;

/**
 * Adapter of the questionnaire steps: one item a choice, its image over its text. A click on an
 * item hands its position to the step.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ViewHolder> {

    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }

    private Context mContext;
    private ArrayList<String> mWords;
    private ArrayList<Integer> mImages;
    private final ListItemClickListener mOnClickListener;

    public RVAdapter(Context context, ArrayList<String> words, ArrayList<Integer> images, ListItemClickListener listener) {
        mContext = context;
        mWords = words;
        mImages = images;
        mOnClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The steps pass no context, so the parent's is used.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still applies rv_item's layout params to the row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(mImages.get(position));
        holder.text.setText(mWords.get(position));
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;

        /**
         * Looks up the two child views once, so binding only sets their content.
         */
        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            text = (TextView) itemView.findViewById(R.id.item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onListItemClick(getAdapterPosition());
        }
    }
}
