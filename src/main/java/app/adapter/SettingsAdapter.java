/*
 * Builds a settings screen with one row per SettingKey constant, in declaration order.
 * getItemViewType sorts each constant into a plain row (0), a switch row (1) or a title row (2).
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder to the
 * same kind before binding. Switch rows read and write booleans in the "PREFERENCES_KEY"
 * preferences. Taps on every row go through BaseViewHolder to the SettingsClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.IdRes;
import app.ads.LayoutIds;
import app.preferences.SettingKey;
import app.ads.manager.AppSettings;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.BaseViewHolder> {

    private Context context;
    /**
     * Set through setOnClickListener. Every row forwards taps to it, including switch and title
     * rows, so it must be set before the user can tap.
     */
    private SettingsClickListener clickListener;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    private void onItemClick(SettingKey setting, View view) {
        this.clickListener.onClick(setting);
    }

    @Override
    public int getItemCount() {
        // Adding a constant to SettingKey adds a row.
        return SettingKey.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        // The position indexes values() directly, so row order follows the enum's declaration
        // order.
        final var setting = SettingKey.values()[position];

        switch (setting) {
            case GOOGLE:
            case AUTO_SPEAK:
            case IMAGE_SEARCH:
            case WIKIPEDIA:
                return 1;

            case TELL_A_FRIEND:
            case CLEAN:
            case TEXT_SPEECH_SECTION:
                return 2;

            // Any constant not listed above becomes a plain row, holder type 0.
            default:
                return 0;
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final var setting = SettingKey.values()[position];

        // These groups must match getItemViewType, or a cast throws ClassCastException. A constant
        // with no case here gets a row that is created but never bound.
        switch (setting) {
            case SUPPORT:
            case FACEBOOK_SHARE:

            case RATE:

            case FONT_SIZE:

            case CLEAR_HISTORY:

            case CLEAR_FAVORITES:
            case REMOVE_ADS:
                ((RowViewHolder) holder).bind(setting);
                break;

            case GOOGLE:
            case AUTO_SPEAK:
            case IMAGE_SEARCH:
            case WIKIPEDIA:
                ((SwitchViewHolder) holder).bind(setting);
                break;

            case TELL_A_FRIEND:
            case CLEAN:
            case TEXT_SPEECH_SECTION:
                ((TitleViewHolder) holder).bind(setting);
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final var inflater = LayoutInflater.from(parent.getContext());
        // 0 gives a plain row, 1 a switch row, and any other value a title row.
        switch (viewType) {
            case 0: {
                final var cardView = inflater.inflate(LayoutIds.settings_row, parent, false);
                return new RowViewHolder(cardView);
            }
            case 1: {
                final var cardView = inflater.inflate(LayoutIds.settings_switch_row, parent, false);
                return new SwitchViewHolder(cardView);
            }

            default: {
                final var cardView = inflater.inflate(LayoutIds.settings_title_row, parent, false);
                return new TitleViewHolder(cardView);
            }
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind. The click lambda reads this field when the tap happens, so after recycling
         * it reports the row's current setting.
         */
        SettingKey setting;

        BaseViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder, not on each bind.
            itemView.setOnClickListener(view -> SettingsAdapter.this.onItemClick(setting, view));
        }
    }

    public class RowViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        RowViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.title);
            subtitleView = itemView.findViewById(IdRes.subTitle);
        }

        private void bind(SettingKey setting) {
            this.setting = setting;
            titleView.setText(setting.getTitle(context));
            subtitleView.setText(setting.getSubTitle(context));
        }
    }

    public class SwitchViewHolder extends BaseViewHolder {
        private TextView titleView;
        private SwitchCompat switchView;

        SwitchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.title);
            switchView = itemView.findViewById(IdRes.switchButton);
        }

        private void bind(SettingKey setting) {
            this.setting = setting;
            titleView.setText(setting.getTitle(context));

            // A stored value takes priority. setting.isEnabled() supplies the default when the key
            // has never been written.
            boolean checked = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE).getBoolean(
                    setting.getKey(context),
                    setting.isEnabled()
            );
            // The listener of the row's previous setting goes first, so setChecked stores nothing.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(
                        setting,
                        buttonView,
                        isChecked
            ));
        }

        /**
         * Stores switchView.isChecked(), which matches isChecked after a user toggle. apply()
         * writes to disk in the background.
         */
        private void onCheckedChanged(SettingKey setting, CompoundButton buttonView, boolean isChecked) {
            context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(setting.getKey(context), switchView.isChecked())
                    .apply();
        }
    }

    public class TitleViewHolder extends BaseViewHolder {
        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.title);
        }

        private void bind(SettingKey setting) {
            this.setting = setting;
            // Title rows take their text color from AppSettings' mainColor.
            titleView.setTextColor(AppSettings.sharedInstance().mainColor);
            titleView.setText(setting.getTitle(context));
        }
    }

    public interface SettingsClickListener {
        void onClick(SettingKey setting);
    }

    /**
     * Replaces any earlier listener. Rows read the field when tapped, so the change applies
     * without rebinding.
     */
    public void setOnClickListener(SettingsClickListener listener) {
        this.clickListener = listener;
    }
}
