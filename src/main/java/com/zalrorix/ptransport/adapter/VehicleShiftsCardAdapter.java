/*
 * Shows each vehicle shift in a list as a card with its planned times, notes, actual start/end
 * times and break times, and lets the user record those times. onBindViewHolder fills the fixed
 * text, then calls updateActualTimesSection, which sets button labels and visibility from the
 * shift's actual times and lists its breaks from VehicleShiftBreakManager. The start/end button
 * re-reads the shift by the holder's shiftId, opens a date-time dialog, and on OK sends, saves and
 * redraws the card, then tells the CardClickListener. The break button opens a break dialog whose
 * OK saves a new or ended break, redraws the card and sends the break. vehicleId is read once from
 * the hosting BaseActivity and used for the in-progress check and for every outgoing message.
 */
package com.zalrorix.ptransport.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.entityManagers.VehicleShiftBreakManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.listener.CardClickListener;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.dialogs.VehShiftBreakDialog;
import com.zalrorix.ptransport.ui.dialogs.VehShiftDateTimeDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.sql.SQLException;
import java.util.List;

public class VehicleShiftsCardAdapter extends RecyclerView.Adapter<VehicleShiftsCardAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held by reference; item count and each bound position are read straight from this list.
     */
    private List<VehicleShiftEntity> vehicleShiftEntityList;
    private int vehicleId;
    private final CardClickListener listener;
    private Activity activity;

    public VehicleShiftsCardAdapter(Activity activity, List<VehicleShiftEntity> vehicleShiftEntityList, final CardClickListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(PdaApp.context);
        this.vehicleShiftEntityList = vehicleShiftEntityList;
        this.listener = listener;
        // The activity must be a BaseActivity, otherwise this cast throws ClassCastException at
        // construction.
        this.vehicleId = ((BaseActivity) activity).getVehicleId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View view = inflater.inflate(R.layout.vehicle_shift_card, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView shift_name;
        public TextView shift_date;
        public TextView shift_planned_times;
        public TextView vs_actual_times;
        public TextView vs_notes;
        public Button vs_actual_times_btn; // button to start/end shift
        public Button vs_add_break_btn;
        public TextView vs_break_times;
        public LinearLayout vs_break_times_lyt;
        /**
         * Set on each bind so the click handlers can look the shift up again at click time instead
         * of using the entity captured when the card was bound.
         */
        public int shiftId;

        public ViewHolder(View view) {
            super(view);

            this.shift_name = view.findViewById(R.id.vs_name);
            this.shift_date =  view.findViewById(R.id.vs_date);
            this.shift_planned_times =  view.findViewById(R.id.vs_planned_times);
            this.vs_actual_times =  view.findViewById(R.id.vs_actual_times);
            this.vs_notes =  view.findViewById(R.id.vs_notes);
            this.vs_actual_times_btn = view.findViewById(R.id.vs_actual_times_btn);
            this.vs_add_break_btn = view.findViewById(R.id.vs_add_break_btn);
            this.vs_break_times_lyt = view.findViewById(R.id.vs_break_times_lyt);
            this.vs_break_times = view.findViewById(R.id.vs_break_times);
        }

        /**
         * Installs a click listener that does nothing on the whole card, which also makes the card
         * clickable.
         */
        public void bind(final VehicleShiftEntity item, final CardClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Because holders are recycled, every call resets the buttons and text before applying the
     * shift's state. No actual start gives "Start", a hidden break button and "N/A". A start
     * without an end gives "End" with a tick icon, a visible break button and e.g. "08:00 - N/A".
     * An end hides both buttons.
     */
    private void updateActualTimesSection(ViewHolder holder, VehicleShiftEntity currentShift) {
        holder.vs_actual_times_btn.setVisibility(View.VISIBLE);
        holder.vs_add_break_btn.setVisibility(View.GONE);
        holder.vs_actual_times_btn.setText(R.string.general_start_button);
        // Stays "N/A" only when the shift has neither an actual start nor an actual end.
        String displayStr = "N/A";
        if (currentShift.getShiftActualStartDateTime() != null) {
            displayStr = currentShift.isShiftForSameDay() ? DisplayUtils.formatDateAsHHMM(currentShift.getShiftActualStartDateTime()) + " - N/A" : DisplayUtils.formatDateAsDDMMYYHHMM(currentShift.getShiftActualStartDateTime()) + " - N/A";
            holder.vs_actual_times_btn.setText(R.string.general_end_button);
            holder.vs_add_break_btn.setVisibility(View.VISIBLE);

            holder.vs_actual_times_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_round_tick_outline, 0, 0, 0);
            // Only the left slot was just set, so the other compound drawables are null and are
            // skipped.
            for (Drawable drawable : holder.vs_actual_times_btn.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(ContextCompat.getColor(PdaApp.context,R.color.icon_tint_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        if (currentShift.getShiftActualEndDateTime() != null) {
            // Also formats the actual start, so an end time is expected only on a shift that has a
            // start. Same day: "08:00 - 16:30"; otherwise the two date-times sit on separate lines
            // with "to" between them.
            displayStr = currentShift.isShiftForSameDay() ? DisplayUtils.formatDateAsHHMM(currentShift.getShiftActualStartDateTime()) + " - " + DisplayUtils.formatDateAsHHMM(currentShift.getShiftActualEndDateTime()) :
                    DisplayUtils.formatDateAsDDMMYYHHMM(currentShift.getShiftActualStartDateTime()) + DisplayUtils.newLine() + "to" + DisplayUtils.newLine() + DisplayUtils.formatDateAsDDMMYYHHMM(currentShift.getShiftActualEndDateTime());
            holder.vs_actual_times_btn.setVisibility(View.GONE);
            holder.vs_add_break_btn.setVisibility(View.GONE);
        }

        // The label is set even when the button is hidden, so it is already right if a later
        // refresh shows the button.
        if (currentShift.getActiveShiftBreak() != null) {
            holder.vs_add_break_btn.setText(R.string.general_end_break_button);
        } else {
            holder.vs_add_break_btn.setText(R.string.general_start_break_button);
        }

        // Breaks are queried on every bind. Two breaks, the second still open, give "10:00 -
        // 10:15" then "12:30 - N/A" on the next line; the separator goes only before the second
        // and later entries because s is empty for the first.
        List<VehicleShiftBreakEntity> breaks = VehicleShiftBreakManager.getInstance().getAllShiftBreaks(currentShift.getShiftId());
        if (breaks != null && breaks.size() > 0) {
            holder.vs_break_times_lyt.setVisibility(View.VISIBLE);
            String s = "";
            for (VehicleShiftBreakEntity shiftBreak : breaks) {
                if (!TextUtils.isEmpty(s)) s += DisplayUtils.newLine();
                s += DisplayUtils.formatDateAsHHMM(shiftBreak.getBreakShiftStartDateTime()) + " - ";
                if (shiftBreak.getBreakShiftEndDateTime() != null) {
                    s += DisplayUtils.formatDateAsHHMM(shiftBreak.getBreakShiftEndDateTime());
                } else {
                    s += "N/A";
                }
            }
            holder.vs_break_times.setText(s);
        } else {
            holder.vs_break_times_lyt.setVisibility(View.GONE);
        }

        holder.vs_actual_times.setText(displayStr);
     }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry skips all text and button setup; bind below still runs for that position.
        final VehicleShiftEntity item = vehicleShiftEntityList.get(position);
        if (item != null) {
            holder.shiftId = item.getShiftId();
            holder.shift_name.setText(item.getShiftName());
            // The date shown is the planned start date, not the actual one.
            holder.shift_date.setText("Date: " + DisplayUtils.formatDateAsDDMMYY(item.getShiftStartDateTime()));
            String displayStr =  item.isShiftForSameDay() ? DisplayUtils.formatDateAsHHMM(item.getShiftStartDateTime()) + " - " + DisplayUtils.formatDateAsHHMM(item.getShiftEndDateTime()) :
                    DisplayUtils.formatDateAsDDMMYYHHMM(item.getShiftStartDateTime()) + DisplayUtils.newLine() + "to" + DisplayUtils.newLine() + DisplayUtils.formatDateAsDDMMYYHHMM(item.getShiftEndDateTime());
            holder.shift_planned_times.setText(displayStr);
            holder.vs_notes.setText(TextUtils.isEmpty(item.getShiftNotes()) ? "Note: N/A" : item.getShiftNotes());

            updateActualTimesSection(holder, item);

            holder.vs_actual_times_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched again so the click acts on the stored state, which the dialog may
                    // have changed since the card was bound.
                    VehicleShiftEntity currentShift =  VehicleShiftManager.getInstance().getById(holder.shiftId);
                    // Decided before the dialog opens, so the OK handler sets the start or the end
                    // according to the state at click time.
                    boolean startTime = (currentShift.getShiftActualStartDateTime() == null);

                    // at any one time only one shift can be in progress
                    if (startTime && VehicleShiftManager.getInstance().isThereAShiftInProgress(vehicleId)) {
                        ((BaseActivity) activity).displayUserMessage(activity.getString(R.string.vs_actual_time_in_progress_shift), false);
                        return;
                    }

                    // Starting or ending the shift is refused while a break is open; the break has
                    // to be ended first.
                    if (currentShift.getActiveShiftBreak() != null) {
                        ((BaseActivity) activity).displayUserMessage(activity.getString(R.string.vs_break_active), false);
                        return;
                    }

                    // Re-enabled 200 ms later by the post below, whether or not the dialog is
                    // confirmed.
                    holder.vs_actual_times_btn.setEnabled(false); // hack to prevent the view being clicked twice

                    final VehShiftDateTimeDialog dialog = new VehShiftDateTimeDialog(activity, currentShift);
                    dialog.setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (startTime) {
                                currentShift.setShiftActualStartDateTime(dialog.getSelectedDate(),true);
                            } else {
                                currentShift.setShiftActualEndDateTime(dialog.getSelectedDate(),true);
                                // Additional minutes are recorded only when ending the shift, and
                                // only if the dialog supplied a value.
                                if (dialog.getAdditionalMinutes() != null) currentShift.setShiftAdditionalTime(dialog.getAdditionalMinutes());
                            }
                            // The update is sent before it is saved locally. On SQLException the
                            // card and listener are not refreshed, the user is told and the dialog
                            // stays open.
                            try {
                                PdaApp.logToLogFile("Sending vehicle shift update");
                                MessageManager.getInstance().sendVehicleShiftUpdate(vehicleId, currentShift);
                                VehicleShiftManager.getInstance().CreateOrUpdateVehicleShift(currentShift);
                                // Redraws from the entity held here, which already carries the new
                                // time.
                                updateActualTimesSection(holder, currentShift);
                                // The listener gets only the shift id; the other three arguments
                                // are null.
                                listener.onCardClick(currentShift.getShiftId(),null,null, null);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                ((BaseActivity) activity).displayUserMessage("The shift times could not be saved, please try again", false);
                                return;
                            }
                            // Posted to the card's view, so it runs on the UI thread; the dialog
                            // closes 150 ms after a successful save, together with the "queued"
                            // message.
                            holder.shift_name.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) activity).displayUserMessage(R.string.vs_actual_time_queued,true);
                                    dialog.dismissDialog();
                                }
                            },150);

                        }
                    });
                    dialog.show();
                    // Any view's postDelayed runs on the UI thread; vs_notes is used only as a
                    // handle for the timer.
                    holder.vs_notes.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.vs_actual_times_btn.setEnabled(true);
                        }
                    },200);

                }
            });

            holder.vs_add_break_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No in-progress check here; the dialog decides whether this click starts or
                    // ends a break, read through isStartingbreak.
                    VehicleShiftEntity currentShift = VehicleShiftManager.getInstance().getById(holder.shiftId);
                    holder.vs_add_break_btn.setEnabled(false); // hack to prevent the view being clicked twice

                    final VehShiftBreakDialog breakDialog = new VehShiftBreakDialog(activity, currentShift);
                    breakDialog.setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The Handler is tied to the current (UI) thread's looper; the save
                            // runs 150 ms after OK, after the dialog was dismissed below. Unlike
                            // the shift update, the break is saved locally before it is sent, so a
                            // failed save skips sending.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        VehicleShiftBreakEntity shiftBreak;
                                        if (breakDialog.isStartingbreak()) {
                                            // A break with a null end time is treated as open,
                                            // both here and in the break list shown on the card.
                                            shiftBreak = new VehicleShiftBreakEntity(holder.shiftId,breakDialog.getBreakDateTime(),null);
                                            VehicleShiftBreakManager.getInstance().CreateOrUpdateVehShiftBreak(shiftBreak);
                                        } else {
                                            shiftBreak = breakDialog.getCurrentShiftBreak();
                                            // Ending reuses the open break the dialog holds and
                                            // only sets its end time before saving it.
                                            shiftBreak.setBreakShiftEndDateTime(breakDialog.getBreakDateTime());
                                            VehicleShiftBreakManager.getInstance().CreateOrUpdateVehShiftBreak(shiftBreak);
                                        }
                                        // The break list is re-read from the manager, so the new
                                        // or ended break shows even though currentShift was
                                        // fetched before the dialog opened.
                                        updateActualTimesSection(holder, currentShift);

                                        PdaApp.logToLogFile("Sending shift break - shiftId:" + currentShift.getShiftId() + " | Time: " + breakDialog.getBreakDateTimeStr());
                                        MessageManager.getInstance().sendVehicleShiftBreak(vehicleId,shiftBreak);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        PdaApp.logToLogFile("Saving shift break failed - shiftId:" + holder.shiftId);
                                        ((BaseActivity) activity).displayUserMessage("The break could not be saved, please try again", false);
                                    }
                                }
                            },150);

                            // Runs at once, before the delayed save, so a save error appears after
                            // the dialog has already closed.
                            breakDialog.dismiss();
                        }
                    });
                    breakDialog.show();

                    // Re-enables the break button 150 ms after the dialog is shown, whatever the
                    // user then does.
                    holder.vs_notes.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.vs_add_break_btn.setEnabled(true);
                        }
                    }, 150);
                }
            });

        }
        // Re-reads the entry at this position, so it also runs when that entry is null.
        holder.bind(vehicleShiftEntityList.get(position),listener);
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so changes to the list show only after the
        // adapter is notified.
        return vehicleShiftEntityList.size();
    }
}
