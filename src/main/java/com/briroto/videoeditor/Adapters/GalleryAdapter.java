/*
 * Supplies list cells for a list of ContentInfo items, each showing a date, a duration, a
 * thumbnail and an action icon. getView inflates a cell layout only when no recycled view is
 * offered, keeps a CellViewHolder as that view's tag, and then has the holder fill the cell from
 * the item at the given position. One mode flag, shared by all cells, picks the action icon.
 * refreshList and refreshListWithFlag swap the data or the mode and ask the list to redraw.
 */
package com.briroto.videoeditor.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videoeditor.R;
import com.briroto.videoeditor.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Held by reference, so getCount and getView read whichever list was passed in last; it must
     * not be null.
     */
    List<ContentInfo>   m_contentList;
    /**
     * Icon mode passed to every cell: 0, 1 and 2 select the three icons in SetContent, and any
     * other value leaves the icon unchanged, so a recycled cell keeps the icon it had before.
     */
    int                 m_nFlag;

    public GalleryAdapter(Activity context, List<ContentInfo> contentList) {
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }

    public void refreshList( List<ContentInfo> contentList )
    {
        m_contentList = contentList;
        notifyDataSetChanged();
    }

    public void refreshListWithFlag(int nFlag)
    {
        m_nFlag = nFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the cell's child views so findViewById runs once per inflated cell rather than on
     * every bind.
     */
    public static class CellViewHolder {
        ImageView                   image;
        ImageView                   iconImage;
        TextView                    m_time;
        TextView                    m_length;


        public CellViewHolder(View convertView) {
            iconImage = (ImageView)convertView.findViewById(R.id.img_icon);
            image = (ImageView) convertView.findViewById(R.id.imgThumb);
            m_time = (TextView)convertView.findViewById(R.id.txtDate);
            m_length = (TextView)convertView.findViewById(R.id.txtLength);
        }

        public void SetContent(Context context, ContentInfo item, int nFlag) {
            m_time.setText( item.strDate );
            m_length.setText( item.strDuration);

            // A recycled cell may still be loading its earlier item's thumbnail.
            Picasso.with(context).cancelRequest(image);
            // Thumbnail source: "audio" gets the sound picture, and any other non-empty string is
            // treated as a file path that Picasso loads, scaled to fit the view, if the file
            // exists. Everything else gets the default picture. strThumb must not be null, since
            // equals is called on it.
            if( item.strThumb.equals( "audio") )
                image.setImageResource(R.drawable.thumb_sound);
            else if( !item.strThumb.equals( "") ) {
                File imgFile = new File( item.strThumb);
                if(imgFile.exists()){
                    Picasso.with(context).load(imgFile).fit().into(image);
                }
                else
                    image.setImageResource(R.drawable.thumb_default);
            }
            else
                image.setImageResource(R.drawable.thumb_default);


            if( nFlag == 0 )
                iconImage.setImageResource(R.drawable.btn_cell_next);
            else if( nFlag == 1 )
                iconImage.setImageResource(R.drawable.btn_gallery_share0);
            else if( nFlag == 2 )
                iconImage.setImageResource(R.drawable.btn_gallery_remove0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only when the list has no view to recycle; recycled views already
        // carry the holder tag set in this branch, which the cast below relies on.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);
            GalleryAdapter.CellViewHolder viewHolder = new GalleryAdapter.CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        GalleryAdapter.CellViewHolder viewHolder = (GalleryAdapter.CellViewHolder) convertView.getTag();
        viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag);

        return convertView;
    }
}
