package adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.lamborghinieye.R;

import java.util.ArrayList;
import java.util.List;

import model.DeviceItem;

/**
 * The scanned Bluetooth devices, one row each. A click selects the row, highlights it and tells
 * the listener.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private final List<DeviceItem> items = new ArrayList<>();
    private DeviceItem selectedItem;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DeviceItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * A selection that is no longer in the new list is dropped.
     */
    public void setItems(List<DeviceItem> list) {
        items.clear();
        items.addAll(list);
        if (!items.contains(selectedItem)) {
            selectedItem = null;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_device, parent, false));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceItem item = items.get(position);
        String name = item.getDevice().getName();
        holder.name.setText(TextUtils.isEmpty(name) ? item.getDevice().getAddress() : name);
        holder.itemView.setBackgroundColor(item == selectedItem ? ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_40) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            selectedItem = item;
            notifyDataSetChanged();
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.device_name);
        }
    }
}
