/*
 * Shows a list of ShortcutAction models as cards, choosing each card's layout and holder subclass
 * from the action's name, and passes user edits back through a ShortcutListener. getItemViewType
 * returns the position itself, so onCreateViewHolder can read the item at that index to pick the
 * holder, and each position gets its own view type. The base ShortcutHolder wires the enable
 * switch, the card click that flips the switch, and the change-shortcut row; its bind fills the
 * switch state and a readable key combination. The subclasses add an icon, a title and a
 * description, and the tell time card also adds a headset-only checkbox. Switch and checkbox
 * changes are written into the items list before the listener is called.
 */
package com.brivelio.powy.gui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.shortcut.ShortcutAction;
import com.brivelio.powy.data.model.shortcut.TellTimeShortcut;

import java.util.List;

/**
 * Adapter that inflates the shortcut cards and binds their data
 */
public final class ShortcutAdapter extends RecyclerView.Adapter {

    /**
     * Used for resources: the drawables and the title and description strings that each subclass
     * sets in bind.
     */
    PowyApplication app;
    /**
     * Read by position when holders are created and bound, and changed in place by the switch and
     * checkbox listeners.
     */
    public List<ShortcutAction> items;
    /**
     * May be null; each callback checks it first, and with no listener the switch and checkbox
     * changes are not written into the items either.
     */
    ShortcutListener listener;

