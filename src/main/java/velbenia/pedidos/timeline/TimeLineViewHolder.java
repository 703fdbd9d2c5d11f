/*
 * Holds the date text, title text and marker of one timeline row, looked up once per holder so
 * binding code reuses the same references.
 */
package velbenia.pedidos.timeline;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;

import velbenia.pedidos.R;

public class TimeLineViewHolder extends RecyclerView.ViewHolder {

    public final TimelineView mTimelineView;
    public final TextView mDate;
    public final TextView mMessage;

    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);

        mDate = itemView.findViewById(R.id.text_timeline_date);
        mMessage = itemView.findViewById(R.id.text_timeline_title);
        mTimelineView = itemView.findViewById(R.id.time_marker);
        // The viewType handed in by the adapter tells the marker which line segments to draw, so
        // each row's connectors follow the type the adapter chose for it.
        mTimelineView.initLine(viewType);

    }
}
