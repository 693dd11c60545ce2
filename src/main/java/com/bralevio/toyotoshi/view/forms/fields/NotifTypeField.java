/*
 * Shows three tappable notification options (email, phone or both) and keeps one of them
 * highlighted as the field's value. The setup methods look up each option's container, label and
 * icon inside the given layout and attach a click listener. A click stores the choice in
 * selection, passes its string to setValue, repaints with apply, and scrolls the enclosing form to
 * focus the matching input. The stored strings are the three constants, which setValue and
 * Selection.fromString map back to enum values. apply resets all three options to their inactive
 * look before painting the selected one, so at most one option appears active.
 */
package com.bralevio.toyotoshi.view.forms.fields;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevio.toyotoshi.R;

public class NotifTypeField extends Field {

    /* ============================================================================================
     * CONSTANTS
     * ============================================================================================
     */
    public enum Selection {
        /**
         * Each constant converts through toString to one of the three string constants below,
         * which is the form passed to setValue and returned by extract.
         */
        EMAIL, PHONE, BOTH;

        @Override
        public String toString() {
            switch (this) {
                case EMAIL:
                    return NotifTypeField.EMAIL;
                case PHONE:
                    return NotifTypeField.PHONE;
                case BOTH:
                    return NotifTypeField.BOTH;
                default:
                    return "";
            }
        }

        /**
         * Reverse of toString: matches s against the three string constants and returns null for
         * any other input, including null, so callers must handle a null result.
         */
        public static Selection fromString(String s) {
            if(NotifTypeField.EMAIL.equals(s))
                return EMAIL;

            if(NotifTypeField.PHONE.equals(s))
                return PHONE;

            if(NotifTypeField.BOTH.equals(s))
                return BOTH;

            return null;
        }
    }

    /**
     * These strings are the only values setValue recognises, so changing one changes what extract
     * reports and what a stored value must equal to be re-selected.
     */
    public static final String EMAIL = "email";
    public static final String PHONE = "telefono";
    public static final String BOTH = "email_telefono";

    /* ============================================================================================
     * MEMBERS
     * ============================================================================================
     */
    private RelativeLayout container;

    private LinearLayout phoneContainer;
    private TextView phoneLabel;
    private ImageView phoneIcon;

    private LinearLayout emailContainer;
    private TextView emailLabel;
    private ImageView emailIcon;

    private LinearLayout bothContainer;
    private TextView bothLabel;
    private ImageView bothIcon;

    /**
     * Null until a click or a matching setValue call; while it stays null, apply paints no option
     * active and extract returns null.
     */
    private Selection selection;

    /* ============================================================================================
     * CONSTRUCTORS
     * ============================================================================================
     */
    public NotifTypeField(RelativeLayout container, String name, String value) {
        super(name, value);

        this.container = container;
        this.setup();
    }

    /* ============================================================================================
     * HELPERS
     * ============================================================================================
     */
    private void setup() {
        // Each setup call reads views from container, so the constructor must assign container
        // first. Every option container must exist in that layout, because its lookup result is
        // used at once without a null check.
        this.setupPhone();
        this.setupEmail();
        this.setupBoth();
    }

