package com.welvirel.capturecam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvirel.capturecam.MyCamera;
import com.welvirel.capturecam.data.model.EventInfo;
import com.welvirel.capturecam.ui.fragment.MyCameraFragment;
import com.welvirel.capturecam2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of a camera's event list: time, type and status of each recording, and the load-more row
 * with the date it reaches back to.
 */
public class EventListAdapter extends BaseAdapter {

    private final Context context;
    private final List<EventInfo> events;
    private final LayoutInflater inflater;

    public EventListAdapter(Context context, List<EventInfo> events, MyCamera camera) {
        this.context = context;
        this.events = events;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
        }
        TextView time = (TextView) convertView.findViewById(R.id.event_time);
        TextView type = (TextView) convertView.findViewById(R.id.event_type);
        TextView status = (TextView) convertView.findViewById(R.id.event_status);

        EventInfo event = events.get(position);
        if (event.getFlag() == 1) {
            time.setText(context.getString(R.string.event_load_more, event.getLabel()));
            type.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            return convertView;
        }
        // Same form as the date search of the list, so the typed text matches what is shown.
        time.setText(new SimpleDateFormat("MM/dd/yy h:mm a").format(new Date(event.EventTime.getTimeInMillis())));
        type.setVisibility(View.VISIBLE);
        type.setText(MyCameraFragment.getEventType(context, event.EventType, false));
        status.setVisibility(View.VISIBLE);
        if (event.EventStatus == 0) {
            status.setText(R.string.event_status_new);
            status.setTextColor(context.getResources().getColor(R.color.event_status_new));
        } else if (event.EventStatus == 1) {
            status.setText(R.string.event_status_viewed);
            status.setTextColor(context.getResources().getColor(R.color.event_status_viewed));
        } else {
            status.setText(R.string.event_status_unavailable);
            status.setTextColor(context.getResources().getColor(R.color.event_status_unavailable));
        }
        return convertView;
    }
}
