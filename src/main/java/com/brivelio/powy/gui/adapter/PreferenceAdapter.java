/*
 * Lists PowerAction preferences as cards with an on/off switch. Each position gets its own view
 * type, so every holder is built for one fixed preference name. Binding sets the switch from the
 * action and fills the title and description by name. For p_notification it shows the credit from
 * the database and forces the preference off when the credit is not above zero. Switch changes are
 * written into the item and reported to PreferenceListener. Turning on p_notification without
 * credit instead flips the switch back and calls onCreditRequired. Tapping a card toggles its
 * switch, and tapping the credit area calls onCreditClicked.
 */
package com.brivelio.powy.gui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.data.model.power.PowerAction;

import java.text.MessageFormat;
import java.util.List;

public final class PreferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface PreferenceListener {
		void onPreferenceStateChanged(String preferenceName, boolean enabled);

		void onCreditRequired();

		void onCreditClicked();
	}

	PowyApplication app;

	/**
	 * The caller's list is held as given, so setEnabled calls here change the same PowerAction
	 * objects the caller holds.
	 */
	List<PowerAction> items;

	PreferenceListener listener;

	/**
	 * Set while p_notification is bound and read by the switch listener; it stays false until that
	 * row has been bound at least once.
	 */
	boolean hasCredit;

	public PreferenceAdapter(PowyApplication app, List<PowerAction> items, PreferenceListener listener) {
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
		// Using the position as the view type lets onCreateViewHolder index items with viewType to
		// get the holder's key, so a holder is only reused for its own position.
		return position;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PreferenceViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.holder_preference, parent, false), this.items.get(viewType).getName());
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PreferenceViewHolder holder = (PreferenceViewHolder) viewHolder;
		holder.stateSwitch.setOnCheckedChangeListener(holder.switchListener);
		// updatingSwitch makes the switch listener ignore this setChecked, so loading the stored
		// state is not reported back as a user change.
		holder.updatingSwitch = true;
		holder.stateSwitch.setChecked(this.items.get(position).isEnabled());
		holder.updatingSwitch = false;
		switch (holder.key) {
			case "p_notification": {
				holder.titleView.setText(R.string.p_notification_title);
				holder.descView.setText(R.string.p_notification_desc);
				holder.creditView.setVisibility(View.VISIBLE);
				holder.creditIcon.setVisibility(View.VISIBLE);
				int credit = this.app.getDatabase().stateTable.getCredit();
				// MessageFormat places the credit number into the resource text before it is
				// shown.
				holder.creditView.setText(MessageFormat.format(this.app.getString(R.string.p_notification_credit), credit));
				View parent = (View) holder.creditView.getParent().getParent();
				parent.invalidate();
				if (credit > 0) {
					this.hasCredit = true;
					holder.creditView.setText(holder.creditView.getText() + " " + this.app.getString(R.string.p_notification_add_credit));
				} else {
					// A credit of 0 or less forces the preference off: the switch, the item and
					// the listener are all updated, even when it was already off.
					this.hasCredit = false;
					holder.stateSwitch.setChecked(false);
					this.items.get(holder.getAdapterPosition()).setEnabled(false);
					this.listener.onPreferenceStateChanged(holder.key, false);
				}
				break;
			}
			case "p_boot":
				holder.titleView.setText(R.string.p_boot_title);
				holder.descView.setText(R.string.p_boot_desc);
				holder.creditView.setVisibility(View.GONE);
				holder.creditIcon.setVisibility(View.GONE);
				break;
		}
	}

	public final class PreferenceViewHolder extends RecyclerView.ViewHolder {

		final String key;

		SwitchCompat stateSwitch;

		CompoundButton.OnCheckedChangeListener switchListener;

		TextView titleView;

		TextView descView;

		ImageView creditIcon;

		TextView creditView;

		boolean updatingSwitch;

		public PreferenceViewHolder(View itemView, String key) {
			super(itemView);
			this.key = key;
			this.stateSwitch = (SwitchCompat) itemView.findViewById(R.id.s_shortcut_state);
			this.titleView = (TextView) itemView.findViewById(R.id.tv_card_title);
			this.descView = (TextView) itemView.findViewById(R.id.tv_card_description);
			this.switchListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Changes are ignored while no listener is set or while onBindViewHolder is
					// setting the switch.
					if (PreferenceAdapter.this.listener != null && !PreferenceViewHolder.this.updatingSwitch) {
						// Enabling p_notification while hasCredit is false is refused: the switch
						// is turned back off and the listener is asked for credit instead of being
						// told about a state change.
						if (PreferenceViewHolder.this.key.equals("p_notification") && isChecked && !hasCredit) {
							PreferenceViewHolder.this.stateSwitch.setChecked(false);
							PreferenceAdapter.this.listener.onCreditRequired();
						} else {
							PreferenceAdapter.this.items.get(PreferenceViewHolder.this.getAdapterPosition()).setEnabled(isChecked);
							PreferenceAdapter.this.listener.onPreferenceStateChanged(PreferenceViewHolder.this.key, isChecked);
						}
					}
				}
			};
			itemView.findViewById(R.id.cv_pref_holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Card taps go through setChecked, so they pass through switchListener and its
					// credit check just like direct switch taps.
					PreferenceViewHolder.this.stateSwitch.setChecked(!PreferenceViewHolder.this.stateSwitch.isChecked());
				}
			});
			this.creditIcon = (ImageView) itemView.findViewById(R.id.iv_credit);
			// Tints the credit icon with the not_so_light_gray color resource.
			this.creditIcon.setColorFilter(PreferenceAdapter.this.app.getResources().getColor(R.color.not_so_light_gray));
			this.creditView = (TextView) itemView.findViewById(R.id.tv_credit);
			((View) this.creditView.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PreferenceAdapter.this.listener.onCreditClicked();
				}
			});

			// enlarge the credit view's touch area by 20 pixels above and below
			if (this.creditView != null) {
				final View parentView = (View) this.creditView.getParent();
				// wait until the layout has been done
				parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// remove the listener so this runs only once
						parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						final int hitBoxBufferVert = 20;
						// getHitRect gives the credit view's bounds in its parent's coordinates,
						// which is the space the TouchDelegate set on parentView uses.
						parentView.post(new Runnable() {
							@Override
							public void run() {
								Rect delegateArea = new Rect();
								// start from the credit view's hit bounds
								PreferenceViewHolder.this.creditView.getHitRect(delegateArea);
								// With a hit rect from 10 to 50, the delegated area runs from -10
								// to 70.
								delegateArea.top -= hitBoxBufferVert;
								delegateArea.bottom += hitBoxBufferVert;
								parentView.setTouchDelegate(new TouchDelegate(delegateArea, PreferenceViewHolder.this.creditView));
							}
						});
					}
				});
			}
		}
	}

}
