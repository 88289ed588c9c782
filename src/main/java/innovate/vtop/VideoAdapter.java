/*
 * Array adapter that shows each MediaItem's video name in a row, inflating rows from
 * video_list_item and caching the name TextView in a ViewHolder tag for recycled views. It also
 * keeps a list of Boolean values, one per item and all false at construction, exposed through
 * getAllchbox.
 */
package innovate.vtop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<MediaItem> {


    private ArrayList<Boolean> allchbox;

    public ArrayList<Boolean> getAllchbox() {
        return allchbox;
    }

    private Context context;

    public VideoAdapter(Context context, int resourceId,
                        List<MediaItem> items) {
        super(context, resourceId, items);
        this.context = context;
        // Sized from the items given at construction; nothing in this class resizes it later.
        allchbox = new ArrayList<Boolean>();
        for (int i = 0; i < items.size(); i++) {
            allchbox.add(false);
        }
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView videoName;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        Log.i("position",""+position);
        ViewHolder holder = null;
        MediaItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The layout is fixed here, whatever resourceId was passed to the constructor.
            convertView = mInflater.inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();


            holder.videoName = convertView.findViewById(R.id.videoNameTxt);





            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.videoName.setText(rowItem.getVideoName());




        return convertView;
    }
}
