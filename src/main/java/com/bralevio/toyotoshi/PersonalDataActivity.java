/*
 * First step of a form flow, collecting name, last name, document type and number, phone, email
 * and notification type. It plugs into FormActivity by supplying its layout, its styles, its link
 * bindings and the list of Field objects that map each view to a field key. The next link opens
 * CarDataActivity and finishes this screen, while back returns to MenuActivity. Each resume
 * scrolls the form to the top.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevio.toyotoshi.view.forms.fields.Field;
import com.bralevio.toyotoshi.view.forms.fields.NotifTypeField;
import com.bralevio.toyotoshi.view.forms.fields.SelectField;
import com.bralevio.toyotoshi.view.forms.fields.TextField;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;

public class PersonalDataActivity extends FormActivity {

    /**
     * Field keys; each is paired with its view in getFields.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DOCTYPE = "doctype";
    public static final String FIELD_LAST_NAME = "last_name";
    public static final String FIELD_DOCUMENT = "document";
    public static final String FIELD_PHONENUMBER = "telephone";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_NOTIFTYPE = "notiftype";
    /**
     * Returned from getLayout.
     */
    private static final int LAYOUT = R.layout.personal_data_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the form back to the top on every resume.
        scrollTop((ScrollView) findViewById(R.id.container));
    }

    @Override
    protected void linksBinding() {
        nextBindings();
    }

    private void nextBindings() {
        ImageView arrow = (ImageView) findViewById(R.id.link_next_icon);
        TextView text = (TextView) findViewById(R.id.link_next);

        final AppActivity self = this;
        // One listener is shared by the arrow and the text, so either opens the next step.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, CarDataActivity.class);
                startActivity(intent);
                // Finishes this step, so back from CarDataActivity doesn't return here.
                finish();
            }
        };

        arrow.setOnClickListener(action);
        text.setOnClickListener(action);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void styles() {
        navStyles(1);

        labelStyle((TextView) findViewById(R.id.label_name));
        labelStyle((TextView) findViewById(R.id.label_last_name));
        labelStyle((TextView) findViewById(R.id.label_phonenumber));
        labelStyle((TextView) findViewById(R.id.label_email));

        editTextStyle((EditText) findViewById(R.id.field_name));
        editTextStyle((EditText) findViewById(R.id.field_last_name));
        editTextStyle((EditText) findViewById(R.id.field_document));
        editTextStyle((EditText) findViewById(R.id.field_phonenumber));
        editTextStyle((EditText) findViewById(R.id.field_email));

        linkStyle((TextView) findViewById(R.id.link_next));

        doctypeStyle();
        notiftypeStyle();
    }

    @Override
    protected ArrayList<Field> getFields() {
        // Each field pairs a view with its key and an empty default; text views, the doctype
        // spinner and the notification-type container each use their own Field type.
        ArrayList<Field> fields = new ArrayList<>();

        fields.add(new TextField((TextView) findViewById(R.id.field_name), FIELD_NAME, ""));
        fields.add(new TextField((TextView) findViewById(R.id.field_last_name), FIELD_LAST_NAME, ""));
        fields.add(new TextField((TextView) findViewById(R.id.field_document), FIELD_DOCUMENT, ""));
        fields.add(new TextField((TextView) findViewById(R.id.field_phonenumber), FIELD_PHONENUMBER, ""));
        fields.add(new TextField((TextView) findViewById(R.id.field_email), FIELD_EMAIL, ""));
        fields.add(new SelectField((Spinner) findViewById(R.id.field_doctype), FIELD_DOCTYPE, ""));
        fields.add(new NotifTypeField((RelativeLayout) findViewById(R.id.notiftype_container), FIELD_NOTIFTYPE, ""));

        return fields;
    }

    private void notiftypeStyle() {
        labelStyle((TextView) findViewById(R.id.label_notiftype));
        optionStyle((TextView) findViewById(R.id.label_notiftype_both));
        optionStyle((TextView) findViewById(R.id.label_notiftype_email));
        optionStyle((TextView) findViewById(R.id.label_notiftype_phone));
    }

    private void doctypeStyle() {
        Spinner spinner = (Spinner) findViewById(R.id.field_doctype);
        ArrayList<SpinnerItem> items = new ArrayList<>();

        // Two document types, each item pairing a label and a value read by key through getString.
        items.add(new SpinnerItem(getString("doctype_ci_label"), getString("doctype_ci_value")));
        items.add(new SpinnerItem(getString("doctype_ruc_label"), getString("doctype_ruc_value")));

        spinnerStyle(spinner, items);
        // Choosing a document type moves focus to the document number field.
        spinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((EditText) findViewById(R.id.field_document)).requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        );
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }
}
