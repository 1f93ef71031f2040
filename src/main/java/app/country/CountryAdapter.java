package app.country;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.lamborghinieye.R;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceUtils;

/**
 * Every country code that has a flag, in the order of the country indexes. The default code starts
 * selected, and a click selects another.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {
    private final List<String> codes = new ArrayList<>();
    private String selectedCode;

    public CountryAdapter(Context context, String defaultCode) {
        // The "Others" entry takes its name from the app context
        DeviceUtils.setAppContext(context);
        for (int index = 0; index <= 60; index++) {
            String code = DeviceUtils.indexToLanguage(index);
            if (!codes.contains(code) && DeviceUtils.languageToFlagResId(code) != -1) {
                codes.add(code);
            }
        }
        selectedCode = defaultCode;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
        String code = codes.get(position);
        holder.bind(DeviceUtils.languageToFlagResId(code), code, code.equals(selectedCode), v -> {
            selectedCode = code;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    /**
     * A country row: flag and name, highlighted while selected.
     */
    public static class CountryHolder extends RecyclerView.ViewHolder {
        private final ImageView flag;
        private final TextView name;

        public CountryHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.country_flag);
            name = view.findViewById(R.id.country_name);
        }

        public void bind(int flagResId, String code, boolean selected, View.OnClickListener listener) {
            flag.setImageResource(flagResId);
            name.setText(DeviceUtils.getCountryDisplayName(code));
            itemView.setBackgroundColor(selected ? ContextCompat.getColor(itemView.getContext(), R.color.dark_40) : Color.TRANSPARENT);
            itemView.setOnClickListener(listener);
        }
    }
}