    public ShortcutAdapter(PowyApplication app, List<ShortcutAction> items, ShortcutListener listener) {
        this.app = app;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Because the view type doubles as an index into items, a holder created for position 3 is
        // only ever handed back for position 3.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShortcutHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The name picks both the layout and the subclass. Camera and record reuse the flashlight
        // card layout, and only tell time has its own layout, which holds the headset checkbox.
        switch (this.items.get(viewType).getName()) {
            case "s_tell_time":
                holder = new TellTimeHolder(inflater.inflate(R.layout.holder_shortcut_tell_time, parent, false));
                break;
            case "s_flashlight":
                holder = new FlashlightHolder(inflater.inflate(R.layout.holder_shortcut_flashlight, parent, false));
                break;
            case "s_camera":
                holder = new CameraHolder(inflater.inflate(R.layout.holder_shortcut_flashlight, parent, false));
                break;
            case "s_record":
                holder = new RecordHolder(inflater.inflate(R.layout.holder_shortcut_flashlight, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShortcutHolder holder = (ShortcutHolder) viewHolder;
        // bind is overridden, so the subclass version runs, and it calls the base bind first.
        holder.bind(holder, position);
    }

    // Abstract holder class
    public abstract class ShortcutHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout holder;
        protected ImageView icon;
        protected final ImageView changeIcon;
        protected TextView title;
        protected TextView description;
        protected TextView shortcutText;
        protected SwitchCompat stateSwitch;

        CompoundButton.OnCheckedChangeListener stateListener;

        public ShortcutHolder(View view, final String shortcutName) {
            super(view);

            this.icon = (ImageView) view.findViewById(R.id.iv_card_icon);
            this.title = (TextView) view.findViewById(R.id.tv_card_title);
            this.shortcutText = (TextView) view.findViewById(R.id.tv_card_shortcut);
            this.changeIcon = (ImageView) view.findViewById(R.id.iv_change_shortcut);
            this.description = (TextView) view.findViewById(R.id.tv_card_description);
            this.stateSwitch = (SwitchCompat) view.findViewById(R.id.s_shortcut_state);

            // Forces every view that was found to be visible, whatever the layout sets;
            // makeVisible skips null results.
            makeVisible(this.icon);
            makeVisible(this.title);
            makeVisible(this.shortcutText);
            makeVisible(this.changeIcon);
            makeVisible(this.description);
            makeVisible(this.stateSwitch);

            this.stateListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                    if (ShortcutAdapter.this.listener != null) {
                        // The model is updated before the listener runs, so the listener sees the
                        // item already carrying its new state. The position is read when the
                        // change happens, not captured at creation time.
                        ShortcutAdapter.this.items.get(getAdapterPosition()).setEnabled(enabled);
                        ShortcutAdapter.this.listener.onShortcutToggled(shortcutName, enabled);
                    }
                }
            };

            this.holder = (RelativeLayout) view.findViewById(R.id.cv_shortcut_holder);
            this.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping anywhere on the card flips the switch, which then runs
                    // stateListener, so card taps and switch taps take the same path.
                    ShortcutHolder.this.stateSwitch.setChecked(!ShortcutHolder.this.stateSwitch.isChecked());
                }
            });

            this.stateSwitch.setOnCheckedChangeListener(this.stateListener);

            // Color filtering
            this.changeIcon.setColorFilter(this.changeIcon.getContext().getResources().getColor(R.color.light_gray));
            // Change shortcut clicks
            View changeShortcutLl = view.findViewById(R.id.ll_change_shortcut);
            changeShortcutLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ShortcutAdapter.this.listener != null) {
                        // The current adapter position tells the receiver which item the change
                        // request is for.
                        ShortcutAdapter.this.listener.onChangeRequested(shortcutName, getAdapterPosition());
                    }
                }
            });
        }

        private void makeVisible(View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        protected void bind(ShortcutHolder holder, int position) {
            // setChecked runs stateListener only when the stored state differs from the switch. In
            // that case it writes the same value back into the item and notifies the listener.
            this.stateSwitch.setChecked(ShortcutAdapter.this.items.get(getAdapterPosition()).isEnabled());

            // Build the key combination text
            List<HardwareKey> keys = ShortcutAdapter.this.items.get(position).getKeyCombination();

            String textString = "";

            // Collapses runs of the same key, compared with ==, into one term. For keys A, A, B
            // the first pass counts y = 2 and writes 2 x plus A's label and a plus sign; the
            // second pass counts y = 1 and writes B's label alone. Keys that repeat but are not
            // next to each other, such as A, B, A, stay as separate terms.
            int x = 0, y = 0;
            while (x < keys.size()) {
                y = 0;

                // y starts at 0, so the first comparison is the key with itself. y is therefore at
                // least 1 on each pass, and x += y always moves forward.
                while (x + y < keys.size() && keys.get(x) == keys.get(x + y)) {
                    y = y + 1;
                }

                String xString = "";
                if (y > 1) {
                    xString = y + " x ";
                }

                textString += xString + keys.get(x).label;
                // The separator is added only when keys remain after this run, so the text never
                // ends with a plus.
                textString += (x + y < keys.size() ? " + " : "");
                x += y;
            }

            // An empty key list skips the loop and leaves the text empty.
            this.shortcutText.setText(textString);
        }
    }

    // Tell time
    public final class TellTimeHolder extends ShortcutHolder {
        private final CheckBox headsetCheckBox;

        public TellTimeHolder(View view) {
            super(view, "s_tell_time");

            this.headsetCheckBox = (CheckBox) view.findViewById(R.id.cb_headset_only);
            this.headsetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                    // Unlike the switch listener, this checks the position range, so a change made
                    // while the holder has no valid position (getAdapterPosition returns -1) is
                    // dropped.
                    if (ShortcutAdapter.this.listener != null && getAdapterPosition() >= 0 && getAdapterPosition() < ShortcutAdapter.this.items.size()) {
                        ((TellTimeShortcut) ShortcutAdapter.this.items.get(getAdapterPosition())).onlyWithHeadsets = enabled;
                        ShortcutAdapter.this.listener.onOptionToggled("s_tell_time", enabled);
                    }
                }
            });
        }

        @Override
        protected final void bind(ShortcutHolder holder, int position) {
            super.bind(holder, position);

            // Like the switch in the base bind, this runs the checkbox listener only when the
            // stored flag differs from the box.
            this.headsetCheckBox.setChecked(((TellTimeShortcut) ShortcutAdapter.this.items.get(position)).onlyWithHeadsets);

            // Apply icon
            Drawable icon = ShortcutAdapter.this.app.getResources().getDrawable(R.drawable.ic_access_time_black_24dp);
            // An alpha of 180 out of 255 dims the black icon; each holder uses the same value.
            icon.setAlpha(180);
            this.icon.setImageDrawable(icon);

            // Copies the description's color state list, so the checkbox label matches the
            // description text.
            this.headsetCheckBox.setTextColor(this.description.getTextColors());

            this.title.setText(ShortcutAdapter.this.app.getText(R.string.s_tell_time_title));
            this.description.setText(ShortcutAdapter.this.app.getText(R.string.s_tell_time_desc));
        }
    }

    // Flashlight only
    public final class FlashlightHolder extends ShortcutHolder {
        /**
         * Fixes the shortcut name and fills the icon and texts in bind; it adds no controls of its
         * own.
         */
        public FlashlightHolder(View view) {
            super(view, "s_flashlight");
        }

        @Override
        protected final void bind(ShortcutHolder holder, int position) {
            super.bind(holder, position);

            // Apply icon
            Drawable icon = ShortcutAdapter.this.app.getResources().getDrawable(R.drawable.ic_highlight_black_24dp);
            icon.setAlpha(180);
            this.icon.setImageDrawable(icon);

            this.title.setText(ShortcutAdapter.this.app.getText(R.string.s_flashlight_title));
            this.description.setText(ShortcutAdapter.this.app.getText(R.string.s_flashlight_desc));
        }
    }

    // Camera only
    private final class CameraHolder extends ShortcutHolder {
        /**
         * Uses the flashlight card layout, so it shares that card's views.
         */
        public CameraHolder(View view) {
            super(view, "s_camera");
        }

        @Override
        protected final void bind(ShortcutHolder holder, int position) {
            super.bind(holder, position);

            // Apply icon
            Drawable icon = ShortcutAdapter.this.app.getResources().getDrawable(R.drawable.ic_photo_camera_black_24dp);
            icon.setAlpha(180);
            this.icon.setImageDrawable(icon);

            this.title.setText(ShortcutAdapter.this.app.getText(R.string.s_camera_title));
            this.description.setText(ShortcutAdapter.this.app.getText(R.string.s_camera_desc));
        }
    }

    // Record shortcut
    private final class RecordHolder extends ShortcutHolder {
        /**
         * Also uses the flashlight card layout and only differs in its icon and strings.
         */
        public RecordHolder(View view) {
            super(view, "s_record");
        }

        @Override
        protected final void bind(ShortcutHolder holder, int position) {
            super.bind(holder, position);

            // Apply icon
            Drawable icon = ShortcutAdapter.this.app.getResources().getDrawable(R.drawable.ic_keyboard_voice_black_24dp);
            icon.setAlpha(180);
            this.icon.setImageDrawable(icon);

            this.title.setText(ShortcutAdapter.this.app.getText(R.string.s_record_title));
            this.description.setText(ShortcutAdapter.this.app.getText(R.string.s_record_desc));
        }
    }

    /**
     * Receives each user edit from the cards. The items have already been updated when
     * onShortcutToggled and onOptionToggled run.
     */
    public interface ShortcutListener {
        // Shortcut was toggled
        void onShortcutToggled(String shortcutName, boolean enabled);

        /**
         * Called only from the tell time headset checkbox, with the new headset-only flag.
         */
        void onOptionToggled(String shortcutName, boolean enabled);

        // Change the shortcut
        void onChangeRequested(String shortcutName, int position);
    }
}
