/*
 * Binds a list of Paso steps to RecyclerView rows, one per step in list order. getItemViewType
 * asks the timeline library for each position's line shape, and onCreateViewHolder hands that type
 * to the holder so the marker line is drawn to match. onBindViewHolder styles the title by step
 * state and shows the reformatted date only when one exists.
 */
package velbenia.pedidos.timeline;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

import velbenia.pedidos.R;

/**
 * The steps of an order as a timeline: done steps plain, the current one bold, later ones grey.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {

    /** One step: its title, its date (yyyy-MM-dd HH:mm:ss, may be empty) and its state. */
    public static class Paso {
        final String titulo;
        final String fecha;
        final OrderStatus estado;

        public Paso(String titulo, String fecha, OrderStatus estado) {
            this.titulo = titulo;
            this.fecha = fecha;
            this.estado = estado;
        }
    }

    /**
     * Kept by reference, not copied; changes the caller makes to the list appear only after a
     * notify call.
     */
    private final List<Paso> pasos;

    public TimeLineAdapter(List<Paso> pasos) {
        this.pasos = pasos;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and total count, so adding or removing a step without
        // notifying the adapter leaves stale line ends.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @NonNull
    @Override
    public TimeLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLineViewHolder holder, int position) {
        Paso paso = pasos.get(position);
        holder.mMessage.setText(paso.titulo);
        holder.mMessage.setTypeface(null, paso.estado == OrderStatus.ACTIVE ? Typeface.BOLD : Typeface.NORMAL);
        holder.mMessage.setTextColor(paso.estado == OrderStatus.INACTIVE ? 0xFF9E9E9E : 0xFF212121);
        // Rows are reused, so visibility is set on every bind in both directions. A null or empty
        // date uses GONE, which collapses the row instead of leaving a blank gap.
        boolean conFecha = paso.fecha != null && !paso.fecha.isEmpty();
        holder.mDate.setVisibility(conFecha ? View.VISIBLE : View.GONE);
        if (conFecha) {
            holder.mDate.setText(DateTimeUtils.parseDateTime(paso.fecha, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
        }
    }

    @Override
    public int getItemCount() {
        return pasos.size();
    }
}
