/*
 * Shows a read-only summary of what the earlier form screens saved, and lets the user send it or
 * jump back to edit one section. FormActivity's onCreate calls styles(), which sets fonts for each
 * block and then runs the fill methods. Each fill method reads a saved value with getFieldValue
 * and either writes it into its TextView or hides the row. Branch, brand and service ids are
 * looked up in the form data FormActivity loaded, and models in a list kept in config. getFields
 * returns no fields, so the screen has none of its own to back up or restore.
 */
package com.bralevio.toyotoshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralevio.toyotoshi.background.Poster;
import com.bralevio.toyotoshi.model.beans.Branch;
import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.beans.CarModel;
import com.bralevio.toyotoshi.model.beans.Service;
import com.bralevio.toyotoshi.view.forms.fields.Field;
import com.bralevio.toyotoshi.view.forms.fields.NotifTypeField;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class ConfirmActivity extends FormActivity {

    /**
     * Returned by getLayout, which FormActivity passes to setContentView before any findViewById
     * call made here.
     */
    private static final int LAYOUT = R.layout.confirm_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * System back goes to the schedule screen and finishes this one, so the confirm screen is not
     * left on the stack behind it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ScheduleActivity.class));
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Jumps to the top each time the screen comes back, so the summary is read from its first
        // block.
        scrollTop((ScrollView) findViewById(R.id.container));

    }

    @Override
    protected void linksBinding() {

        backLink();

    }

    /**
     * One listener serves both the arrow icon and the text, so either one opens the schedule
     * screen; unlike the section icons, this listener does not call finish().
     */
    private void backLink() {

        final AppActivity activity = this;

        ImageView backIcon = (ImageView) findViewById(R.id.link_back_icon);
        TextView backLink = (TextView) findViewById(R.id.link_back);

        View.OnClickListener doIt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScheduleActivity.class);
                startActivity(intent);
            }
        };

        backIcon.setOnClickListener(doIt);
        backLink.setOnClickListener(doIt);

    }

    @Override
    protected void styles() {

        // Tab 4 is this screen, so navStyles draws it in the light font and leaves it with no
        // click listener.
        navStyles(4);

        personalDataStyles();

        carDataStyles();

        scheduleStyles();

        linksStyle();

        sendStyle();

    }

    /**
     * The send label only starts a Poster built with this activity; the sending itself is left to
     * Poster.
     */
    private void sendStyle() {

        final AppActivity activity = this;

        TextView send = (TextView) findViewById(R.id.send);
        labelStyle(send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Poster(activity).start();
            }
        });

    }

    /**
     * Schedule block: the icon reopens the schedule screen and closes this one, and the two rows
     * show the chosen branch and time slot.
     */
    private void scheduleStyles() {

        final AppActivity activity = this;

        ImageView scheduleIcon = (ImageView) findViewById(R.id.schedule_data_icon);
        scheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScheduleActivity.class);
                startActivity(intent);
                finish();
            }
        });

        labelStyle((TextView) findViewById(R.id.schedule_data_label));

        dataStyle((TextView) findViewById(R.id.schedule_data_branch));
        dataStyle((TextView) findViewById(R.id.schedule_data_order_schedule));

        scheduleFill();

    }

    private void scheduleFill() {

        branchFill();
        orderScheduleFill();

    }

    /**
     * The stored branch_id is a string, so it is parsed and then looked up in the loaded form
     * data. A missing or non-numeric id makes parseInt throw. That, like any other failure in the
     * lookup, is only logged, so the row keeps the text the layout gave it and stays visible.
     */
    private void branchFill() {

        TextView branchView = (TextView) findViewById(R.id.schedule_data_branch);
        String branchStringID = getFieldValue("branch_id");
        try {
            int branchID = Integer.parseInt(branchStringID);
            Branch branch = Branch.findById(getFormData().getData(), branchID);
            branchView.setText(branch.getName());
        } catch (Exception e) {
            Logcat.exception("Exception @ ConfirmActivity::branchFill()", e);
        }

    }

    /**
     * An empty or missing order_schedule hides the row; otherwise the stored id is turned into a
     * SpinnerItem and its label is shown. There is no try block here, so a failure in that lookup
     * is not caught in this method.
     */
    private void orderScheduleFill() {
        TextView orderScheduleView = (TextView) findViewById(R.id.schedule_data_order_schedule);
        String orderScheduleItemID = getFieldValue("order_schedule");
        if (orderScheduleItemID == null || ("").equals(orderScheduleItemID)) {
            hide(orderScheduleView);
        } else {
            show(orderScheduleView);
            SpinnerItem orderScheduleItem = Branch.Schedule.getScheduleItem(orderScheduleItemID);
            orderScheduleView.setText(orderScheduleItem.getLabel());
        }
    }

    /**
     * Car block: the icon reopens the car data screen and finishes this one; the seven rows get
     * the data font before carDataFill writes them.
     */
    private void carDataStyles() {

        final AppActivity activity = this;

        ImageView carDataIcon = (ImageView) findViewById(R.id.car_data_icon);
        carDataIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarDataActivity.class);
                startActivity(intent);
                finish();
            }
        });

        labelStyle((TextView) findViewById(R.id.car_data_label));

        dataStyle((TextView) findViewById(R.id.car_data_brand));
        dataStyle((TextView) findViewById(R.id.car_data_model));
        dataStyle((TextView) findViewById(R.id.car_data_year));
        dataStyle((TextView) findViewById(R.id.car_data_km));
        dataStyle((TextView) findViewById(R.id.car_data_document));
        dataStyle((TextView) findViewById(R.id.car_data_service));
        dataStyle((TextView) findViewById(R.id.car_data_comment));

        carDataFill();

    }

    private void carDataFill() {

        brandFill();
        modelFill();
        yearFill();
        kmFill();
        cardocFill();
        serviceFill();
        commentFill();

    }

    /**
     * Same pattern as branchFill: the id is parsed and looked up in the form data, and any
     * exception is only logged, leaving the row as laid out.
     */
    private void brandFill() {

        TextView brandView = (TextView) findViewById(R.id.car_data_brand);
        String brandStringID = getFieldValue("brand_id");
        try {
            int brandID = Integer.parseInt(brandStringID);
            CarBrand brand = CarBrand.findById(getFormData().getData(), brandID);
            brandView.setText(brand.getName());
        } catch (Exception e) {
            Logcat.exception("Exception @ ConfirmActivity::brandFill()", e);
        }

    }

    /**
     * The model name needs the brand first, because the model list is stored per brand. For
     * brand_id "3" and model_id "12", brand 3 is found in the form data. The config value under
     * that brand's models key is parsed as JSON, and model 12 is looked up in that list. A missing
     * id, bad JSON or a failed lookup ends in the catch and is only logged.
     */
    private void modelFill() {

        Gson gson = new Gson();
        String brandStringID = getFieldValue("brand_id");
        TextView modelView = (TextView) findViewById(R.id.car_data_model);
        String modelStringID = getFieldValue("model_id");
        try {
            int brandID = Integer.parseInt(brandStringID);
            CarBrand brand = CarBrand.findById(getFormData().getData(), brandID);
            int modelID = Integer.parseInt(modelStringID);
            // Gson read into a raw ArrayList turns each JSON object into a Map, so
            // CarModel.findById works on plain maps, not typed beans.
            ArrayList<Map> rawModels = gson.fromJson(readConfig(CarBrand.getModelsKey(brand)), ArrayList.class);
            CarModel model = CarModel.findById(rawModels, modelID);
            modelView.setText(model.getName());
        } catch (Exception e) {
            Logcat.exception("Exception @ ConfirmActivity::modelFill()", e);
        }

    }

    /**
     * Year, km and comment rows share one rule: a missing or empty value hides the row, otherwise
     * a Spanish label goes before it, so year "2015" shows "Año: 2015".
     */
    private void yearFill() {

        TextView yearView = (TextView) findViewById(R.id.car_data_year);
        String year = getFieldValue("year");
        if (year == null || "".equals(year)) {
            hide(yearView);
            return;
        }

        show(yearView);
        yearView.setText("Año: " + year);

    }

    /**
     * Same rule as yearFill; km "45000" shows "Kilometraje: 45000".
     */
    private void kmFill() {

        TextView kmView = (TextView) findViewById(R.id.car_data_km);
        String km = getFieldValue("km");
        if (km == null || "".equals(km)) {
            hide(kmView);
            return;
        }

        show(kmView);
        kmView.setText("Kilometraje: " + km);

    }

    private void cardocFill() {

        TextView docView = (TextView) findViewById(R.id.car_data_document);
        String docType = getFieldValue("cardoctype");
        String docNumber = getFieldValue("cardocument");
        // Only the document number decides visibility. A set type is put in front in upper case, so
        // "abc" and "123" give "ABC 123"; without a type the row shows just "123".
        if (docNumber == null || "".equals(docNumber)) {
            hide(docView);
            return;
        }

        docType = docType == null ? "" : docType.toUpperCase() + " ";

        show(docView);
        docView.setText(docType + docNumber);

    }

    /**
     * Shows the name of the service whose id is stored under service_id. As with the other id
     * lookups, a failure is only logged and the row stays as laid out; this row is never hidden.
     */
    private void serviceFill() {

        TextView serviceView = (TextView) findViewById(R.id.car_data_service);
        String serviceID = getFieldValue("service_id");
        try {
            int sid = Integer.parseInt(serviceID);
            Service service = Service.findById(getFormData().getData(), sid);
            serviceView.setText(service.getName());
        } catch (Exception e) {
            Logcat.exception("Exception @ ConfirmActivity::serviceFill()", e);
        }

    }

    private void commentFill() {

        TextView commentView = (TextView) findViewById(R.id.car_data_comment);
        String comment = getFieldValue("comment");
        if (comment == null || "".equals(comment)) {
            hide(commentView);
            return;
        }

        show(commentView);
        commentView.setText("Comentario: " + comment);

    }

    /**
     * Personal data block: the icon reopens the personal data screen and finishes this one, and
     * the five rows are styled and then filled by personalDataFill.
     */
    private void personalDataStyles() {

        final AppActivity activity = this;

        ImageView personalDataIcon = (ImageView) findViewById(R.id.personal_data_icon);
        personalDataIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonalDataActivity.class);
                startActivity(intent);
                finish();
            }
        });

        labelStyle((TextView) findViewById(R.id.personal_data_label));

        dataStyle((TextView) findViewById(R.id.personal_data_fullname));
        dataStyle((TextView) findViewById(R.id.personal_data_email));
        dataStyle((TextView) findViewById(R.id.personal_data_phonenumber));
        dataStyle((TextView) findViewById(R.id.personal_data_document));
        dataStyle((TextView) findViewById(R.id.personal_data_contact));

        personalDataFill();

    }

    private void personalDataFill() {

        fullNameFill();
        emailFill();
        phoneFill();
        docFill();
        contactFill();

    }

    /**
     * Phone and email rows show the stored value as it is, and are hidden when it is missing or
     * empty.
     */
    private void phoneFill() {

        TextView phoneView = (TextView) findViewById(R.id.personal_data_phonenumber);
        String phone = getFieldValue("telephone");

        if (phone == null || phone.equals("")) {
            hide(phoneView);
            return;
        }

        show(phoneView);
        phoneView.setText(phone);

    }

    /**
     * The stored notiftype string is turned into a Selection, and a null result hides the row.
     * Each matched case picks a string resource by name, so PHONE shows the text named
     * contact_me_by_phone.
     */
    private void contactFill() {

        TextView contactView = (TextView) findViewById(R.id.personal_data_contact);
        String contactTypeRaw = getFieldValue("notiftype");
        NotifTypeField.Selection contactType = NotifTypeField.Selection.fromString(contactTypeRaw);

        if (contactType == null) {
            hide(contactView);
            return;
        }

        // If contactType matches none of the three cases below, the builder stays empty and the
        // row is shown with no text.
        StringBuilder content = new StringBuilder();

        switch (contactType) {
            case PHONE: content.append(getString("contact_me_by_phone"));
                break;
            case EMAIL: content.append(getString("contact_me_by_email"));
                break;
            case BOTH: content.append(getString("contact_me_by_email_and_phone"));
                break;
        }

        show(contactView);
        contactView.setText(content.toString());

    }

    /**
     * The type goes in front in upper case, so doctype "dni" and document "123" give "DNI 123".
     * Only the document decides visibility, so a type with no number still hides the row.
     */
    private void docFill() {

        TextView docView = (TextView) findViewById(R.id.personal_data_document);
        String document = getFieldValue("document");
        String docType = getFieldValue("doctype");

        StringBuilder builder = new StringBuilder();

        if (docType != null) {
            builder.append(docType.toUpperCase());
            builder.append(' ');
        }

        if (document != null) {
            builder.append(document);
        }

        // trim drops the space after the type when there is no number. It also drops the leading
        // space when the type is an empty string, so type "" and number "123" show "123".
        String content = builder.toString().trim();

        if (document == null || "".equals(document)) {
            hide(docView);
            return;
        }

        show(docView);
        docView.setText(content);

    }

    private void emailFill() {

        TextView emailView = (TextView) findViewById(R.id.personal_data_email);
        String email = getFieldValue("email");

        if (email == null || email.equals("")) {
            hide(emailView);
            return;
        }

        show(emailView);
        emailView.setText(email);

    }

    /**
     * First and last name are joined with a space and trimmed, so name "Ana" with no last name
     * gives "Ana". Unlike the document row, visibility is judged on the joined text, so the row
     * hides only when both parts are missing or empty.
     */
    private void fullNameFill() {

        TextView fullnameView = (TextView) findViewById(R.id.personal_data_fullname);
        String firstName = getFieldValue("name");
        String lastName = getFieldValue("last_name");

        StringBuilder builder = new StringBuilder();

        if (firstName != null) {
            builder.append(firstName);
            builder.append(' ');
        }

        if (lastName != null) {
            builder.append(lastName);
        }

        String fullname = builder.toString().trim();

        if (fullname.equals("")) {
            hide(fullnameView);
            return;
        }

        show(fullnameView);
        fullnameView.setText(fullname);

    }

    /**
     * The back link text gets the italic link font; its click handling is set separately in
     * linksBinding.
     */
    private void linksStyle() {

        linkStyle((TextView) findViewById(R.id.link_back));

    }

    @Override
    protected int getLayout() {

        return LAYOUT;

    }

    @Override
    protected ArrayList<Field> getFields() {

        // An empty list leaves FormActivity's onPause backup and onResume restore loops with
        // nothing to do, so this screen never writes form fields to config.
        return new ArrayList<Field>();

    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space and the rows below it move up.
     */
    private void hide(View v) {
        v.setVisibility(View.GONE);
    }

    private void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

}
