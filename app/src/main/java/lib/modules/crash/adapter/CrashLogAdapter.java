/*
 * RecyclerView adapter for the crash browser's list. setData replaces the list and redraws every
 * row. Each row shows the log's formatted time and the first line of its stack trace. A tap passes
 * the row to the listener. A long press flips the log's report flag on the CrashLog object itself,
 * then passes it to onItemChanged, so the caller can refresh the row and have the file moved.
 */
package lib.modules.crash.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.crash.bean.CrashLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of crash logs: time and first line of the stack trace. A click opens the log; a long press
 * marks a log as a report, or a report back as a log.
 */
public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.LogHolder> {

    /** Rows are bound on the main thread only, so one formatter serves them all. */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Held by reference, not copied; null shows an empty list.
     */
    private List<CrashLog> data;
    private ItemListener itemListener;

    public void setData(List<CrashLog> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @NonNull
    @Override
    public LogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LogHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crash_item_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LogHolder holder, int position) {
        CrashLog log = data.get(position);
        holder.timeText.setText(timeFormat.format(new Date(log.getTime())));
        // Splitting into at most two parts keeps only the first line without breaking up the rest
        // of the trace; a trace with no newline is shown whole.
        holder.titleText.setText(log.getStackTraceContent().split("\n", 2)[0]);
    }

    public interface ItemListener {
        void onItemChanged(int position, CrashLog item);

        void onItemClick(int position, CrashLog item);
    }

    class LogHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView titleText;

        LogHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.crash_time);
            titleText = itemView.findViewById(R.id.crash_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or rebound, so the
                    // click is dropped then.
                    int position = getAdapterPosition();
                    if (itemListener != null && position != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(position, data.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (itemListener == null || position == RecyclerView.NO_POSITION) {
                        // Without a listener nothing would save the change, so the long press is
                        // not consumed and the flag stays as it was.
                        return false;
                    }
                    CrashLog item = data.get(position);
                    // The object is changed in place. CrashManager keeps these same objects, so
                    // its notifyLogsChanged sees the new flag and moves the file into the matching
                    // folder.
                    item.setReport(!item.isReport());
                    itemListener.onItemChanged(position, item);
                    return true;
                }
            });
        }
    }
}
