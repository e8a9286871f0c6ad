/*
 * Lists the picture resource ids supplied by EmoPadFragment. Each cell carries its position as a
 * tag. The adapter is itself the click listener: it reads the tag back and passes the position to
 * the fragment's emoListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** The emoticon pad's pictures; pressing one hands its position to the pad's host. */
final class EmoAdapter extends BaseAdapter implements View.OnClickListener {

    final EmoPadFragment fragment;
    final int[] pictures;

    EmoAdapter(EmoPadFragment fragment, int[] pictures) {
        this.fragment = fragment;
        this.pictures = pictures;
    }

    @Override
    public final int getCount() {
        return pictures.length;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(pictures[position]);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and fully reset below, so its old picture and tag never show.
        ImageView view = convertView == null ? new ImageView(fragment.getActivity()) : (ImageView) convertView;
        // Cells are 50 density-independent pixels square, which is 100 pixels on a screen of
        // density 2.0.
        int size = (int) (50 * fragment.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(pictures[position]);
        view.setTag(Integer.valueOf(position));
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        fragment.emoListener.onEmoticonSelected(((Integer) view.getTag()).intValue());
    }
}
