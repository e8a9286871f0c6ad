/*
 * Supplies the four sharing icons in MultimediaShareFragment's grid. Each icon becomes an
 * ImageButton whose SharingItemClickListener receives the adapter and the icon's position. Every
 * item id is 0.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class MultimediaShareAdapter extends BaseAdapter
{

    private Context context;
    final MultimediaShareFragment shareFragment;
    /**
     * The array order fixes the position each icon's listener receives, so reordering it changes
     * which index each button passes on.
     */
    public Integer icons[] = {
        Integer.valueOf(R.drawable.device_access_camera), Integer.valueOf(R.drawable.device_access_video), Integer.valueOf(R.drawable.ic_content_picture), Integer.valueOf(R.drawable.collections_collection)
    };

    public MultimediaShareAdapter(MultimediaShareFragment multimediasharefragment, Context context)
    {
        super();
        shareFragment = multimediasharefragment;
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return icons.length;
    }

    @Override
    public final Object getItem(int i)
    {
        return icons[i];
    }

    @Override
    public final long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // A new view is inflated on every call; the recycled view argument is not reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.multimedia_sharing_grid_item, viewgroup, false);
        ImageButton button = (ImageButton)itemView.findViewById(R.id.sharing_icon);
        button.setImageResource(icons[i].intValue());
        button.setOnClickListener(new SharingItemClickListener(this, i));
        return itemView;
    }
}
