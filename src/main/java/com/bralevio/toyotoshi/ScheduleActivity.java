/*
 * Third step of a form, where the user picks a branch, a visit date and time, a service type, a
 * service and a comment. Branch and service options come from the form data, and the branch list
 * is kept so listeners can look up a branch by spinner position. Picking a date takes two dialogs:
 * touching the schedule spinner opens a day dialog built from the selected branch, a day opens a
 * time dialog with morning and noon spinners, and a time writes a single fixed "day time" item
 * into the schedule spinner and the matching value into the schedule field. Switching to another
 * branch after one was chosen resets the schedule spinner and clears its field. The type spinner
 * shows or hides the service spinner and switches the comment hint.
 */
package com.bralevio.toyotoshi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevio.toyotoshi.model.beans.Branch;
import com.bralevio.toyotoshi.model.beans.Service;
import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.forms.fields.Field;
import com.bralevio.toyotoshi.view.forms.fields.SelectField;
import com.bralevio.toyotoshi.view.forms.fields.TextField;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class ScheduleActivity extends FormActivity {

    /**
     * Form keys for each field's value; FIELD_ORDER_SCHEDULE also names the config entry from
     * which scheduleStyles restores a saved schedule.
     */
    public static final String FIELD_ORDER_SCHEDULE = "order_schedule";
    public static final String FIELD_BRANCH_ID      = "branch_id";
    public static final String FIELD_TYPE           = "type";
    public static final String FIELD_COMMENT        = "comment";
    public static final String FIELD_SERVICE_ID     = "service_id";

    private static final int LAYOUT = R.layout.schedule_activity;

    private SelectField branchField;
    private SelectField scheduleField;
    private SelectField typeField;
    private SelectField serviceField;

    /**
     * The branch listener indexes this list with the spinner position, so it relies on
     * extractBranchItems keeping the branches in this order.
     */
    private ArrayList<Branch> branches;
    /**
     * Id of the last branch the listener saw. -1 means none yet, so the first selection only
     * records the id and does not wipe a schedule restored in scheduleStyles.
     */
    private int branchSelected = -1;

    /**
     * Day picked in the day dialog. timedialog refuses to open while it is null, and applySchedule
     * joins it with timeSelected.
     */
    private SpinnerItem daySelected;
    private SpinnerItem timeSelected;

    /**
     * Spinner positions of the three type items in the order typeStyle adds them; the type
     * listener switches on these, so that order must not change.
     */
    static final int MANTENIMIENTO_INDEX = 0;
    static final int REPARACION_INDEX    = 1;
    static final int AMBOS_INDEX         = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form is scrolled back to the top on every resume.
        scrollTop((ScrollView) findViewById(R.id.container));

        // A new branch listener is attached on every resume, replacing the previous one.
        Spinner branchSpinner = (Spinner) findViewById(R.id.field_branch_id);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Branch item values must be integer ids. Example: moving from branch 4 to branch
                // 7 resets the schedule spinner to its default items and clears the field, but the
                // first selection, with branchSelected still -1, only stores 7.
                int selectedBranchId = Integer.parseInt(branchField.extract());
                if (branchSelected != selectedBranchId) {
                    if (branchSelected != -1) {
                        Spinner orderSpinner = (Spinner) findViewById(R.id.field_order_schedule);
                        spinnerStyle(orderSpinner, Branch.Schedule.getDefaultItems());
                        // Clearing the value keeps a date chosen for the old branch out of the
                        // field.
                        scheduleField.setValue("");
                    }
                }
                branchSelected = selectedBranchId;
                // Guards the lookup so a position outside the branch list changes nothing.
                if (position >= 0 && position < branches.size()) {
                    typeCallback(branches.get(position));
                }
            }

            // Rebuilds the type options for the chosen branch: maintenance, repair and both when
            // the branch can repair, otherwise maintenance alone at position 0.
            private void typeCallback(Branch branch) {

                if (branch.isCanRepair()) {
                    Spinner typeSpinner = (Spinner) findViewById(R.id.field_type);
                    ArrayList<SpinnerItem> typeItems = new ArrayList<SpinnerItem>();

                    typeItems.add(new SpinnerItem(
                            getString("type_mantenimiento_label"),
                            getString("type_mantenimiento_value")));
                    typeItems.add(new SpinnerItem(
                            getString("type_reparacion_label"),
                            getString("type_reparacion_value")));
                    typeItems.add(new SpinnerItem(
                            getString("type_ambos_label"),
                            getString("type_ambos_value")));

                    spinnerStyle(typeSpinner, typeItems);
                }
                else {
                    Spinner typeSpinner = (Spinner) findViewById(R.id.field_type);
                    ArrayList<SpinnerItem> typeItems = new ArrayList<SpinnerItem>();

                    typeItems.add(new SpinnerItem(
                            getString("type_mantenimiento_label"),
                            getString("type_mantenimiento_value")));

                    spinnerStyle(typeSpinner, typeItems);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    public void onBackPressed() {
        // System back returns to CarDataActivity and finishes this screen.
        startActivity(new Intent(this, CarDataActivity.class));
        finish();
    }

    @Override
    protected void linksBinding() {
        nextLink();
        backLink();
    }

    private void nextLink() {
        final ImageView icon = (ImageView) findViewById(R.id.link_next_icon);
        final TextView link = (TextView) findViewById(R.id.link_next);
        final AppActivity self = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next link opens ConfirmActivity and leaves this screen on the back stack.
                Intent i = new Intent(self, ConfirmActivity.class);
                startActivity(i);
            }
        };
        icon.setOnClickListener(listener);
        link.setOnClickListener(listener);
    }

    private void backLink() {
        final ImageView icon = (ImageView) findViewById(R.id.link_back_icon);
        final TextView link = (TextView) findViewById(R.id.link_back);
        final AppActivity self = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, the back link starts CarDataActivity without finishing
                // this screen.
                Intent i = new Intent(self, CarDataActivity.class);
                startActivity(i);
            }
        };
        icon.setOnClickListener(listener);
        link.setOnClickListener(listener);
    }

    @Override
    protected void styles() {
        // 3 is this screen's step number for the navigation bar. branchStyles runs before the
        // dialogs can open, and they read the branches it fills.
        navStyles(3);
        branchStyles();
        scheduleStyles();
        linksStyle();
        typeStyle();
        serviceStyle();
        commentStyles();
    }

    /**
     * Builds the full three-option type list; the branch listener later narrows it to maintenance
     * alone for branches that cannot repair.
     */
    private void typeStyle() {
        Spinner typeSpinner = (Spinner) findViewById(R.id.field_type);
        ArrayList<SpinnerItem> typeItems = new ArrayList<SpinnerItem>();
        typeItems.add(new SpinnerItem(
                getString("type_mantenimiento_label"),
                getString("type_mantenimiento_value")));
        typeItems.add(new SpinnerItem(
                getString("type_reparacion_label"),
                getString("type_reparacion_value")));
        typeItems.add(new SpinnerItem(
                getString("type_ambos_label"),
                getString("type_ambos_value")));

        spinnerStyle(typeSpinner, typeItems);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditText commentField = (EditText) findViewById(R.id.field_comment);
                Spinner serviceSpinner = (Spinner) findViewById(R.id.field_service_id);
                // Maintenance and both show the service spinner, enabled; repair hides and
                // disables it. The comment hint is the general one only for maintenance, and the
                // repair hint for the other two.
                switch (position) {
                    case MANTENIMIENTO_INDEX:
                        serviceSpinner.setEnabled(true);
                        commentField.setHint(R.string.comment_hint);
                        serviceSpinner.setVisibility(View.VISIBLE);
                        break;
                    case AMBOS_INDEX:
                        serviceSpinner.setEnabled(true);
                        commentField.setHint(R.string.repair_comment_hint);
                        serviceSpinner.setVisibility(View.VISIBLE);
                        break;

                    case REPARACION_INDEX:
                        serviceSpinner.setEnabled(false);
                        commentField.setHint(R.string.repair_comment_hint);
                        // Position 0 is selected before hiding, so the service field falls back to
                        // its first item while it cannot be seen.
                        serviceSpinner.setSelection(0);
                        serviceSpinner.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void commentStyles() {
        labelStyle((TextView) findViewById(R.id.label_comment));
    }

    private void serviceStyle() {
        labelStyle((TextView) findViewById(R.id.label_service_id));

        Spinner svSpinner = (Spinner) findViewById(R.id.field_service_id);
        // Service options come from the same form data as the branches.
        ArrayList<SpinnerItem> services = Service.extractServiceItems(getFormData().getData());

        spinnerStyle(svSpinner, services);
    }

    private void linksStyle() {
        linkStyle((TextView) findViewById(R.id.link_next));
        linkStyle((TextView) findViewById(R.id.link_back));
    }

    private void scheduleStyles() {
        labelStyle((TextView) findViewById(R.id.label_order_schedule));

        // With a saved schedule the spinner holds only that one item, so the earlier choice shows
        // again; otherwise it gets the default items.
        ArrayList<SpinnerItem> scheduleItems = null;
        String existingSchedule = readConfig(getConfigKeyForField(FIELD_ORDER_SCHEDULE));
        if (existingSchedule != null) {
            scheduleItems = new ArrayList<SpinnerItem>();
            scheduleItems.add(Branch.Schedule.getScheduleItem(existingSchedule));
            Logcat.debug("Restoring Schedule: " + existingSchedule);
        } else {
            scheduleItems = Branch.Schedule.getDefaultItems();
        }
        Spinner scheduleSpinner = (Spinner) findViewById(R.id.field_order_schedule);
        spinnerStyle(scheduleSpinner, scheduleItems);

        // Returning true consumes every touch, so the spinner's own dropdown never opens; lifting
        // the finger opens the day dialog instead.
        scheduleSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    schedialogStart();
                }
                return true;
            }
        });
    }

    private void schedialogStart() {
        Spinner branchSpinner = (Spinner) findViewById(R.id.field_branch_id);

        // A null item list is taken to mean no branch is chosen, and only a toast is shown.
        ArrayList<SpinnerItem> items = Branch.Schedule.getDateItems(branchSpinner, branches);
        if (items != null) {
            final Dialog schedialog = new Dialog(this);
            schedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            schedialog.setContentView(R.layout.schedialog);
            schedialogStyle(schedialog, items);
            schedialog.show();
        } else {
            toast("Seleccione un Taller antes");
        }
    }

    /**
     * The day dialog is a spinner whose selection drives the flow instead of an OK button.
     */
    private void schedialogStyle(final Dialog schedialog, ArrayList<SpinnerItem> items) {
        labelStyle((TextView) schedialog.findViewById(R.id.label_date));

        final Spinner spin = (Spinner) schedialog.findViewById(R.id.field_date);
        spinnerStyle(spin, items);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerAdapter adapter = (SpinnerAdapter) spin.getAdapter();
                SpinnerItem itemSelected = adapter.getSpinnerItem(position);
                // Items with an empty value are ignored, so the dialog stays open until a real day
                // is chosen.
                if (!"".equals(itemSelected.getValue())) {
                    daySelected = itemSelected;
                    // The day dialog is closed before the time dialog opens, so only one dialog is
                    // on screen at a time.
                    schedialog.dismiss();
                    timedialog();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void timedialog() {
        if (daySelected != null) {
            final Dialog timedialog = new Dialog(this);
            timedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timedialog.setContentView(R.layout.timedialog);
            // Shown first, so that a day without times can dismiss it while it is styled.
            timedialog.show();
            timedialogStyle(timedialog);
        } else {
            toast("Seleccione d\u00eda de visita antes");
        }
    }

    private void timedialogStyle(final Dialog timedialog) {
        Spinner branchSpinner = (Spinner) findViewById(R.id.field_branch_id);
        SpinnerAdapter adapter = (SpinnerAdapter) branchSpinner.getAdapter();
        SpinnerItem itemSelected = adapter.getSpinnerItem(branchSpinner.getSelectedItemPosition());
        // The branch id comes from the selected branch item's value, read when this dialog is
        // built.
        int branchId = Integer.parseInt(itemSelected.getValue());

        LinearLayout container = (LinearLayout) timedialog.findViewById(R.id.container);

        TextView labelMorning = (TextView) timedialog.findViewById(R.id.label_morning);
        labelStyle(labelMorning);

        TextView labelNoon = (TextView) timedialog.findViewById(R.id.label_noon);
        labelStyle(labelNoon);

        TextView labelDisyuntive = (TextView) timedialog.findViewById(R.id.label_disyuntive);
        labelStyle(labelDisyuntive);

        // Number of time ranges without selectable times
        int hidden = 0;

        ArrayList<SpinnerItem> morning =
                Branch.Schedule.TimeRange.getMorningItems(branches, branchId, daySelected);
        Spinner morningSpin = (Spinner) timedialog.findViewById(R.id.field_morning);
        // A time range is shown only when it has more than one item; with one or none, its spinner
        // and label are removed from the container.
        if (morning.size() > 1) {
            spinnerStyle(morningSpin, morning);
        } else {
            hidden++;
            container.removeView(morningSpin);
            container.removeView(labelMorning);
        }

        ArrayList<SpinnerItem> noon =
                Branch.Schedule.TimeRange.getNoonItems(branches, branchId, daySelected);
        Spinner noonSpin = (Spinner) timedialog.findViewById(R.id.field_noon);
        if (noon.size() > 1) {
            spinnerStyle(noonSpin, noon);
        } else {
            hidden++;
            container.removeView(noonSpin);
            container.removeView(labelNoon);
        }

        // Example: 3 morning items and 1 noon item give hidden 1, so only the morning spinner
        // shows and the label between the two ranges is removed. With both ranges hidden the
        // dialog is dismissed and a toast reports the date as not valid.
        if (hidden == 1) {
            container.removeView(labelDisyuntive);
        }
        else if (hidden == 2) {
            timedialog.dismiss();
            toast("Fecha no v\u00E1lida");
        }

        // One listener serves both spinners and reads the adapter from whichever spinner fired.
        AdapterView.OnItemSelectedListener timeSelect = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();
                SpinnerItem itemSelected = adapter.getSpinnerItem(position);
                // An empty value is ignored; otherwise the time is stored, the schedule applied
                // and the dialog closed.
                if (!"".equals(itemSelected.getValue())) {
                    timeSelected = itemSelected;
                    applySchedule();
                    timedialog.dismiss();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        morningSpin.setOnItemSelectedListener(timeSelect);
        noonSpin.setOnItemSelectedListener(timeSelect);
    }

    private void applySchedule() {
        // The label shown is "day label + space + time label", and the stored value is "day value
        // + space + time value". For example, day value D and time value T store "D T".
        String day = daySelected.getLabel();
        String time = timeSelected.getLabel();

        StringBuilder date = new StringBuilder();
        date.append(daySelected.getValue());
        date.append(" ");
        date.append(timeSelected.getValue());

        ArrayList<SpinnerItem> fixed = new ArrayList<SpinnerItem>();
        fixed.add(new SpinnerItem(day + " " + time, date.toString()));

        Spinner field = (Spinner) findViewById(R.id.field_order_schedule);
        // The schedule spinner is replaced by a single fixed item, so it shows just the chosen
        // date and time.
        spinnerStyle(field, fixed);

        // The field value is set directly so the form reads the combined value even though the
        // spinner holds only one item.
        scheduleField.setValue(date.toString());
    }

    private void branchStyles() {
        // Must run before the branch listener or the dialogs use branches, since they index this
        // list.
        branches = Branch.extractBranches(getFormData().getData());

        labelStyle((TextView) findViewById(R.id.label_branch_id));

        ArrayList<SpinnerItem> branches_items = Branch.extractBranchItems(branches);
        Spinner brSpinner = (Spinner) findViewById(R.id.field_branch_id);

        spinnerStyle(brSpinner, branches_items);
    }

    @Override
    protected ArrayList<Field> getFields() {
        // Each field starts with an empty default. The branch listener and applySchedule use
        // branchField and scheduleField, so getFields must have run before the user can change a
        // branch or a time.
        scheduleField = new SelectField((Spinner) findViewById(R.id.field_order_schedule), FIELD_ORDER_SCHEDULE, "");
        branchField   = new SelectField((Spinner) findViewById(R.id.field_branch_id), FIELD_BRANCH_ID, "");
        typeField     = new SelectField((Spinner) findViewById(R.id.field_type), FIELD_TYPE, "");
        serviceField  = new SelectField((Spinner) findViewById(R.id.field_service_id), FIELD_SERVICE_ID, "");

        ArrayList<Field> fields = new ArrayList<Field>();
        // The branch is added first and the comment last.
        fields.add(branchField);
        fields.add(scheduleField);
        fields.add(typeField);
        fields.add(serviceField);
        fields.add(new TextField((TextView) findViewById(R.id.field_comment), FIELD_COMMENT, ""));

        return fields;
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }

}