    private void setupPhone() {
        // Setup phone option selection
        this.phoneContainer = container.findViewById(R.id.field_notiftype_phone);
        this.phoneLabel = phoneContainer.findViewById(R.id.label_notiftype_phone);
        this.phoneIcon = phoneContainer.findViewById(R.id.icon_notiftype_phone);

        // Setup listener
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setValue here only updates state and paints nothing, so apply follows it to
                // repaint the options.
                selection = Selection.PHONE;
                setValue(selection.toString());
                apply();

                // Focus phone number
                focus(v.getContext(), R.id.field_phonenumber);
            }
        });
    }

    /**
     * Scrolls the activity's ScrollView with id container to the bottom, then requests focus on
     * the target view. The context must be an Activity and both ids must resolve in its layout,
     * since neither lookup is checked for null.
     */
    private void focus(Context context, int id) {
        // Scroll down and focus element
        Activity activity = (Activity)context;
        ScrollView fields = activity.findViewById(R.id.container);
        fields.fullScroll(View.FOCUS_DOWN);
        View field = activity.findViewById(id);
        field.requestFocus();
    }

    private void setupEmail() {
        // Setup email option selection
        this.emailContainer = container.findViewById(R.id.field_notiftype_email);
        this.emailLabel = emailContainer.findViewById(R.id.label_notiftype_email);
        this.emailIcon = emailContainer.findViewById(R.id.icon_notiftype_email);

        // Setup listener
        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = Selection.EMAIL;
                setValue(selection.toString());
                apply();

                // Focus email text field
                focus(v.getContext(), R.id.field_email);
            }
        });
    }

    private void setupBoth() {
        // Setup both option selection
        this.bothContainer = container.findViewById(R.id.field_notiftype_both);
        this.bothLabel = bothContainer.findViewById(R.id.label_notiftype_both);
        this.bothIcon = bothContainer.findViewById(R.id.icon_notiftype_both);

        // Setup listener
        bothContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both reuses the phone option's focus target, so choosing it moves focus to the
                // phone number field.
                selection = Selection.BOTH;
                setValue(selection.toString());
                apply();

                // Focus phone number
                focus(v.getContext(), R.id.field_phonenumber);
            }
        });
    }

    /* ============================================================================================
     * GETTERS AND SETTERS
     * ============================================================================================
     */
    @Override
    public void setValue(String s) {
        super.setValue(s);

        // A string that matches none of the constants, null included, leaves selection as it was,
        // although it is still passed to super first. For example, setValue("fax") after a phone
        // click keeps selection at PHONE.
        if(Selection.EMAIL.toString().equals(s))
            selection = Selection.EMAIL;
        else if(Selection.PHONE.toString().equals(s))
            selection = Selection.PHONE;
        else if(Selection.BOTH.toString().equals(s))
            selection = Selection.BOTH;
    }

    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public void apply() {
        // Resetting first clears the previous highlight; without it, switching from phone to email
        // would leave both options looking active.
        this.reset();

        if(selection != null) {
            switch (selection) {
                case EMAIL:
                    this.emailApply();
                    break;
                case PHONE:
                    this.phoneApply();
                    break;
                case BOTH:
                    this.bothApply();
                    break;
                default:
                    break;
            }
        }
    }

    private void reset() {
        final Context context = container.getContext();

        // Paint texts as inactive color
        this.phoneLabel.setTextColor(Color.rgb(102, 102, 102));
        this.emailLabel.setTextColor(Color.rgb(102, 102, 102));
        this.bothLabel.setTextColor(Color.rgb(102, 102, 102));

        // Throw all icons into inactive state
        this.phoneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_phone_inactive));
        this.emailIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_email_inactive));
        this.bothIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_both_inactive));
    }

    private void bothApply() {
        final Context context = container.getContext();

        // Set both icon as active, re paint its label to RED (191,22,28)
        this.bothIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_both_active));
        this.bothLabel.setTextColor(Color.rgb(191, 22, 28));
    }

    private void phoneApply() {
        final Context context = container.getContext();

        // Set phone icon as active, re paint its label to RED (191,22,28)
        this.phoneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_phone_active));
        this.phoneLabel.setTextColor(Color.rgb(191, 22, 28));
    }

    private void emailApply() {
        final Context context = container.getContext();

        // Set email icon as active, re paint its label to RED (191,22,28)
        this.emailIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notiftype_email_active));
        this.emailLabel.setTextColor(Color.rgb(191, 22, 28));
    }

    @Override
    public String extract() {
        // Returns the enum's string form, for example telefono for PHONE, or null rather than an
        // empty string when no option has been chosen.
        if(selection != null)
            return selection.toString();

        return null;
    }
}
