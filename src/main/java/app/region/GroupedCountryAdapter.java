package app.region;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.lamborghinieye.R;

import java.util.ArrayList;
import java.util.List;

import app.country.CountryAdapter;
import app.model.CountryEntry;

/**
 * The countries under their group titles. Nothing is selected until a country is clicked.
 */
public class GroupedCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COUNTRY = 1;

    private final List<Object> rows = new ArrayList<>();
    private String selectedCode;
    private OnCountrySelectedListener listener;

    public GroupedCountryAdapter(List<CountryGroup> groups) {
        for (CountryGroup group : groups) {
            rows.add(group.getTitle());
            rows.addAll(group.getEntries());
        }
    }

    public void setOnSelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_COUNTRY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_country_group, parent, false)) {
            };
        }
        return new CountryAdapter.CountryHolder(inflater.inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        CountryEntry entry = (CountryEntry) row;
        ((CountryAdapter.CountryHolder) holder).bind(entry.getFlagResId(), entry.getCode(), entry.getCode().equals(selectedCode), v -> {
            selectedCode = entry.getCode();
            notifyDataSetChanged();
            if (listener != null) listener.onCountrySelected(true);
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(boolean isChecked);
    }
}
